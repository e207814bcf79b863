/*
 * Text odds that mirror Game's float odds field by field, each returned as stored. The object is
 * filled from outside, and nothing here derives or checks a value.
 */
package com.tellavik.model;

/**
 * The odds of a game as text in a non-default odds format (fractional like 6/5, american like
 * +120), as the tips server writes them.
 */
public class TipOdds {

	private String	odd1, oddX, odd2, odd;
	private String	oo15, ou15, oo25, ou25, oo35, ou35;
	private String	oby, obn, odd1X, oddX2;

	public String getOdd1() {
		return odd1;
	}

	public String getOddX() {
		return oddX;
	}

	public String getOdd2() {
		return odd2;
	}

	public String getOdd() {
		return odd;
	}

	public String getOo15() {
		return oo15;
	}

	public String getOu15() {
		return ou15;
	}

	public String getOo25() {
		return oo25;
	}

	public String getOu25() {
		return ou25;
	}

	public String getOo35() {
		return oo35;
	}

	public String getOu35() {
		return ou35;
	}

	public String getOby() {
		return oby;
	}

	public String getObn() {
		return obn;
	}

	public String getOdd1X() {
		return odd1X;
	}

	public String getOddX2() {
		return oddX2;
	}
}
