/*
 * Form page kinds, indexed by spinner position; OVERALL is the default.
 */
package com.tellavik.model;

/**
 * The kinds of the form page; the order is that of form_array.
 */
public enum FormType {
	OVERALL, HOME, AWAY;

	public static FormType getDefault() {
		return OVERALL;
	}
}
