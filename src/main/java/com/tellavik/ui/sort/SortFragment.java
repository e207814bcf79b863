/*
 * Shows the sort captions from the arguments as a single-choice list, with the current sort
 * checked and an arrow for its direction.
 */
package com.tellavik.ui.sort;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.tellavik.R;
import com.tellavik.Updatable;

/**
 * Lets the user pick the sort; the current one is checked with its direction, and the choice goes
 * to the activity's onUpdateSort.
 */
public class SortFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] items = getArguments().getStringArray("SortFragment.items");
		int sort = getArguments().getInt("SortFragment.sort");
		items[sort] = SortUtils.mark(items[sort], getArguments().getBoolean("SortFragment.ascending"));

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.menu_sort)
				.setSingleChoiceItems(items, sort, (dialog, which) -> {
					// Dismisses before the callback so that one tap closes the dialog; the raw
					// position goes back for SortUtils.getSortType to map.
					dismiss();
					((Updatable) getActivity()).onUpdateSort(which);
				})
				.create();
	}
}
