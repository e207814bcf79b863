/*
 * Works from the shared GameState. The sort types that fit the current view, in enum order, define
 * the dialog positions: 0 is start hour, 1 is country and league, and the view's percentage
 * columns follow. update and update2 rewrite the two list headers so that only the sorted column
 * carries an arrow.
 */
package com.tellavik.ui.sort;

import android.app.Activity;
import android.widget.TextView;

import com.tellavik.R;
import com.tellavik.model.GameMapper;
import com.tellavik.model.SortType;
import com.tellavik.model.ViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the positions of the sort dialog to and from the sort types of the shown view, and marks
 * the sorted column in the list header.
 */
public class SortUtils {

	/** The column captions of each two-way view, by ViewType. */
	private static final int[]	CAPTIONS	= { 0, R.array.sort_array_15, R.array.sort_array_25, R.array.sort_array_35, R.array.sort_array_bts, R.array.sort_array_dc };

	private static List<SortType> getSortTypes() {
		ViewType viewType = GameMapper.getInstance().getState().getViewType();
		List<SortType> sortTypes = new ArrayList<>();
		for (SortType sortType : SortType.values()) {
			if (sortType.isIn(viewType)) {
				sortTypes.add(sortType);
			}
		}
		return sortTypes;
	}

	public static SortType getSortType(int position) {
		return getSortTypes().get(position);
	}

	public static int getPosition() {
		// indexOf gives -1 when the current sort is not in the list, and then no header caption
		// gets marked.
		return getSortTypes().indexOf(GameMapper.getInstance().getState().getSortType());
	}

	public static boolean isAscending() {
		return GameMapper.getInstance().getState().isAscending();
	}

	static String mark(String caption, boolean ascending) {
		return caption + (ascending ? " ▲" : " ▼");
	}

	public static void update(Activity activity) {
		mark(activity, R.id.header_hour, R.id.header_league, R.id.header_p1, R.id.header_pX, R.id.header_p2);
	}

	public static void update2(Activity activity) {
		// For the two-way views only, since STANDARD's entry in CAPTIONS is 0 rather than an
		// array.
		String[] captions = activity.getResources().getStringArray(CAPTIONS[GameMapper.getInstance().getState().getViewType().ordinal()]);
		((TextView) activity.findViewById(R.id.header2_p1)).setText(captions[0]);
		((TextView) activity.findViewById(R.id.header2_p2)).setText(captions[1]);
		// Example: in the over/under 2.5 view sorted by PU25 descending, the position is 3, so
		// header2_p2 gets the down arrow.
		mark(activity, R.id.header2_hour, R.id.header2_league, R.id.header2_p1, R.id.header2_p2);
	}

	/** Marks the caption of the sorted column, in the order of the sort dialog, with its direction. */
	private static void mark(Activity activity, int... captionIds) {
		int position = getPosition();
		// The caption ids must follow the dialog positions: hour, league, then the percentage
		// columns.
		for (int i = 0; i < captionIds.length; i++) {
			TextView caption = activity.findViewById(captionIds[i]);
			// Any old arrow is stripped first, so repeated updates never stack marks.
			String text = caption.getText().toString().replaceAll(" [▲▼]$", "");
			caption.setText(i == position ? mark(text, isAscending()) : text);
		}
	}
}
