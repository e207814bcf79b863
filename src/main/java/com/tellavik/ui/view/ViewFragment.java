/*
 * Builds a single-choice dialog from the argument keys ViewFragment.items and
 * ViewFragment.selected. A tap closes it and passes the tapped position to the hosting activity,
 * which must implement Updatable or the cast throws.
 */
package com.tellavik.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.tellavik.R;
import com.tellavik.Updatable;

/**
 * Lets the user pick the view; the choice goes to the activity's onUpdateView.
 */
public class ViewFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.menu_view)
				.setSingleChoiceItems(getArguments().getStringArray("ViewFragment.items"), getArguments().getInt("ViewFragment.selected"), (dialog, which) -> {
					dismiss();
					((Updatable) getActivity()).onUpdateView(which);
				})
				.create();
	}
}
