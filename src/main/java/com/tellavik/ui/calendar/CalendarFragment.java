/*
 * Opens a DatePickerDialog on the millis stored in the arguments and passes the picked date to the
 * host activity, which must implement Updatable or the cast fails.
 */
package com.tellavik.ui.calendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.tellavik.Updatable;

import java.util.Calendar;

/**
 * A date picker opened on the selected day; the picked date goes to the activity's onUpdateDate.
 */
public class CalendarFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar selected = Calendar.getInstance();
		selected.setTimeInMillis(getArguments().getLong("CalendarFragment.selectedDate"));

		return new DatePickerDialog(getActivity(), (view, year, month, day) -> {
			Calendar picked = Calendar.getInstance();
			// Calendar.set keeps the current time of day, and the receiver truncates the date to
			// midnight; months are zero-based on both sides.
			picked.set(year, month, day);
			((Updatable) getActivity()).onUpdateDate(picked.getTime());
		}, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
	}
}
