/*
 * Lists the countries from GameMapper.getCountries with a flag and a checkbox each, with the
 * checks taken from the pending set. A click stores the row's new checked state in the pending
 * set; nothing here applies it to the filter.
 */
package com.tellavik.ui.favorite;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellavik.model.FavoriteFilter;
import com.tellavik.model.GameMapper;
import com.tellavik.util.FlagUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The favorite countries: those of the loaded days and of the filter, then "Other". Checking
 * edits the pending filter, which MainActivity applies on return.
 */
public class FavoriteActivity extends ListActivity {

	/**
	 * Defines the row order, so adapter position i and check i both refer to countries.get(i).
	 */
	private List<String>	countries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FavoriteFilter favorite = GameMapper.getInstance().getFavorite();
		countries = GameMapper.getInstance().getCountries();

		List<String> names = new ArrayList<>();
		for (String cc : countries) {
			// A Locale with an empty language gives the region code's display name in the default
			// locale; OTHER shows its name and description on two lines.
			names.add(cc.equals(FavoriteFilter.OTHER) ? favorite.getOtherName() + "\n" + favorite.getOtherDescription() : new Locale("", cc).getDisplayCountry());
		}

		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setCompoundDrawablesWithIntrinsicBounds(FlagUtils.getFlag(getContext(), countries.get(position)), 0, 0, 0);
				return view;
			}
		});

		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < countries.size(); i++) {
			// The checks come from pending rather than from the applied filter, so edits not yet
			// applied still show.
			getListView().setItemChecked(i, favorite.isPending(countries.get(i)));
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// By the time of this call the list already holds the row's state after the click.
		GameMapper.getInstance().getFavorite().setPending(countries.get(position), listView.isItemChecked(position));
	}
}
