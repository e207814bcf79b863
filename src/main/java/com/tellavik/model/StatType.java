/*
 * Statistics page kinds, indexed by spinner position; RESULTS is the default.
 */
package com.tellavik.model;

/**
 * The kinds of the statistics page; the order is that of stat_array.
 */
public enum StatType {
	RESULTS, GOALS, BOTH_TEAMS_TO_SCORE;

	public static StatType getDefault() {
		return RESULTS;
	}
}
