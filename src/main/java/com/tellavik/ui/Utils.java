/*
 * Formats percentages and odds for list rows, with a dash for zero or negative values.
 */
package com.tellavik.ui;

import java.util.Locale;

public class Utils {

	public static final String	NO_DATA	= "-";

	public static String formatPercent(int p) {
		if (p > 0) {
			return String.format(Locale.ROOT, "%d", p);
		}

		return NO_DATA;
	}

	public static String formatOdd(float value) {
		if (value > 0) {
			// Two decimals in the root locale, for example 1.5f becomes 1.50.
			return String.format(Locale.ROOT, "%1$.2f", value);
		}

		return NO_DATA;
	}
}
