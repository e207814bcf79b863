/*
 * Tests what Game derives from a game's data: whether its tip won or lost once it has been played,
 * the markets decided by the final goals, the market tips taken from paired probabilities, and its
 * live state. Each game is one JSON object parsed through GameStateTest.games.
 */
package com.tellavik.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameTest {

	private static Game game(String json) {
		return GameStateTest.games("[" + json + "]").get(0);
	}

	@Test
	public void tipIsWonWhenItHoldsTheOutcomeAndJudgedOnlyOncePlayed() {
		assertTrue(game("{tip:'1',homeGoals:2,awayGoals:0}").isWin());
		// A tip wins when it contains the outcome: X2 covers a 1-1 draw.
		assertTrue(game("{tip:'X2',homeGoals:1,awayGoals:1}").isWin());
		assertTrue(game("{tip:'2',homeGoals:1,awayGoals:1}").isLoss());
		Game unplayed = game("{tip:'X'}");
		// Without goals the game is unplayed, so the tip is neither a win nor a loss, and a game
		// without a tip is never judged.
		assertFalse(unplayed.isWin() || unplayed.isLoss());
		Game withoutTip = game("{homeGoals:0,awayGoals:0}");
		assertFalse(withoutTip.isWin() || withoutTip.isLoss());
	}

	@Test
	public void marketsAreDecidedByTheFinalGoals() {
		Game threeGoals = game("{homeGoals:2,awayGoals:1}");
		// A 2-1 result has three goals, so it is over 1.5 and 2.5 but not 3.5. Both teams scored,
		// and the home side did not lose, so 1X holds and X2 does not.
		assertTrue(threeGoals.isOver15() && threeGoals.isOver25() && threeGoals.isBtsYes() && threeGoals.isDC1X());
		assertFalse(threeGoals.isOver35() || threeGoals.isDCX2());
		Game draw = game("{homeGoals:1,awayGoals:1}");
		assertTrue(draw.isOver15() && draw.isDC1X() && draw.isDCX2());
		assertFalse(draw.isOver25() || game("{homeGoals:0,awayGoals:3}").isBtsYes());
	}

	@Test
	public void marketTipIsTheFirstSideOnATie() {
		// A 50/50 tie goes to the first side (over, yes). 49 against 51 goes to under, and 40
		// against 60 goes to X2.
		Game tips = game("{po15:50,pu15:50,po25:49,pu25:51,po35:30,pu35:70,pby:50,pbn:50,p1X:40,pX2:60}");
		assertTrue(tips.isTipOver15() && tips.isTipBtsYes());
		assertFalse(tips.isTipOver25() || tips.isTipOver35() || tips.isTip1X());
	}

	@Test
	public void onlyAMinuteIsInProgress() {
		// A minute with added time, such as 45+2, is in progress, but FT is not. A game without
		// statusLive has no live data.
		assertTrue(game("{statusLive:'45+2'}").isInProgress());
		assertFalse(game("{statusLive:'FT'}").isInProgress());
		assertFalse(game("{}").hasLive());
	}
}
