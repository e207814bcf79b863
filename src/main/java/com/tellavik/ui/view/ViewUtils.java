/*
 * Converts between view dialog positions and ViewType by ordinal, so view_array must list the
 * views in ViewType's declaration order; a position outside the enum throws.
 */
package com.tellavik.ui.view;

import com.tellavik.model.GameMapper;
import com.tellavik.model.ViewType;

/**
 * Maps the positions of the view dialog (view_array) to and from the view types.
 */
public class ViewUtils {

	public static ViewType getViewType(int position) {
		return ViewType.values()[position];
	}

	public static int getPosition() {
		return GameMapper.getInstance().getState().getViewType().ordinal();
	}
}
