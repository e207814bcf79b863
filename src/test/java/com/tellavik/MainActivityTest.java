package com.tellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tellavik.model.GameMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TipsServer;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private HttpServer	server;

	@Before
	public void startServer() throws Exception {
		server = TipsServer.start(Path.of("stubs/server/tips.json"), 0);
		System.setProperty("tellavik.server", "http://localhost:" + server.getAddress().getPort());
		Field instance = GameMapper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Runs the main looper until the day's request is answered. */
	static void load(MainActivity activity) throws InterruptedException {
		View progressBar = activity.findViewById(R.id.progress_bar);
		for (int i = 0; i < 200 && progressBar.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsTodaysGames() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		load(activity);

		String dateLabel = text(activity.getWindow().getDecorView(), R.id.selected_date);
		assertTrue(dateLabel, dateLabel.endsWith("\n" + new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date())));

		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(7, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("13:30", text(row, R.id.game_hour));
		assertEquals("Chelsea", text(row, R.id.game_home_team));
		assertEquals("58", text(row, R.id.game_p1));
		assertEquals("1.64", text(row, R.id.game_o1));
		assertEquals("1", text(row, R.id.game_tip));
	}
}
