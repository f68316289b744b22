/*
 * Shows a date picker that opens on today's date. The app is switched to an English locale while
 * the picker is open, and the locale is restored on cancel or when a date is set. With limitDates,
 * optional minimum and maximum dates bound the picker. The chosen day is then written as
 * yyyy-MM-dd into dateField, and a TimePickerFragment opens for that field. Otherwise the date is
 * formatted for targetField according to the dragField input field's format type and dateFormat,
 * and the field value is stored as yyyy-MM-dd. DATETIME fields then go on to a time picker through
 * showEditor.
 */
package com.calrenor.dialogs2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import com.calrenor.appstate.LocaleManager;
import com.calrenor.common.util.DateFormatUtils;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.InputField;
import com.calrenor.sdk.views.DragViews.InputFieldView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {
	private EditText dateField;
	private EditText targetField;
	private DatePickerDialog datePicker;
	private boolean limitDates=false;
	private String dateFormat;
	private InputFieldView dragField;

    /**
     * Leaves targetField, dragField and dateFormat null, and the non-limited branch of onDateSet
     * dereferences them.
     */
    public DatePickerFragment() {
    	
    }
    
    
    public DatePickerFragment(EditText targetField,InputFieldView dragField,String dateFormat)
    {
    	this.targetField=targetField;
    	this.dateFormat=dateFormat;
    	this.dragField=dragField;
    }
    /**
     * Opens a time picker aimed at targetField and passes dragField along when there is one.
     */
    private void showEditor()
    {
    	   FragmentTransaction ft = getFragmentManager().beginTransaction();
           TimePickerFragment newFragment = new TimePickerFragment();
    		 if(dragField!=null)
    		 {
    			 newFragment.setDragField(dragField);
            }
    		 newFragment.setTargetInput(targetField);
           newFragment.show(ft, TimePickerFragment.class.getCanonicalName());
    }
    public void setLimitDates(boolean limitDates)
    {
    	this.limitDates=limitDates;
    }
    
    	public void setDateField(EditText dateField) {
    	this.dateField = dateField;
	}
    public void setMaxDate(Date maxDate)
    {
    	this.maxDate=maxDate;
    }
    
	private Date maxDate;
	private Date minDate;
	
    public void setMinDate(Date minDate)
    {
    	this.minDate=minDate;
    }   

    
    /**
     * Restores the locale that onCreateDialog switched, so cancelling does not leave the app in
     * English.
     */
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        LocaleManager.getInstance().restoreLocale(getActivity());
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Switched before the picker is built so the dialog is created under the English locale.
    	LocaleManager.getInstance().setEnglishLocale(getActivity());
    	Calendar c = Calendar.getInstance(Locale.ENGLISH);    
    	int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        datePicker = new DatePickerDialog(getActivity(), this, year, month, day);
        // Bounds apply only when limitDates is true. A null bound is skipped, leaving that side
        // open.
        if(limitDates)
        {
        	if(minDate!=null)
        	{
        		datePicker.getDatePicker().setMinDate(minDate.getTime());
        	}
        	if(maxDate!=null)
        	{
        		datePicker.getDatePicker().setMaxDate(maxDate.getTime());
        	}        	
        }
        return datePicker;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
    	// Do something with the date chosen by the user    	
    	LocaleManager.getInstance().restoreLocale(getActivity());
        if(dragField!=null)
        	dragField.getActivity().setFormFieldEdited(true);
    	// The limited path ignores dragField's format type and always writes an ISO-style day.
    	if(limitDates)
    	{

    		// GregorianCalendar and DatePicker both count months from 0. For example, month 0 and
    		// day 5 format as "-01-05" after the year.
    		Date date = new GregorianCalendar(year, month, day).getTime();
        	String newDate = new SimpleDateFormat(
        			"yyyy-MM-dd", Locale.ENGLISH).format(date);
	       dateField.setText(newDate);	 
    	   dateField.setError(null);
    	   FragmentTransaction ft = getFragmentManager().beginTransaction();
           TimePickerFragment newFragment = new TimePickerFragment();
           newFragment.setTargetInput(dateField);
           newFragment.show(ft, TimePickerFragment.class.getCanonicalName());
    	}
    	else
    	{
	   	    // The current hour and minute are combined with the picked day so a DATETIME display
	   	    // shows a time.
	   	    Calendar now = Calendar.getInstance();
	   	    int hour = now.get(Calendar.HOUR_OF_DAY); // Get hour in 24 hour format
	   	    int minute = now.get(Calendar.MINUTE); 
	   	    
	   	 SimpleDateFormat dateDisplayFormat = null;
		   	if(((InputField) dragField.getFieldResponse()).getFormatType().equalsIgnoreCase("DATE"))
		   	{
		   		// In SimpleDateFormat a lower-case m means minutes, so it is swapped for the month
		   		// letter. For example, "dd/mm/yyyy" becomes "dd/MM/yyyy".
		   		dateDisplayFormat=new SimpleDateFormat(dateFormat.replace('m', 'M'), Locale.ENGLISH);
		   	}
		   	else if(((InputField) dragField.getFieldResponse()).getFormatType().equalsIgnoreCase("DATETIME"))
		   	{
		   		// DATETIME fields get their full pattern from DateFormatUtils based on dateFormat.
		   		String currentFormat = DateFormatUtils.getDateTimePattern(dateFormat);
		   		dateDisplayFormat=new SimpleDateFormat(currentFormat, Locale.ENGLISH);
		   	}
        	GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minute);
	   	   String newDateDisplay = dateDisplayFormat.format(calendar.getTime());
	   	   
	   	targetField.setText(newDateDisplay);
	   	// Whatever the display pattern, the value stored on the field response is always
	   	// yyyy-MM-dd.
	   	if(((InputField) dragField.getFieldResponse()).getFormatType().equalsIgnoreCase("DATE"))
	   	{
	   		((InputField) dragField.getFieldResponse()).setValue(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime()));
	   	}
	   	else if(((InputField) dragField.getFieldResponse()).getFormatType().equalsIgnoreCase("DATETIME"))
	   	{
	   		((InputField) dragField.getFieldResponse()).setValue(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime()));
	   		// For DATETIME the shown text is cleared and the time picker opens to complete the
	   		// entry.
	   		targetField.setText("");
	   		showEditor();
	   	}
    	}
    }  
}
