/*
 * Shows a time picker and writes the chosen time into an input field, either alone or joined to a
 * date already stored in a drag field. Callers set the target input, drag field and time-only flag
 * before showing it. onCreateDialog switches to an English locale, and onTimeSet and onCancel each
 * restore the previous one.
 */
package com.calrenor.dialogs2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.TimePicker;

import com.calrenor.appstate.LocaleManager;
import com.calrenor.common.util.DateFormatUtils;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.views.DragViews.InputFieldView;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerFragment
	extends DialogFragment
	implements TimePickerDialog.OnTimeSetListener {
	/**
	 * Both must be set before the dialog is shown: onCancel and every onTimeSet branch write to
	 * targetInput, and the time-only path also reads dragField.
	 */
	private EditText targetInput;
	private InputFieldView dragField;

	private boolean timeOnly = false;

	public void reset(String value) {
	}

	public void setDragField(InputFieldView dragField) {
		this.dragField = dragField;
	}

	public void setTargetInput(EditText targetInput) {
		this.targetInput = targetInput;
	}

	public void setTimeOnly(boolean timeOnly) {
		this.timeOnly = timeOnly;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);
		LocaleManager.getInstance().restoreLocale(this.getActivity());
		// Outside time-only mode a cancelled pick clears the field, removing any text the time
		// would have been appended to.
		if (!this.timeOnly) {
			this.targetInput.setText("");
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LocaleManager.getInstance().setEnglishLocale(this.getActivity());
		Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		// The picker starts at the current time.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		return new TimePickerDialog(this.getActivity(), this, hour, minute, DateFormat.is24HourFormat(this.getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		LocaleManager.getInstance().restoreLocale(this.getActivity());
		String minuteText;
		// Both parts are zero-padded to two digits, so 9:05 gives "09" and "05" and the time
		// string "09:05:00"; seconds are always 00.
		if (minute < 10) {
			minuteText = "0" + minute;
		} else {
			minuteText = "" + minute;
		}

		String hourText;
		if (hourOfDay < 10) {
			hourText = "0" + hourOfDay;
		} else {
			hourText = "" + hourOfDay;
		}

		if (this.timeOnly) {
			String time = hourText + ":" + minuteText + ":00";
			// The raw "HH:mm:ss" time and the field's own format are passed to DateFormatUtils to
			// produce the displayed text, while the field value keeps the raw "HH:mm:ss" string.
			String formatted = DateFormatUtils.formatTime(time, "HH:mm:ss", ((GetDocumentFieldsResponse.InputField)this.dragField.getFieldResponse()).getFormat());
			this.targetInput.setText(formatted);
			((GetDocumentFieldsResponse.InputField)this.dragField.getFieldResponse()).setValue(time);
		} else {
			// A DATETIME field already holds a value to which the time is appended after a space.
			// The joined string is formatted for display using the field's format and the
			// "yyyy-MM-dd HH:mm:ss" pattern, and it becomes the field's new value.
			if (this.dragField != null && ((GetDocumentFieldsResponse.InputField)this.dragField.getFieldResponse()).getFormatType().equalsIgnoreCase("DATETIME")) {
				String time = hourText + ":" + minuteText + ":00";
				String dateTime = ((GetDocumentFieldsResponse.InputField)this.dragField.getFieldResponse()).getValue() + " " + time;
				String formatted = DateFormatUtils.formatDateTime(dateTime, ((GetDocumentFieldsResponse.InputField)this.dragField.getFieldResponse()).getFormat(), "yyyy-MM-dd HH:mm:ss");
				this.targetInput.setText(formatted);
				((GetDocumentFieldsResponse.InputField)this.dragField.getFieldResponse()).setValue(dateTime);
			} else {
				// Without a DATETIME drag field, the time is simply appended to the input's
				// current text, such as the existing text plus " 14:30:00".
				String text = this.targetInput.getText() + " " + hourText + ":" + minuteText + ":00";
				this.targetInput.setText(text);
			}
		}

	}
}
