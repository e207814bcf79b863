/*
 * Keeps two sets of country codes: the applied filter, which decides which games count as
 * favorites, and a pending copy edited one code at a time. initFilter loads both from a
 * comma-separated string, updateFilter copies pending over the filter, and serializeFilter writes
 * the filter back in sorted order because both are TreeSets. A game without a country code matches
 * the OTHER entry.
 */
package com.tellavik.model;

import java.util.Set;
import java.util.TreeSet;

/**
 * The favorite countries: a set of country codes, and "Other" for the games without a country
 * code. FavoriteActivity edits a pending copy that updateFilter makes the filter.
 */
public class FavoriteFilter {

	/** The code that stands for "Other" in the filter. */
	public static final String	OTHER	= "other";

	private Set<String>			filter	= new TreeSet<>();
	private Set<String>			pending	= new TreeSet<>();
	private String				otherName;
	private String				otherDescription;

	public void setOtherStrings(String otherName, String otherDescription) {
		this.otherName = otherName;
		this.otherDescription = otherDescription;
	}

	public String getOtherName() {
		return otherName;
	}

	public String getOtherDescription() {
		return otherDescription;
	}

	/** Reads the filter from its comma-separated form; "" is no filter. */
	public void initFilter(String value) {
		filter = new TreeSet<>();
		// An empty value splits into one empty piece, which is skipped, so "" leaves the filter
		// empty.
		for (String code : value.split(",")) {
			if (!code.isEmpty()) {
				filter.add(code);
			}
		}
		pending = new TreeSet<>(filter);
	}

	public String serializeFilter() {
		return String.join(",", filter);
	}

	public boolean hasFilter() {
		return !filter.isEmpty();
	}

	public Set<String> getFilter() {
		return filter;
	}

	public boolean isFavorite(Game game) {
		String cc = game.getCc();
		// Example: a game whose cc is null or "" is looked up as "other".
		return filter.contains(cc == null || cc.isEmpty() ? OTHER : cc);
	}

	public boolean isPending(String code) {
		return pending.contains(code);
	}

	public void setPending(String code, boolean favorite) {
		if (favorite) {
			pending.add(code);
		} else {
			pending.remove(code);
		}
	}

	public void updateFilter() {
		filter = new TreeSet<>(pending);
	}
}
