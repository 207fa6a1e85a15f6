/*
 * Shows a date picker dialog that opens at a given date and limits choices to 1 January
 * ninety-nine years back through 31 December eighteen years back. newInstance stores the date in
 * the arguments and the calling fragment as the target. onCreateDialog reads both back and hands
 * the target to the dialog as its OnDateSetListener, so that fragment must implement the interface
 * or the cast fails.
 */
package jp.normelia.common.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import java.util.Calendar;

import net.appinstant.deai_chat_talk.R;

public class DatePickerDialogFragment extends DialogFragment {

	public static DatePickerDialogFragment newInstance(Fragment fragment,
													   int year, int month, int day) {
		DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();
		Bundle args = new Bundle();
		args.putInt("year", year);
		args.putInt("month", month);
		args.putInt("dayOfMonth", day);
		datePickerFragment.setArguments(args);

		// The target fragment is kept by the framework across recreation, so the listener is found
		// again after the dialog is rebuilt.
		datePickerFragment.setTargetFragment(fragment, 0);
		return datePickerFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// 選択可能範囲：99年前の1月1日から18年前の12月31日まで
		int yearNow = Calendar.getInstance().get(Calendar.YEAR);
		Calendar min = Calendar.getInstance();
		min.set(yearNow - 99, Calendar.JANUARY, 1);
		Calendar max = Calendar.getInstance();
		max.set(yearNow - 18, Calendar.DECEMBER, 31);

        /*
               テーマ適用
         */
		int customTheme = R.style.CustomDatePickerTheme;

		Bundle bundle = getArguments();
		int year = bundle.getInt("year");
		// Arguments carry the month as 1 to 12, while DatePickerDialog counts months from 0, so a
		// stored 3 opens at index 2.
		int month = bundle.getInt("month") - 1;
		int day = bundle.getInt("dayOfMonth");
		Log.v("SPD", "StyleId=" + customTheme);

		DatePickerDialog datePickerDialog = new CustomDatePickerDialog(getActivity(),
				customTheme, (DatePickerDialog.OnDateSetListener) getTargetFragment(), year, month, day);

		datePickerDialog.setTitle(getActivity().getResources().getString(R.string.custom_date_picker_title));
		datePickerDialog.setMessage(getActivity().getResources().getString(R.string.custom_date_picker_message));
		DatePicker datePicker = datePickerDialog.getDatePicker();
		datePicker.setMinDate(min.getTimeInMillis());
		datePicker.setMaxDate(max.getTimeInMillis());

		String ymdType = "YMD";
		// ymdType is fixed to "YMD", so the day column is always shown. The "YM" branch would hide
		// it through the platform's internal "day" view id.
		if (ymdType.equals("YM")) {
			// 日の選択欄を非表示
			datePicker.findViewById(Resources.getSystem().getIdentifier(
					"day", "id", "android")).setVisibility(View.GONE);
		}
		// Only on versions before API 23 is the dialog window's background replaced.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Window window = datePickerDialog.getWindow();
			if (window != null) {
				// 背景をクリアにする
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		}
		return datePickerDialog;
	}
}
