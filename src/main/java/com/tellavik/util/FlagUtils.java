/*
 * Resolves a country code to the drawable named flag_ plus the lower-cased code. It returns
 * R.drawable.flag_default when the code is null or no drawable has that name, since getIdentifier
 * then gives 0.
 */
package com.tellavik.util;

import android.content.Context;
import android.widget.ImageView;

import com.tellavik.R;

import java.util.Locale;

/**
 * The country flags: drawable flag_&lt;country code&gt;, else the default flag.
 */
public class FlagUtils {

	public static int getFlag(Context context, String cc) {
		int flag = cc == null ? 0 : context.getResources().getIdentifier("flag_" + cc.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
		return flag != 0 ? flag : R.drawable.flag_default;
	}

	public static void setCountryFlag(ImageView imageView, String cc) {
		imageView.setImageResource(getFlag(imageView.getContext(), cc));
	}
}
