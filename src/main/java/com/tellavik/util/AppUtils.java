/*
 * Builds the addresses of the tips server's pages. Each public method names a page and hands name,
 * value pairs to getUrl. getUrl reads tellavik.server on every call, so a changed property takes
 * effect on the next address, and it falls back to DEFAULT_SERVER when the property is unset.
 */
package com.tellavik.util;

import android.content.Context;

import com.tellavik.R;
import com.tellavik.model.FormType;
import com.tellavik.model.StatType;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The addresses of the tips server: the tips and live scores, and the web pages. The server is
 * read from the system property tellavik.server.
 */
public class AppUtils {

	public static final String	DEFAULT_SERVER	= "http://localhost:8080";

	/** The server's address of the page, with the named parameters that are not null. */
	private static String getUrl(String page, Object... parameters) {
		StringBuilder url = new StringBuilder(System.getProperty("tellavik.server", DEFAULT_SERVER)).append('/').append(page);
		// The separator becomes '&' only after a value is written, so skipped nulls leave no stray
		// '&': ("facts", "countries", null, "odds", "decimal") gives /facts?odds=decimal.
		char separator = '?';
		// Parameters must come as name, value pairs; an odd count throws on the missing last
		// value.
		for (int i = 0; i < parameters.length; i += 2) {
			Object value = parameters[i + 1];
			if (value != null) {
				// Enum constants go out as their lower-cased names, so BOTH_TEAMS_TO_SCORE becomes
				// both_teams_to_score; numbers and booleans use toString, giving view=2 or
				// all=true.
				String text = value instanceof Enum ? ((Enum<?>) value).name().toLowerCase(Locale.ROOT) : value.toString();
				// Only the value is URL-encoded, not the name, so a comma list es,gb is sent as
				// es%2Cgb.
				url.append(separator).append(parameters[i]).append('=').append(URLEncoder.encode(text, StandardCharsets.UTF_8));
				separator = '&';
			}
		}
		return url.toString();
	}

	public static String getTipsUrl(Date date, String oddsFormat) {
		return getUrl("tips", "date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(date), "odds", oddsFormat);
	}

	public static String getLiveUrl(int dayOffset) {
		return getUrl("live", "day", dayOffset);
	}

	public static String getTipDetailsUrl(long id, int viewVersion, String oddsFormat, Context context) {
		return getUrl("details", "id", id, "view", viewVersion, "odds", oddsFormat, "lang", context.getString(R.string.lang_code));
	}

	public static String getFactsUrl(String countries, String oddsFormat) {
		return getUrl("facts", "countries", countries, "odds", oddsFormat);
	}

	public static String getFormUrl(String countries, String oddsFormat, FormType formType, boolean all) {
		return getUrl("form", "countries", countries, "odds", oddsFormat, "type", formType, "all", all);
	}

	public static String getStatUrl(String oddsFormat, StatType statType, boolean all) {
		return getUrl("stat", "odds", oddsFormat, "type", statType, "all", all);
	}

	public static String getStandingBaseUrl(String oddsFormat) {
		return getUrl("standing", "odds", oddsFormat);
	}

	public static String getStandingUrl(String oddsFormat, String countries) {
		return getUrl("standing", "odds", oddsFormat, "countries", countries);
	}

	public static String getSiteUrl(String language) {
		return getUrl("site", "lang", language);
	}

	public static String getPrivacyPolicyUrl() {
		return getUrl("privacy");
	}

	public static String getHelpUrl() {
		return getUrl("help");
	}
}
