/*
 * Tests FavoriteFilter. A saved comma-separated filter reads back through initFilter and
 * serializeFilter, and other matches games with a missing or empty country code. setPending edits
 * a pending set that only updateFilter makes active, while initFilter resets it.
 */
package com.tellavik.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class FavoriteFilterTest {

	@Test
	public void theSavedFilterReadsBackAndOtherStandsForGamesWithoutACountry() {
		FavoriteFilter favorite = new FavoriteFilter();
		// An empty saved string means no filter.
		favorite.initFilter("");
		assertFalse(favorite.hasFilter());

		favorite.initFilter("gb,other");
		assertEquals("gb,other", favorite.serializeFilter());
		// The games have country gb, es, no cc and an empty cc; only es is left out.
		List<Game> games = GameStateTest.games("[{cc:'gb'},{cc:'es'},{},{cc:''}]");
		assertTrue(favorite.isFavorite(games.get(0)));
		assertFalse(favorite.isFavorite(games.get(1)));
		assertTrue(favorite.isFavorite(games.get(2)));
		assertTrue(favorite.isFavorite(games.get(3)));
	}

	@Test
	public void checkingEditsThePendingCopyUntilUpdateFilter() {
		FavoriteFilter favorite = new FavoriteFilter();
		favorite.initFilter("gb");
		favorite.setPending("gb", false);
		favorite.setPending("es", true);
		assertEquals("gb", favorite.serializeFilter());

		favorite.updateFilter();
		assertEquals("es", favorite.serializeFilter());
		// initFilter replaces the pending set with the new filter, dropping the unsaved es.
		favorite.initFilter("it");
		assertFalse(favorite.isPending("es"));
		assertTrue(favorite.isPending("it"));
	}
}
