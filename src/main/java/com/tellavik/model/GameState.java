/*
 * Holds what the main screen shows for the selected day and rebuilds the shown list from it. The
 * day is a Calendar at local midnight; changing it remembers the previous day and resets the sort,
 * view and favorites unless the matching keep flag is set. setGames filters the raw list into
 * games, showGames narrows that to the favorites unless showAll is set, and sort orders the
 * result. Every change to the list, the favorites mode, the view or the sort therefore ends by
 * rebuilding or resorting shown. Both lists hold the same Game objects, so live updates reach the
 * shown rows.
 */
package com.tellavik.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The state of the main screen: the selected day, its games, favorites or all, the view, the sort
 * and the settings that shape them.
 */
public class GameState {

	private final FavoriteFilter	favorite;

	/**
	 * Always at local midnight, so comparing milliseconds compares days.
	 */
	private Calendar				calendar			= day(System.currentTimeMillis());
	/**
	 * Set by setDay and cleared by revertCalendar, so only one step back is possible.
	 */
	private Calendar				previous			= null;

	/** The day's games, without those that have no tip when HideWithoutTips is set. */
	private List<Game>				games				= Collections.emptyList();
	/** The favorites or all of them, sorted. */
	private List<Game>				shown				= Collections.emptyList();

	private boolean					showAll				= true;
	private ViewType				viewType			= ViewType.STANDARD;
	private SortType				sortType			= SortType.START_HOUR;
	private SortType				defaultSortType		= SortType.START_HOUR;
	private boolean					ascending			= true;

	private boolean					keepView			= false;
	private boolean					keepSort			= false;
	private boolean					keepFavorites		= false;
	private boolean					hideWithoutTips		= false;
	private boolean					autoShowAll			= false;
	private OddsFormat				oddsFormat			= OddsFormat.getDefault();
	private int						viewVersion			= 4;

	GameState(FavoriteFilter favorite) {
		this.favorite = favorite;
	}

	/**
	 * Truncates the time to midnight in the default time zone.
	 */
	private static Calendar day(long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/** Moves the selected day by the given number of days; 0 keeps it. */
	public void updateCalendar(int days) {
		// A clone, because setDay compares the new day with calendar and keeps the old one as
		// previous; adding in place would make them the same object.
		Calendar day = (Calendar) calendar.clone();
		// add carries over into months and years, so -1 from the first of a month gives the last
		// day of the month before.
		day.add(Calendar.DAY_OF_MONTH, days);
		setDay(day);
	}

	public void updateCalendar(Date date) {
		setDay(day(date.getTime()));
	}

	/** Goes back to today; false if today is already selected. */
	public boolean resetCalendar() {
		return setDay(day(System.currentTimeMillis()));
	}

	/** Goes back to the day selected before the last change. */
	public void revertCalendar() {
		if (previous != null) {
			// Only the day goes back; the sort, view and favorites resets made by setDay stay.
			calendar = previous;
			previous = null;
		}
	}

	private boolean setDay(Calendar day) {
		// The same day returns false without touching previous or any of the resets.
		if (day.getTimeInMillis() == calendar.getTimeInMillis()) {
			return false;
		}
		previous = calendar;
		calendar = day;

		// A new day starts with the default view, sort and favorites, unless kept
		if (!keepSort) {
			sortType = defaultSortType;
			ascending = true;
		}
		if (!keepView) {
			setViewType(ViewType.STANDARD);
		}
		if (!keepFavorites) {
			// Without a favorites filter there is nothing to narrow to, so all games are shown.
			showAll = !favorite.hasFilter();
		}
		return true;
	}

	public Date getDate() {
		return calendar.getTime();
	}

	/** The selected day counted from today. */
	public int getDayOffset() {
		long today = day(System.currentTimeMillis()).getTimeInMillis();
		// Rounding absorbs the hour gained or lost at a daylight-saving change; a 23-hour gap
		// still gives 1.
		return (int) Math.round((calendar.getTimeInMillis() - today) / 86400000d);
	}

	public void setGames(List<Game> games) {
		// Builds a new list, so the caller's list, such as the cached one, keeps the games without
		// tips; a change to hideWithoutTips takes effect only at the next setGames.
		this.games = new ArrayList<>();
		for (Game game : games) {
			if (!hideWithoutTips || game.hasTip()) {
				this.games.add(game);
			}
		}
		showGames();
	}

	private void showGames() {
		shown = new ArrayList<>();
		for (Game game : games) {
			if (showAll || favorite.isFavorite(game)) {
				shown.add(game);
			}
		}
		sort();
	}

	/** The games shown: the favorites or all, sorted. */
	public List<Game> getGames() {
		return shown;
	}

	/** The shown game at the index, or null. */
	public Game getGame(int index) {
		// Any index outside shown gives null rather than an exception.
		return index >= 0 && index < shown.size() ? shown.get(index) : null;
	}

	/** Toggles between favorites and all games, or shows all; gives the games now shown. */
	public List<Game> switchGames(boolean toggle) {
		// A true toggle flips showAll, so false becomes true and the reverse; a false toggle
		// always sets it to true.
		showAll = !toggle || !showAll;
		showGames();
		return shown;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
		showGames();
	}

	public boolean isActiveAll() {
		return showAll;
	}

	public boolean hasGames() {
		return !games.isEmpty();
	}

	public boolean hasVisibleGames() {
		return !shown.isEmpty();
	}

	public boolean hasMoreGames() {
		// True when the favorites filter is hiding some of the day's games.
		return games.size() > shown.size();
	}

	public boolean hasFavoriteGames() {
		for (Game game : games) {
			if (favorite.isFavorite(game)) {
				return true;
			}
		}
		return false;
	}

	/** Merges the live goals and status into the day's games by id. */
	public void updateGames(List<LiveScore> liveScores) {
		Map<Long, LiveScore> scores = new HashMap<>();
		for (LiveScore liveScore : liveScores) {
			// If two scores share an id, the later one in the list wins.
			scores.put(liveScore.id, liveScore);
		}
		// Only games is walked, but shown holds the same objects, so the shown rows change too;
		// shown is not resorted.
		for (Game game : games) {
			LiveScore liveScore = scores.get(game.getId());
			if (liveScore != null) {
				game.homeLive = liveScore.homeLive;
				game.awayLive = liveScore.awayLive;
				game.statusLive = liveScore.statusLive;
			}
		}
	}

	public ViewType getViewType() {
		return viewType;
	}

	/** Shows the view, with the sort kept if the view has it, else the default sort. */
	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
		// A percentage sort belonging to another view's column cannot apply, so it falls back to
		// the default; the start hour and country sorts fit every view.
		if (!sortType.isIn(viewType)) {
			sortType = defaultSortType;
			ascending = true;
		}
		sort();
	}

