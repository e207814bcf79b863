/*
 * Tests GameMapper's per-day cache of games and its country list. Each test changes the day
 * through getState().updateCalendar and builds its games with GameStateTest.games.
 */
package com.tellavik.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class GameMapperTest {

	@Test
	public void cacheKeepsEachDayAndARefreshDropsTheOthers() {
		GameMapper mapper = new GameMapper();
		List<Game> today = GameStateTest.games("[{id:1,date:'2026-12-15T15:00:00'}]");
		assertNull(mapper.getGames());
		// The flag is false here. Day 0 is cached, and the test then expects day +1 to start with
		// no games.
		mapper.store(today, false);

		mapper.getState().updateCalendar(1);
		assertNull(mapper.getGames());
		mapper.store(GameStateTest.games("[{id:2,date:'2026-12-16T15:00:00'},{id:3,date:'2026-12-16T17:00:00'}]"), false);
		assertEquals(2, mapper.getState().getGames().size());

		mapper.getState().updateCalendar(-1);
		// Going back to day 0 must give the very list that was stored (assertSame), not a reloaded
		// or copied one.
		assertSame(today, mapper.getGames());
		assertEquals(1, mapper.getState().getGames().size());

		// Storing with true is expected to drop the other cached days, so day +1, which was filled
		// above, is empty again.
		mapper.store(today, true);
		mapper.getState().updateCalendar(1);
		assertNull(mapper.getGames());

		mapper.getState().updateCalendar(-1);
		// clearCache also empties the current day.
		mapper.clearCache();
		assertNull(mapper.getGames());
	}

	@Test
	public void countriesAreThoseOfTheLoadedDaysAndTheFilterWithOtherLast() {
		GameMapper mapper = new GameMapper();
		mapper.getFavorite().initFilter("fr,other");
		mapper.store(GameStateTest.games("[{cc:'gb',date:'2026-12-15T15:00:00'},{date:'2026-12-15T16:00:00'},{cc:'es',date:'2026-12-15T17:00:00'}]"), false);
		// The expected list is sorted and includes the filter's "fr", even though no stored game
		// carries it.
		assertEquals(Arrays.asList("es", "fr", "gb", "other"), mapper.getCountries());
	}
}
