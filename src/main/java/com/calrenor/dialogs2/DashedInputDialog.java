package com.calrenor.dialogs2;

import android.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Base for inputs typed as dash-separated groups of three, for example "123-456-789".
 */
public class DashedInputDialog extends DialogFragment implements TextWatcher {
	protected TextView counterView;
	protected EditText inputField;
	protected TextView resendButton;
	protected int lengthLimit;
	private boolean dashDeleted;
	private int groupSize=3;
	private boolean applyingFormat;

	private int dashIndex;
	private boolean cursorAfterDash;
	protected boolean formatEnabled=true;
	protected int groupLimit=3;
	
	/**
	 * For example, 9 becomes 9 + (3 - 1) = 11. A length that is not a multiple of 3 turns
	 * formatting off and keeps the limit as given. inputField must be set before calling.
	 */
	public void setMaxLength(int maxLength)
	{
		// if its a multiple of 3, add 1 more for the "-"
	
		if(maxLength%groupSize==0)
		{
			groupLimit = maxLength / groupSize;
			maxLength += ((maxLength / groupSize) - 1 );
		}
		else
		{
			formatEnabled=false;
		}
		inputField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
		
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if(!formatEnabled)
			return;
	//	 Make sure we ignore the changes we've made
        if (applyingFormat) {
            return;
        }    	
        else
        	applyingFormat=true;
        
        // check whether the dash was deleted, plus we are not at the start
        if(dashDeleted && dashIndex>0)
        {
        	// if the cursor is after the dash, i.e. user pressed delete
        	// delete the char before the cursor but only if we are not at the end
        	if(cursorAfterDash)
        	{
        		// if the position before the cursor is not the end, delete it
        		if((dashIndex-1)<s.length())
        			s = s.delete(dashIndex-1, dashIndex);
        	}
        	// else if the position at the cursor is not end, delete it
        	else if(dashIndex<s.length())
        	{
        		// Deleting a dash also removes the digit on the far side of it from the cursor, so
        		// the dash can be re-added at the right place.
        		s = s.delete(dashIndex, dashIndex+1);
        	}       	
        } 
       
        // append a dash once a group is complete
        if((s.length()%(groupSize+1)==groupSize)&&(s.length()<((groupLimit*(groupSize+1))-1)))
        {
        	// setText runs afterTextChanged again. applyingFormat makes that nested call return
        	// straight away.
        	String text = inputField.getText().toString();
        	inputField.setText(text+"-");
        	inputField.setSelection(inputField.length());
        }
        
        applyingFormat=false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if(!formatEnabled)
			return;
		if (applyingFormat)
		{
			return;
		}
		
		int selectionStart = Selection.getSelectionStart(s);
		int selectionEnd = Selection.getSelectionEnd(s);

		// a single dash is being removed without a selection
		if((s.length()>1)&&(count==1)&&(after==0)&&(s.charAt(start)=='-'))
		{
			if(selectionStart==selectionEnd)
			{
				dashDeleted=true;
				dashIndex=start;
				// A cursor just after the dash means backspace; otherwise it was a forward delete.
				if(selectionStart==(start+1))
					cursorAfterDash=true;
				else
					cursorAfterDash=false;
			}
			else
				dashDeleted=false;
		}
		else
			dashDeleted=false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	

}