	public SortType getSortType() {
		return sortType;
	}

	public boolean isAscending() {
		return ascending;
	}

	/** Sorts by the type; the current type again flips the direction. */
	public void setSortType(SortType sortType) {
		// Example: choosing P1 while P1 is ascending makes it descending, and choosing PX after
		// that makes it ascending again.
		ascending = sortType != this.sortType || !ascending;
		this.sortType = sortType;
		sort();
	}

	public SortType getDefaultSortType() {
		return defaultSortType;
	}

	public void setDefaultSortType(SortType defaultSortType) {
		// Takes effect only at the next day change, view fallback or updateSort.
		this.defaultSortType = defaultSortType;
	}

	/** Sorts by the default sort. */
	public void updateSort() {
		sortType = defaultSortType;
		ascending = true;
		sort();
	}

	private void sort() {
		// Nulls go after text in ascending order, so games without a country or league come last.
		Comparator<String> text = Comparator.nullsLast(Comparator.naturalOrder());
		// The start hour sort orders by the full date, which is also the tie-break for the country
		// sort.
		Comparator<Game> comparator = Comparator.comparing(Game::getDate);
		if (sortType == SortType.COUNTRY_LEAGUE) {
			comparator = Comparator.comparing(Game::getCc, text).thenComparing(Game::getCn, text).thenComparing(comparator);
		} else if (sortType.percent != null) {
			// Percentage sorts have no tie-break, so equal values keep their order from showGames,
			// because List.sort is stable.
			comparator = Comparator.comparingInt(sortType.percent);
		}
		shown.sort(ascending ? comparator : comparator.reversed());
	}

	public boolean isKeepView() {
		return keepView;
	}

	public void setKeepView(boolean keepView) {
		this.keepView = keepView;
	}

	public boolean isKeepSort() {
		return keepSort;
	}

	public void setKeepSort(boolean keepSort) {
		this.keepSort = keepSort;
	}

	public boolean isKeepFavorites() {
		return keepFavorites;
	}

	public void setKeepFavorites(boolean keepFavorites) {
		this.keepFavorites = keepFavorites;
	}

	public boolean isHideWithoutTips() {
		return hideWithoutTips;
	}

	public void setHideWithoutTips(boolean hideWithoutTips) {
		this.hideWithoutTips = hideWithoutTips;
	}

	public boolean isAutoShowAll() {
		return autoShowAll;
	}

	public void setAutoShowAll(boolean autoShowAll) {
		this.autoShowAll = autoShowAll;
	}

	public OddsFormat getOddsFormat() {
		return oddsFormat;
	}

	public void setOddsFormat(OddsFormat oddsFormat) {
		this.oddsFormat = oddsFormat;
	}

	/** The odds format as the server's URLs name it. */
	public String getOddsFormatValue() {
		// Example: FRACTIONAL gives "fractional"; Locale.ROOT keeps the lowercasing the same in
		// every locale.
		return oddsFormat.name().toLowerCase(Locale.ROOT);
	}

	public int getViewVersion() {
		return viewVersion;
	}

	public void setViewVersion(int viewVersion) {
		this.viewVersion = viewVersion;
	}
}
