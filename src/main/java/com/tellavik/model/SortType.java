/*
 * Each sort pairs the view it belongs to with the Game percentage it orders by; START_HOUR and
 * COUNTRY_LEAGUE have neither and fit every view. GameState.sort uses percent, and SortUtils lists
 * the values that are in the current view in declaration order. That order is therefore the order
 * of the sort dialog and of the header columns.
 */
package com.tellavik.model;

import java.util.function.ToIntFunction;

/**
 * The sorts of the list: by start hour and by country and league for every view, then the
 * percentage columns of each view, in the order its sort dialog lists them.
 */
public enum SortType {
	START_HOUR(null, null), COUNTRY_LEAGUE(null, null),
	P1(ViewType.STANDARD, Game::getP1), PX(ViewType.STANDARD, Game::getPX), P2(ViewType.STANDARD, Game::getP2),
	PO15(ViewType.OVER_UNDER_15, Game::getPo15), PU15(ViewType.OVER_UNDER_15, Game::getPu15),
	PO25(ViewType.OVER_UNDER_25, Game::getPo25), PU25(ViewType.OVER_UNDER_25, Game::getPu25),
	PO35(ViewType.OVER_UNDER_35, Game::getPo35), PU35(ViewType.OVER_UNDER_35, Game::getPu35),
	PBY(ViewType.BOTH_TEAMS_TO_SCORE, Game::getPby), PBN(ViewType.BOTH_TEAMS_TO_SCORE, Game::getPbn),
	P1X(ViewType.DOUBLE_CHANCE, Game::getP1X), PX2(ViewType.DOUBLE_CHANCE, Game::getPX2);

	/** The view whose column this is, or null for the sorts of every view. */
	final ViewType				viewType;
	/**
	 * Null for the two general sorts, which GameState orders by date or by country instead.
	 */
	final ToIntFunction<Game>	percent;

	SortType(ViewType viewType, ToIntFunction<Game> percent) {
		this.viewType = viewType;
		this.percent = percent;
	}

	public boolean isIn(ViewType view) {
		return viewType == null || viewType == view;
	}
}
