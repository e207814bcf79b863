/*
 * Tests GameState: moving, reverting and resetting the day, merging live scores, sorting and
 * flipping the order, the sort each view keeps, what a new day resets, and hiding games without
 * tips. The static games helper parses JSON shaped like the server's into Game lists, and the
 * other tests of this package reuse it.
 */
package com.tellavik.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class GameStateTest {

	/** Games as the server sends them. */
	static List<Game> games(String json) {
		// The date format lets strings such as '2026-12-15T15:00:00' be parsed into the games'
		// Date fields.
		return Arrays.asList(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(json, Game[].class));
	}

	@Test
	public void calendarMovesByOffsetOrDateRevertsOnceAndResetsToToday() {
		GameState state = new GameState(new FavoriteFilter());
		// A fresh state is already on today, so a reset reports that nothing changed.
		assertFalse(state.resetCalendar());

		state.updateCalendar(1);
		// Offsets add up: +1 and then -3 gives -2.
		state.updateCalendar(-3);
		assertEquals(-2, state.getDayOffset());
		// A revert goes back only one step: the first returns to 1, and the second leaves 1 in
		// place.
		state.revertCalendar();
		assertEquals(1, state.getDayOffset());
		state.revertCalendar();
		assertEquals(1, state.getDayOffset());

		Calendar inTwoDays = Calendar.getInstance();
		inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
		// The Date form reaches the same offset as a move of +2.
		state.updateCalendar(inTwoDays.getTime());
		assertEquals(2, state.getDayOffset());
		// The stored date is expected to fall on a whole minute.
		assertEquals(0, state.getDate().getTime() % 60000);

		assertTrue(state.resetCalendar());
		assertEquals(0, state.getDayOffset());
	}

	@Test
	public void liveScoresMergeByIdIntoTheDaysGames() {
		GameState state = new GameState(new FavoriteFilter());
		state.setGames(games("[{id:1,date:'2026-12-15T15:00:00'},{id:2,date:'2026-12-15T16:00:00',homeLive:0,awayLive:0,statusLive:'12'}]"));

		// The live score for id 3 has no matching game and must be ignored. Game 2 takes homeLive
		// 1 and status HT, and game 1, which has no live fields, stays without live.
		state.updateGames(Arrays.asList(new com.google.gson.Gson().fromJson("[{id:2,homeLive:1,awayLive:0,statusLive:'HT'},{id:3,statusLive:'5'}]", LiveScore[].class)));

		assertFalse(state.getGame(0).hasLive());
		Game live = state.getGame(1);
		assertEquals("1", live.getHomeLiveString());
		assertEquals("HT", live.getStatusLive());
	}

	private static String ids(GameState state) {
		return ids(state.getGames());
	}

	/**
	 * Joins the ids in list order, so an expected order reads as one string, such as "2413".
	 */
	private static String ids(List<Game> games) {
		StringBuilder ids = new StringBuilder();
		for (Game game : games) {
			ids.append(game.getId());
		}
		return ids.toString();
	}

	@Test
	public void sortByCountryPutsGamesWithoutOneLastAndTheSameSortFlips() {
		GameState state = new GameState(new FavoriteFilter());
		state.setGames(games("[{id:1,date:'2026-12-15T18:00:00',cc:'it',cn:'Serie A',p1:40},{id:2,date:'2026-12-15T15:00:00',p1:30},"
				+ "{id:3,date:'2026-12-15T20:00:00',cc:'es',cn:'La Liga',p1:60},{id:4,date:'2026-12-15T16:00:00',cc:'es',cn:'Copa',p1:50}]"));
		// The default order is by start hour: 15:00 (2), 16:00 (4), 18:00 (1), 20:00 (3).
		assertEquals("2413", ids(state));

		state.setSortType(SortType.COUNTRY_LEAGUE);
		// es comes before it, and within es Copa (4) comes before La Liga (3). Game 2 has no
		// country, so it goes last.
		assertEquals("4312", ids(state));
		state.setSortType(SortType.COUNTRY_LEAGUE);
		// Choosing the same sort again reverses the whole order.
		assertEquals("2134", ids(state));
		state.setSortType(SortType.P1);
		assertTrue(state.isAscending());
		// A new sort type starts ascending: p1 values 30, 40, 50, 60 give 2, 1, 4, 3.
		assertEquals("2143", ids(state));
	}

	@Test
	public void aNewViewKeepsASortItHasElseTheDefaultSort() {
		GameState state = new GameState(new FavoriteFilter());
		state.setDefaultSortType(SortType.COUNTRY_LEAGUE);
		state.setSortType(SortType.START_HOUR);
		state.setViewType(ViewType.DOUBLE_CHANCE);
		// The switch of view must keep START_HOUR and its descending direction.
		assertEquals(SortType.START_HOUR, state.getSortType());
		assertFalse(state.isAscending());

		state.setSortType(SortType.PX2);
		state.setViewType(ViewType.STANDARD);
		// PX2 is not carried into STANDARD, which falls back to the default sort, ascending.
		assertEquals(SortType.COUNTRY_LEAGUE, state.getSortType());
		assertTrue(state.isAscending());
	}

	@Test
	public void aNewDayResetsViewSortAndFavoritesUnlessKept() {
		FavoriteFilter favorite = new FavoriteFilter();
		favorite.initFilter("es");
		GameState state = new GameState(favorite);
		state.setViewType(ViewType.OVER_UNDER_25);
		state.setSortType(SortType.P1);
		state.setShowAll(true);
		// With no keep flags set, moving a day resets the view to STANDARD, the sort to START_HOUR
		// and show-all to off.
		state.updateCalendar(1);
		assertEquals(ViewType.STANDARD, state.getViewType());
		assertEquals(SortType.START_HOUR, state.getSortType());
		assertFalse(state.isActiveAll());

		state.setKeepView(true);
		state.setKeepSort(true);
		state.setKeepFavorites(true);
		state.setViewType(ViewType.OVER_UNDER_25);
		state.setSortType(SortType.P1);
		state.setShowAll(true);
		// With the keep flags set, the same move keeps all three settings.
		state.updateCalendar(1);
		assertEquals(ViewType.OVER_UNDER_25, state.getViewType());
		assertEquals(SortType.P1, state.getSortType());
		assertTrue(state.isActiveAll());
	}

	@Test
	public void hiddenGamesWithoutTipsCountNeitherAsFavoritesNorAsMoreGames() {
		FavoriteFilter favorite = new FavoriteFilter();
		favorite.initFilter("es");
		GameState state = new GameState(favorite);
		state.setHideWithoutTips(true);
		state.setShowAll(false);
		// Game 1 is a favorite but has no tip, so it is hidden. Game 3 is not a favorite and has
		// no tip, so it is hidden too and does not count as a further game.
		state.setGames(games("[{id:1,cc:'es'},{id:2,cc:'es',tip:'2'},{id:3,cc:'gb'}]"));
		assertEquals("2", ids(state));
		assertFalse(state.hasMoreGames());

		state.setGames(games("[{id:1,cc:'es'},{id:3,cc:'gb',tip:'1'}]"));
		// The only favorite game is hidden, so there are no favorite games. The tipped gb game
		// counts as a further game, and switchGames(true) shows it.
		assertFalse(state.hasFavoriteGames());
		assertTrue(state.hasMoreGames());
		assertEquals("3", ids(state.switchGames(true)));
	}
}
