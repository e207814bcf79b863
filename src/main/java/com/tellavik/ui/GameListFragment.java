/*
 * A list fragment that inflates the 1/X/2 games layout and passes a tapped row's position to the
 * Updatable given through setCaller. setCaller must run before the first tap, since the click
 * handler calls the caller directly. The instance is marked retained once its state is first
 * saved.
 */
package com.tellavik.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.tellavik.R;
import com.tellavik.Updatable;

public class GameListFragment extends ListFragment {

	public static final String GAME_LIST_FRAGMENT_TAG = "com.tellavik.ui.GameListFragment";

	private Updatable caller;

	public void setCaller(Updatable caller) {
		this.caller = caller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.games_fragment, container, false);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Since this runs only on save, the instance and its caller are retained across activity
		// recreation only after the first save.
		setRetainInstance(true);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
		caller.onViewGameDetails(position);
	}
}
