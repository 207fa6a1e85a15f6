package jp.normelia.common.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker dialog of DatePickerDialogFragment, built with its own theme.
 */
public class CustomDatePickerDialog extends DatePickerDialog {

	public CustomDatePickerDialog(Context context, int theme, OnDateSetListener listener,
								  int year, int month, int dayOfMonth) {
		super(context, theme, listener, year, month, dayOfMonth);
	}
}
