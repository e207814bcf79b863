/*
 * The single shared holder of the model: one FavoriteFilter, the GameState built on it, and a
 * cache of game lists keyed by the selected day's midnight in milliseconds. Both store and
 * getGames push the day's list into the state, so its filtering and sorting are redone whenever a
 * day is shown. pause and checkPause use elapsed realtime, which keeps counting through sleep and
 * ignores clock changes, to drop the cache after a long absence.
 */
package com.tellavik.model;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * Holds the loaded days by date, the state of the main screen and the favorites filter.
 */
public class GameMapper {

	/** After a pause longer than this the cache is dropped, so the day is fetched again. */
	public static final long				PAUSE_LIMIT	= TimeUnit.MINUTES.toMillis(30);

	private static GameMapper				instance;

	private final FavoriteFilter			favorite	= new FavoriteFilter();
	private final GameState					state		= new GameState(favorite);
	private final Map<Long, List<Game>>	cache		= new HashMap<>();
	private long							pauseTime	= 0;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized GameMapper getInstance() {
		if (instance == null) {
			instance = new GameMapper();
		}
		return instance;
	}

	public GameState getState() {
		return state;
	}

	public FavoriteFilter getFavorite() {
		return favorite;
	}

	/** The selected day from the cache, which becomes the state's games, or null if not loaded. */
	public List<Game> getGames() {
		// GameState keeps the date at local midnight, so a given day always maps to the same cache
		// key.
		List<Game> games = cache.get(state.getDate().getTime());
		if (games != null) {
			state.setGames(games);
		}
		return games;
	}

	/** Caches the selected day's games; a refresh drops the other days. */
	public void store(List<Game> games, boolean refresh) {
		if (refresh) {
			cache.clear();
		}
		cache.put(state.getDate().getTime(), games);
		state.setGames(games);
	}

	public void clearCache() {
		cache.clear();
	}

	public void pause() {
		pauseTime = SystemClock.elapsedRealtime();
	}

	/** True, and the cache cleared, after a pause longer than PAUSE_LIMIT. */
	public boolean checkPause() {
		boolean expired = pauseTime > 0 && SystemClock.elapsedRealtime() - pauseTime > PAUSE_LIMIT;
		// The pause time is cleared either way, so a second checkPause without a new pause returns
		// false.
		pauseTime = 0;
		if (expired) {
			clearCache();
		}
		return expired;
	}

	/** The country codes of the loaded days and of the filter, then "Other". */
	public List<String> getCountries() {
		Set<String> codes = new TreeSet<>(favorite.getFilter());
		for (List<Game> games : cache.values()) {
			for (Game game : games) {
				if (game.getCc() != null && !game.getCc().isEmpty()) {
					codes.add(game.getCc());
				}
			}
		}
		// OTHER is removed and then appended so that it always comes last, even when the filter
		// holds it; the TreeSet sorts the remaining codes.
		codes.remove(FavoriteFilter.OTHER);
		List<String> countries = new ArrayList<>(codes);
		countries.add(FavoriteFilter.OTHER);
		return countries;
	}
}
