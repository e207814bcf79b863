/*
 * Odds formats, with DECIMAL as the default; get counts settings numbers from 1, so get(2) is
 * FRACTIONAL.
 */
package com.tellavik.model;

/**
 * The odds formats of the settings (OddsFormat1-3).
 */
public enum OddsFormat {
	DECIMAL, FRACTIONAL, AMERICAN;

	public static OddsFormat getDefault() {
		return DECIMAL;
	}

	/** The format of settings key i, from 1. */
	public static OddsFormat get(int i) {
		return values()[i - 1];
	}
}
