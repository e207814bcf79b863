/*
 * The markets the list can show; the ordinals index SortUtils.CAPTIONS, and STANDARD has its own
 * header.
 */
package com.tellavik.model;

/**
 * The markets the list can show, in the order of view_array.
 */
public enum ViewType {
	STANDARD, OVER_UNDER_15, OVER_UNDER_25, OVER_UNDER_35, BOTH_TEAMS_TO_SCORE, DOUBLE_CHANCE
}
