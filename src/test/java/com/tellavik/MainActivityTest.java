/*
 * Drives MainActivity end to end under Robolectric against a TipsServer that answers from
 * stubs/server/tips.json. Before each test the server starts on a free port, tellavik.server is
 * pointed at it and the GameMapper singleton is cleared, so no loaded days or state carry over;
 * after each test the server stops. The static helpers start the activity, wait for loads, open
 * menu dialogs and drawer screens, tap settings and read rows and loaded addresses, and the tests
 * chain them.
 */
package com.tellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sun.net.httpserver.HttpServer;
import com.tellavik.model.Game;
import com.tellavik.model.GameMapper;
import com.tellavik.ui.favorite.FavoriteActivity;
import com.tellavik.ui.settings.SettingsActivity;
import com.tellavik.ui.standing.StandingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.TipsServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Calendar;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private HttpServer	server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; writing the real one into tellavik.server
		// points every address the app builds at this server.
		server = TipsServer.start(Path.of("stubs/server/tips.json"), 0);
		System.setProperty("tellavik.server", "http://localhost:" + server.getAddress().getPort());
		newMapper();
	}

	/** Drops the loaded days and the state, as a new start of the app does. */
	static void newMapper() throws Exception {
		// Nulls the private static field instance by reflection; the shared preferences stay, so
		// tests can check what survives a new start.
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
		// The first idle runs work already posted. Then up to 200 rounds of 20 ms, about four
		// seconds, wait while the progress bar shows, because the answer comes from a real HTTP
		// server. On timeout it returns quietly and the caller's asserts fail.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 200 && progressBar.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static MainActivity start() throws InterruptedException {
		// setup() takes the activity through create, start, resume and visible, which sends the
		// first day's request.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		load(activity);
		return activity;
	}

	static ListView list(MainActivity activity) {
		return activity.findViewById(android.R.id.list);
	}

	static View row(MainActivity activity, int position) {
		ListView list = list(activity);
		return list.getAdapter().getView(position, null, list);
	}

	static int progress(MainActivity activity) {
		return activity.findViewById(R.id.progress_bar).getVisibility();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String text(MainActivity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Taps the view and waits for what it loads. */
	static void tap(MainActivity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		load(activity);
	}

	/** Picks the menu item and gives the dialog it opens. */
	static AlertDialog dialog(MainActivity activity, int menuId) {
		activity.onOptionsItemSelected(new RoboMenuItem(menuId));
		// A dialog fragment is shown through a transaction run on the main looper, so the looper
		// is idled before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Opens the drawer's screen and gives the intent that started it. */
	static Intent open(MainActivity activity, int navId) {
		activity.onNavigationItemSelected(new RoboMenuItem(navId));
		// Drawer screens are started for a result; each recorded intent is handed out once, and a
		// screen not started that way fails here on a null.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Taps the boxes of the settings' keys, then returns to the main screen. */
	static void settings(MainActivity activity, String... keys) throws InterruptedException {
		Intent intent = open(activity, R.id.nav_settings);
		// Robolectric only records the start, so the settings screen is built here from the
		// captured intent.
		ListView settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get().getListView();
		for (String key : keys) {
			for (int i = 0; i < settings.getCount(); i++) {
				// Keys are matched with the com.tellavik. prefix, so OddsFormat2 taps
				// com.tellavik.OddsFormat2; a key not in the list is silently skipped.
				if (("com.tellavik." + key).equals(((Preference) settings.getItemAtPosition(i)).getKey())) {
					shadowOf(settings).performItemClick(i);
				}
			}
		}
		// Returning with RESULT_CANCELED is enough: the tests below find the list reloaded with
		// the changed settings.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		load(activity);
	}

	/** The address that the latest web dialog loaded. */
	static String page() {
		shadowOf(Looper.getMainLooper()).idle();
		// The WebView is taken as the last child of the dialog's layout, while kind() takes the
		// Spinner from the first.
		ViewGroup layout = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return shadowOf((WebView) layout.getChildAt(layout.getChildCount() - 1)).getLastLoadedUrl();
	}

	static void choose(MainActivity activity, int menuId, int position) {
		// Clicking the item runs the dialog's choice listener, which applies the chosen position.
		shadowOf(dialog(activity, menuId)).clickOnItem(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTodaysGames() throws Exception {
		MainActivity activity = start();
		String dateLabel = text(activity, R.id.selected_date);
		// The label ends, after a line break, with today's weekday name in the default locale.
		assertTrue(dateLabel, dateLabel.endsWith("\n" + new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date())));

		// The stub answers 7 games today, 3 tomorrow and 4 yesterday, the counts the other tests
		// rely on.
		assertEquals(7, list(activity).getCount());
		View row = row(activity, 0);
		assertEquals("13:30", text(row, R.id.game_hour));
		assertEquals("Chelsea", text(row, R.id.game_home_team));
		assertEquals("58", text(row, R.id.game_p1));
		assertEquals("1.64", text(row, R.id.game_o1));
		assertEquals("1", text(row, R.id.game_tip));
	}

	@Test
	public void arrowsLoadDaysAndCachedDaysNeedNoRequest() throws Exception {
		MainActivity activity = start();
		String today = text(activity, R.id.selected_date);

		tap(activity, R.id.btn_next_day);
		assertEquals(3, list(activity).getCount());
		assertEquals("Liverpool", text(row(activity, 2), R.id.game_home_team));

		// with the server gone, the loaded days still show
		server.stop(0);
		// No request is made: the progress bar stays GONE and the cached 7 games come back at
		// once.
		activity.findViewById(R.id.btn_prev_day).performClick();
		assertEquals(View.GONE, progress(activity));
		assertEquals(7, list(activity).getCount());

		activity.findViewById(R.id.btn_next_day).performClick();
		View date = activity.findViewById(R.id.selected_date);
		// Two taps on the date label after moving ahead must end on today again, served from the
		// cache.
		date.performClick();
		date.performClick();
		// findViewById on the label itself returns the label, because a view matches its own id.
		assertEquals(today, text(date, R.id.selected_date));
		assertEquals(7, list(activity).getCount());
	}

	@Test
	public void calendarOpensOnTheSelectedDayAndLoadsThePickedOne() throws Exception {
		MainActivity activity = start();
		tap(activity, R.id.btn_next_day);

		activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_calendar));
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// The picker must open on the selected day, tomorrow; only the day of the month is
		// compared.
		assertEquals(day.get(Calendar.DAY_OF_MONTH), dialog.getDatePicker().getDayOfMonth());

		// Tomorrow minus two is yesterday, the stub's day of 4 games.
		day.add(Calendar.DAY_OF_MONTH, -2);
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		load(activity);
		assertEquals(4, list(activity).getCount());
		assertEquals("Arsenal", text(row(activity, 0), R.id.game_home_team));
	}

	@Test
	public void refreshFetchesTheDayAgain() throws Exception {
		MainActivity activity = start();
		activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_refresh));
		// The progress bar shows at once, before the looper runs the request.
		assertEquals(View.VISIBLE, progress(activity));
		load(activity);
		assertEquals(7, list(activity).getCount());
	}

	@Test
	public void answerThatIsNoGameListShowsTheErrorAndTryAgainReloads() throws Exception {
		String address = System.getProperty("tellavik.server");
		// With /page appended, the tips request gets an answer that is no game list, so an error
		// dialog shows. The address is restored before the positive button retries, which works
		// because every request reads the property anew.
		System.setProperty("tellavik.server", address + "/page");
		MainActivity activity = start();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		System.setProperty("tellavik.server", address);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		load(activity);
		assertEquals(7, list(activity).getCount());
	}

	@Test
	public void serverDownThenCancelShowsTheDayBeforeAndTheRedMessage() throws Exception {
		MainActivity activity = start();
		String today = text(activity, R.id.selected_date);
		server.stop(0);

		tap(activity, R.id.btn_next_day);
		// The negative button gives up on the failed day: the date returns to today, yet the list
		// is empty and the connection error shows in red.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(today, text(activity, R.id.selected_date));
		TextView message = activity.findViewById(R.id.no_games_message);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(activity.getString(R.string.connection_error_message), message.getText().toString());
		assertEquals(Color.RED, message.getCurrentTextColor());
		assertEquals(0, list(activity).getCount());
	}

	@Test
	public void liveScoresUpdateTheListAndBlinkOnlyInProgress() throws Exception {
		MainActivity activity = start();
		int port = server.getAddress().getPort();
		server.stop(0);
		Path data = Files.createTempFile("tips", ".json");
		// The live game's score 1-1 with status 67 becomes 2-1 with status 71. The server restarts
		// on the same port, so the running app's polls get the new data.
		Files.writeString(data, Files.readString(Path.of("stubs/server/tips.json")).replace("\"homeLive\":1,\"awayLive\":1,\"statusLive\":\"67\"", "\"homeLive\":2,\"awayLive\":1,\"statusLive\":\"71\""));
		server = TipsServer.start(data, port);

		// the first poll comes a second after the start
		for (int i = 0; i < 250 && !text(row(activity, 2), R.id.game_status_live_text).equals("71"); i++) {
			// Up to 250 rounds of 20 ms, about five seconds, wait for row 2 to show the new
			// status.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View live = row(activity, 2);
		assertEquals("71", text(live, R.id.game_status_live_text));
		assertEquals("2", text(live, R.id.game_home_live));
		// The blink shows for the game in progress but stays GONE for row 3, whose status is HT.
		assertEquals(View.VISIBLE, live.findViewById(R.id.game_status_left_blink).getVisibility());
		View halfTime = row(activity, 3);
		assertEquals("HT", text(halfTime, R.id.game_status_live_text));
		assertEquals(View.GONE, halfTime.findViewById(R.id.game_status_left_blink).getVisibility());
	}

	@Test
	public void onlyALongPauseFetchesTheDayAgain() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		load(activity);

		controller.pause();
		// idleFor moves the looper's clock: a 10 minute pause keeps the loaded day, while 31
		// minutes starts a new request, so the limit lies between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		controller.resume();
		assertEquals(View.GONE, progress(activity));

		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		controller.resume();
		assertEquals(View.VISIBLE, progress(activity));
		load(activity);
		assertEquals(7, list(activity).getCount());
	}

	@Test
	public void backClosesTheDrawerFirst() throws Exception {
		MainActivity activity = start();
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		// Opening without animation makes the drawer open at once, so the first back has something
		// to close.
		drawer.openDrawer(GravityCompat.START, false);

		activity.onBackPressed();
		// Robolectric draws nothing, so the test runs the closing animation's frames
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			drawer.computeScroll();
		}
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertFalse(activity.isFinishing());

		// With the drawer closed, the second back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void viewDialogShowsAMarketWithItsTipsAndTheStandardViewAgain() throws Exception {
		MainActivity activity = start();
		tap(activity, R.id.btn_prev_day);
		// On yesterday's played games the view dialog starts with position 0, the standard view,
		// checked.
		assertEquals(0, dialog(activity, R.id.menu_view).getListView().getCheckedItemPosition());

		// Position 2 switches rows to the game2_ layout with a market's columns and tip; on a
		// played day the tip is coloured game_win or game_loss by its result.
		choose(activity, R.id.menu_view, 2);
		View played = row(activity, 0);
		assertEquals("58", text(played, R.id.game2_p1));
		assertEquals("42", text(played, R.id.game2_p2));
		assertEquals("2.26", text(played, R.id.game2_o2));
		assertEquals("Over", text(played, R.id.game2_tip));
		assertEquals("1.64", text(played, R.id.game2_odd));
		int loss = activity.getColor(R.color.game_loss);
		assertEquals(loss, ((TextView) played.findViewById(R.id.game2_tip)).getCurrentTextColor());
		View draw = row(activity, 1);
		assertEquals("Under", text(draw, R.id.game2_tip));
		int win = activity.getColor(R.color.game_win);
		assertEquals(win, ((TextView) draw.findViewById(R.id.game2_tip)).getCurrentTextColor());

		assertEquals(2, dialog(activity, R.id.menu_view).getListView().getCheckedItemPosition());
		// The dialog remembers position 2, and position 0 brings back the standard rows, their
		// tips still coloured by result.
		choose(activity, R.id.menu_view, 0);
		assertEquals(win, ((TextView) row(activity, 0).findViewById(R.id.game_tip)).getCurrentTextColor());
		assertEquals(loss, ((TextView) row(activity, 3).findViewById(R.id.game_tip)).getCurrentTextColor());
	}

	@Test
	public void sortDialogSortsByAColumnAndTheSameChoiceFlipsIt() throws Exception {
		MainActivity activity = start();
		AlertDialog sort = dialog(activity, R.id.menu_sort);
		// The item of the current sort carries ▲. Choosing the first column's item sorts it
		// ascending with 44 first, moves the arrow to that header and leaves the hour header bare.
		assertEquals("Start hour ▲", sort.getListView().getAdapter().getItem(0));
		assertEquals(0, sort.getListView().getCheckedItemPosition());

		choose(activity, R.id.menu_sort, 2);
		assertEquals("44", text(row(activity, 0), R.id.game_p1));
		assertEquals("1 ▲", text(activity, R.id.header_p1));
		assertEquals("Time", text(activity, R.id.header_hour));

		// The same item again flips to descending, so 71 leads and the arrow turns to ▼.
		choose(activity, R.id.menu_sort, 2);
		assertEquals("71", text(row(activity, 0), R.id.game_p1));
		assertEquals("1 ▼", text(activity, R.id.header_p1));
	}

	@Test
	public void marketNamesItsColumnsAndKeepsOnlyASortItHas() throws Exception {
		MainActivity activity = start();
		choose(activity, R.id.menu_sort, 1);
		// View 4 renames the first column BTS yes and keeps the league sort chosen before it.
		choose(activity, R.id.menu_view, 4);
		assertEquals("BTS yes", text(activity, R.id.header2_p1));
		assertTrue(text(activity, R.id.header2_league).endsWith(" ▲"));
		assertEquals("Bundesliga", text(row(activity, 0), R.id.game2_league));

		choose(activity, R.id.menu_sort, 2);
		assertEquals("44", text(row(activity, 0), R.id.game2_p1));
		// Sorted by the first column and then moved to view 5, the list falls back to the hour
		// sort, and the sort items follow that market's names, e.g. X2 at position 3.
		choose(activity, R.id.menu_view, 5);
		assertEquals("1X", text(activity, R.id.header2_p1));
		assertTrue(text(activity, R.id.header2_hour).endsWith(" ▲"));
		assertEquals("X2", dialog(activity, R.id.menu_sort).getListView().getAdapter().getItem(3));
	}

	@Test
	public void viewAndSortAreEnabledOnlyWhileGamesShow() throws Exception {
		MainActivity activity = start();
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		assertTrue(menu.findItem(R.id.menu_view).isEnabled());

		tap(activity, R.id.btn_next_day);
		tap(activity, R.id.btn_next_day);
		// Two days ahead the stub has no games, so view and sort are disabled.
		assertFalse(menu.findItem(R.id.menu_view).isEnabled());
		assertFalse(menu.findItem(R.id.menu_sort).isEnabled());
	}

	@Test
	public void favoritesScreenSavesTheCheckedCountriesForTheListAndTheNextStart() throws Exception {
		MainActivity activity = start();
		Intent intent = open(activity, R.id.nav_favorite);
		ListView countries = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get().getListView();
		// The favorites screen lists 5 entries. The last, Other, has a second line and no flag of
		// its own, so it gets flag_default.
		assertEquals(5, countries.getCount());
		assertEquals("United Kingdom", countries.getItemAtPosition(2));
		assertEquals("Other\nInternational and other competitions", countries.getItemAtPosition(4));
		assertEquals(R.drawable.flag_gb, flag(countries, 2));
		assertEquals(R.drawable.flag_default, flag(countries, 4));
		// Checking United Kingdom and Other, then returning, leaves 3 of today's 7 games.
		shadowOf(countries).performItemClick(2);
		shadowOf(countries).performItemClick(4);

		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		load(activity);
		assertEquals(3, list(activity).getCount());
		assertEquals("Ajax", text(row(activity, 1), R.id.game_home_team));

		// After a new mapper the saved filter still gives 3 games, and a favorites screen built
		// without an intent shows position 2 checked.
		newMapper();
		assertEquals(3, list(start()).getCount());
		countries = Robolectric.buildActivity(FavoriteActivity.class).setup().get().getListView();
		assertTrue(countries.isItemChecked(2));
		assertFalse(countries.isItemChecked(3));
	}

	private static int flag(ListView countries, int position) {
		TextView row = (TextView) countries.getAdapter().getView(position, null, countries);
		// Index 0 of getCompoundDrawables is the left drawable; the shadow tells which resource it
		// was made from.
		return shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void favoritesMenuSwitchesToAllAndTheNoGamesMessageOffersAll() throws Exception {
		// A saved filter es shows 2 games, and the menu item then offers to show all.
		preferences().edit().putString("com.tellavik.Favorite.Filter", "es").commit();
		MainActivity activity = start();
		MenuItem favorites = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_favorite);
		assertEquals(2, list(activity).getCount());
		assertEquals(activity.getString(R.string.menu_favorite_show_all), favorites.getTitle());

		activity.onOptionsItemSelected(favorites);
		// Selecting the item shows all 7 games and swaps its title back.
		assertEquals(7, list(activity).getCount());
		assertEquals(activity.getString(R.string.menu_favorite_show), favorites.getTitle());

		tap(activity, R.id.btn_next_day);
		assertEquals(0, list(activity).getCount());
		// Tomorrow has no es game: the empty list offers all games by tap and the favorites item
		// is disabled. Tapping shows the 3 games and hides the message.
		assertEquals(activity.getString(R.string.favorite_show_all_games_tap), text(activity, R.id.no_games_message));
		assertFalse(favorites.isEnabled());
		tap(activity, R.id.no_games_message);
		assertEquals(3, list(activity).getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.no_games_message).getVisibility());
	}

	@Test
	public void autoShowAllShowsAllGamesWithAToastWhenNoFavoritePlays() throws Exception {
		// With AutoShowAll set, a day without a favorite game shows all its games at once and says
		// so in a toast.
		preferences().edit().putString("com.tellavik.Favorite.Filter", "es").putBoolean("com.tellavik.AutoShowAll", true).commit();
		MainActivity activity = start();
		tap(activity, R.id.btn_next_day);
		assertEquals(3, list(activity).getCount());
		assertEquals(activity.getString(R.string.favorite_show_all_games_auto), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOddsFormatUnchecksTheOthersAndReloadsWithTheServersTextOdds() throws Exception {
		MainActivity activity = start();
		settings(activity, "OddsFormat2");
		// The odds formats act as one choice: checking OddsFormat2 clears OddsFormat1. The odds
		// are then the server's text, 16/25 for 1.64, and under OddsFormat3 -156, as 100 / 0.64 is
		// 156.25.
		assertFalse(preferences().getBoolean("com.tellavik.OddsFormat1", true));
		assertEquals("16/25", text(row(activity, 0), R.id.game_o1));

		settings(activity, "OddsFormat3");
		assertEquals("-156", text(row(activity, 0), R.id.game_o1));
	}

	@Test
	public void aRowRecycledForAGameWithoutTextOddsShowsItsOddsAtTheNormalSize() throws Exception {
		MainActivity activity = start();
		settings(activity, "OddsFormat2");
		recycleForAGameWithoutTextOdds(activity, R.id.game_o1);
		choose(activity, R.id.menu_view, 2);
		recycleForAGameWithoutTextOdds(activity, R.id.game2_o1);
	}

	/** Binds the second game, its text odds dropped, on the first game's row and compares its odds with a new row's. */
	static void recycleForAGameWithoutTextOdds(MainActivity activity, int id) throws Exception {
		ListView list = list(activity);
		View recycled = list.getAdapter().getView(0, null, list);
		// The private field odds is nulled on the second game before either row binds it.
		Field odds = Game.class.getDeclaredField("odds");
		odds.setAccessible(true);
		odds.set(list.getAdapter().getItem(1), null);
		TextView normal = row(activity, 1).findViewById(id);
		// The first row's view, which showed text odds, is rebound to the second game and must
		// match a fresh row in both text and size.
		TextView rebound = list.getAdapter().getView(1, recycled, list).findViewById(id);
		assertEquals(normal.getText().toString(), rebound.getText().toString());
		assertEquals(normal.getTextSize(), rebound.getTextSize(), 0);
	}

	@Test
	public void hideWithoutTipsDropsTheirGames() throws Exception {
		MainActivity activity = start();
		settings(activity, "HideWithoutTips");
		// One of today's 7 games has no tip, so 6 remain.
		assertEquals(6, list(activity).getCount());
	}

	@Test
	public void aNewDefaultSortSortsTheList() throws Exception {
		MainActivity activity = start();
		settings(activity, "SortOrderHourCountry2");
		// SortOrderHourCountry2 changes which game leads the list.
		assertEquals("Bayern Munich", text(row(activity, 0), R.id.game_home_team));
	}

	@Test
	public void keepViewKeepsTheViewButNotTheSortOnTheNextDay() throws Exception {
		MainActivity activity = start();
		settings(activity, "KeepView");
		choose(activity, R.id.menu_view, 2);
		choose(activity, R.id.menu_sort, 1);
		tap(activity, R.id.btn_next_day);
		// Reading through a game2_ id proves the view carried over to the next day; the second row
		// shows the sort chosen the day before was not kept.
		assertEquals("Inter", text(row(activity, 1), R.id.game2_home_team));
	}

	@Test
	public void aRowOpensItsTipDetailsInTheViewAndClosingRestartsLiveScores() throws Exception {
		MainActivity activity = start();
		settings(activity, "MatchDetailsView2");
		shadowOf(list(activity)).performItemClick(0);
		// MatchDetailsView2 opens the first game's details in a web dialog whose address carries
		// id 201, view 2, the decimal odds format and the language en.
		assertTrue(page(), page().endsWith("/details?id=201&view=2&odds=decimal&lang=en"));

		Field timer = MainActivity.class.getDeclaredField("backgroundTimer");
		timer.setAccessible(true);
		Object polling = timer.get(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button closes the dialog, after which the private backgroundTimer holds a
		// new object, the restarted live polling.
		assertNotSame(polling, timer.get(activity));
	}

	@Test
	public void drawerPagesOpenInWebDialogsAndFactsCarryTheirTitle() throws Exception {
		MainActivity activity = start();
		activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_facts));
		// Without a filter the facts address has no countries parameter; privacy and help take no
		// parameters at all.
		assertTrue(page(), page().endsWith("/facts?odds=decimal"));
		assertEquals(activity.getString(R.string.nav_facts), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_privacy_policy));
		assertTrue(page(), page().endsWith("/privacy"));
		activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_help));
		assertTrue(page(), page().endsWith("/help"));
	}

	@Test
	public void formAndStatReloadTheirPageForTheChosenKind() throws Exception {
		MainActivity activity = start();
		activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_form));
		// Form opens with type overall and all=true; picking kind 1 reloads with type=home.
		assertTrue(page(), page().endsWith("/form?odds=decimal&type=overall&all=true"));
		kind(1);
		assertTrue(page(), page().endsWith("/form?odds=decimal&type=home&all=true"));

		activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_stat));
		// Stat's kind 2 reloads with type=both_teams_to_score, the lower-cased enum name, and
		// all=false, under the Stat title.
		kind(2);
		assertEquals(activity.getString(R.string.nav_stat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(page(), page().endsWith("/stat?odds=decimal&type=both_teams_to_score&all=false"));
	}

	/** Picks the kind in the latest web dialog's list. */
	private static void kind(int position) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup layout = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((Spinner) layout.getChildAt(0)).setSelection(position);
		// The Spinner's listener runs on the looper, so idling lets the page reload before page()
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void standingsShowTheFavoritesCountriesWhenAFilterIsSet() throws Exception {
		// Without a filter the countries parameter is left out; with es,gb it is sent as es%2Cgb.
		// newMapper makes the next start read the changed preference.
		assertTrue(standing().endsWith("/standing?odds=decimal"));
		preferences().edit().putString("com.tellavik.Favorite.Filter", "es,gb").commit();
		newMapper();
		assertTrue(standing().endsWith("/standing?odds=decimal&countries=es%2Cgb"));
	}

	private static String standing() throws InterruptedException {
		Intent intent = open(start(), R.id.nav_standing);
		StandingActivity standing = Robolectric.buildActivity(StandingActivity.class, intent).setup().get();
		// The standings screen's WebView is the first child of its content view.
		return shadowOf((WebView) ((ViewGroup) standing.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void linksOpenTheSiteThePartnerAndTheStoreElseItsWebListing() throws Exception {
		MainActivity activity = start();
		// The site address is compared without host and port, which change with each run.
		assertEquals("/site?lang=en", link(activity, R.id.nav_visit_site).replaceFirst("^http://localhost:\\d+", ""));
		assertEquals("https://tips-partner.example", link(activity, R.id.nav_visit_tipsomatic));
		// Rate us opens the market: address by default. Once activity checks are on and only the
		// store's web listing resolves, that listing opens instead.
		assertEquals("market://details?id=com.tellavik", link(activity, R.id.nav_rate_us));

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.tellavik"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		assertEquals(web.getDataString(), link(activity, R.id.nav_rate_us));
	}

	private static String link(MainActivity activity, int navId) {
		activity.onNavigationItemSelected(new RoboMenuItem(navId));
		// These links are plain starts, not starts for a result, and each must be ACTION_VIEW.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}
}
