/*
 * Starts a TipsServer on the port taken from tellavik.server, opens MainActivity under Robolectric
 * and waits for the day with MainActivityTest.load. It then prints the date label and one line of
 * visible texts per game row. The server stops in finally even when a step throws.
 */
package com.tellavik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TipsServer;

import java.nio.file.Path;

/**
 * The README's start: runs the tips server stand-in on the port of tellavik.server (8080 by
 * default), starts MainActivity under Robolectric and prints what the screen shows. Not part of
 * the test run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		String address = System.getProperty("tellavik.server", "http://localhost:8080");
		HttpServer server = TipsServer.start(Path.of("stubs/server/tips.json"), Integer.parseInt(address.replaceAll(".*:", "")));
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			MainActivityTest.load(activity);
			System.out.println(((TextView) activity.findViewById(R.id.selected_date)).getText());
			ListView list = activity.findViewById(android.R.id.list);
			// Each row is inflated fresh and its texts are joined with two spaces, then trimmed.
			for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
				StringBuilder line = new StringBuilder();
				print(list.getAdapter().getView(i, null, list), line);
				System.out.println(line.toString().trim());
			}
		} finally {
			server.stop(0);
		}
	}

	/** The row's shown texts in the order of its layout. */
	private static void print(View view, StringBuilder line) {
		// Empty texts are skipped, and a group that is not VISIBLE is skipped with all its
		// children.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(((TextView) view).getText()).append("  ");
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), line);
			}
		}
	}
}
