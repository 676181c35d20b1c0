/*
 * Shows a date picker that opens on today's date and, when the user confirms, passes the chosen
 * date to a listener as a yyyy-MM-dd string.
 */
package com.rentador;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期选择对话框，选定的日期以 yyyy-MM-dd 交给监听器
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	/**
	 * The listener is given only through the constructor.
	 */
	DatePickerListener listener;

	public DatePickerFragment(DatePickerListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker months start at 0, so January arrives as 0 and is written as "01". The %02d
		// and %04d formats zero-pad each part to its fixed width.
		listener.onSelectDate(String.format("%04d-%02d-%02d", year, month + 1, day));
	}
}
