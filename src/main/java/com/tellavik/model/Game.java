/*
 * Holds one game with getters and derived checks. The p fields are percentages and the o fields
 * are decimal odds for each market, while TipOdds holds odds as text. Result checks compare the
 * final goals with the 1X2 tip or with the goal lines. Tip checks pick the side with the higher
 * percentage, and ties go to over, yes or 1X. The package-private live fields are written by
 * GameState.updateGames.
 */
package com.tellavik.model;

import java.util.Date;

/**
 * One game of a day with its tips: the 1X2 percentages and decimal odds with the tip, the
 * two-way markets, the final score once played and the live score while it runs.
 */
public class Game {

	private long	id;
	private Date	date;
	private String	cc;
	private String	cn;
	private String	home;
	private String	away;

	private int		p1, pX, p2;
	private float	odd1, oddX, odd2;
	private String	tip;
	private float	odd;

	private int		po15, pu15, po25, pu25, po35, pu35, pby, pbn, p1X, pX2;
	private float	oo15, ou15, oo25, ou25, oo35, ou35, oby, obn, odd1X, oddX2;

	/** Final goals, absent until the game is played. */
	private Integer	homeGoals, awayGoals;
	private boolean	postponed;
	/**
	 * Package-private so GameState.updateGames can copy in the values of a LiveScore with the same
	 * id.
	 */
	Integer			homeLive, awayLive;
	/** A minute such as 67 while the game is in progress, or a word such as HT. */
	String			statusLive;

	private TipOdds	odds;

	public long getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	public String getCc() {
		return cc;
	}

	public String getCn() {
		return cn;
	}

	public String getHome() {
		return home;
	}

	public String getAway() {
		return away;
	}

	public int getP1() {
		return p1;
	}

	public int getPX() {
		return pX;
	}

	public int getP2() {
		return p2;
	}

	public float getOdd1() {
		return odd1;
	}

	public float getOddX() {
		return oddX;
	}

	public float getOdd2() {
		return odd2;
	}

	public String getTip() {
		return tip;
	}

	public float getOdd() {
		return odd;
	}

	public int getPo15() {
		return po15;
	}

	public int getPu15() {
		return pu15;
	}

	public int getPo25() {
		return po25;
	}

	public int getPu25() {
		return pu25;
	}

	public int getPo35() {
		return po35;
	}

	public int getPu35() {
		return pu35;
	}

	public int getPby() {
		return pby;
	}

	public int getPbn() {
		return pbn;
	}

	public int getP1X() {
		return p1X;
	}

	public int getPX2() {
		return pX2;
	}

	public float getOo15() {
		return oo15;
	}

	public float getOu15() {
		return ou15;
	}

	public float getOo25() {
		return oo25;
	}

	public float getOu25() {
		return ou25;
	}

	public float getOo35() {
		return oo35;
	}

	public float getOu35() {
		return ou35;
	}

	public float getOby() {
		return oby;
	}

	public float getObn() {
		return obn;
	}

	public float getOdd1X() {
		return odd1X;
	}

	public float getOddX2() {
		return oddX2;
	}

	public TipOdds getOdds() {
		return odds;
	}

	public boolean isPostponed() {
		return postponed;
	}

	public boolean hasTip() {
		// An empty tip counts as no tip, the same as null.
		return tip != null && !tip.isEmpty();
	}

	public boolean hasResult() {
		return homeGoals != null && awayGoals != null;
	}

	public String getHomeScore() {
		return homeGoals == null ? "" : homeGoals.toString();
	}

	public String getAwayScore() {
		return awayGoals == null ? "" : awayGoals.toString();
	}

	/** The 1X2 tip against the final score: the tip names the outcome, or holds it as in 1X. */
	public boolean isWin() {
		if (!hasTip() || !hasResult()) {
			return false;
		}
		// Example: 2-1 gives "1", so the tip "1" or "1X" wins; 1-1 gives "X", which both "1X" and
		// "X2" contain.
		String outcome = homeGoals > awayGoals ? "1" : homeGoals.equals(awayGoals) ? "X" : "2";
		return tip.contains(outcome);
	}

	public boolean isLoss() {
		// False without a tip or a result, so an unplayed game is neither a win nor a loss.
		return hasTip() && hasResult() && !isWin();
	}

	private int getGoals() {
		// Unboxes both goals, so this method and the over, both-teams and double-chance checks
		// below may only be called when hasResult is true.
		return homeGoals + awayGoals;
	}

	public boolean isOver15() {
		// Over 1.5 means at least two goals: 1-1 is over, and 1-0 is not.
		return getGoals() > 1;
	}

	public boolean isOver25() {
		return getGoals() > 2;
	}

	public boolean isOver35() {
		return getGoals() > 3;
	}

	public boolean isBtsYes() {
		return homeGoals > 0 && awayGoals > 0;
	}

	public boolean isDC1X() {
		return homeGoals >= awayGoals;
	}

	public boolean isDCX2() {
		return homeGoals <= awayGoals;
	}

	public boolean isTipOver15() {
		// Equal percentages tip the over side; the same tie rule gives yes and 1X in the checks
		// below.
		return po15 >= pu15;
	}

	public boolean isTipOver25() {
		return po25 >= pu25;
	}

	public boolean isTipOver35() {
		return po35 >= pu35;
	}

	public boolean isTipBtsYes() {
		return pby >= pbn;
	}

	public boolean isTip1X() {
		return p1X >= pX2;
	}

	public boolean hasLive() {
		return statusLive != null && !statusLive.isEmpty();
	}

	public boolean isInProgress() {
		// Only a bare minute or a minute with stoppage time, such as 67 or 45+2, counts as
		// running; a word such as HT does not.
		return hasLive() && statusLive.matches("\\d+(\\+\\d+)?");
	}

	public String getHomeLiveString() {
		return homeLive == null ? "" : homeLive.toString();
	}

	public String getAwayLiveString() {
		return awayLive == null ? "" : awayLive.toString();
	}

	public String getStatusLive() {
		return statusLive;
	}

	public int getStatusLiveLength() {
		// Gives 0 when there is no live status, so callers can use the length without a null
		// check.
		return hasLive() ? statusLive.length() : 0;
	}
}
