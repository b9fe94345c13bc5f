/*
 * Drives DailyBibleVerseMainActivity under Robolectric, with a local verse server started on port
 * 80 before each test and stopped after. Most tests go through launch, which advances simulated
 * main-looper time so the opening doors and dialog are gone. Tests that need the fetched verse
 * then poll the activity's private verseReady flag with waitFor, which also idles the looper so
 * results posted to it are delivered. The shared preferences file "myPrefs" holds the reminder,
 * mute and rating state that the assertions read.
 */
package com.evberio.dailybibleverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.VerseServer;

/** Jobs 1 to 6, from the launcher, against the verse server in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The toast must match character for character, including the newline and the space that
	 * follows it.
	 */
	private static final String OFFLINE = "You need Internet connection to view Verse.\n Kindly switch on your Internet";
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets a fresh server; the server-down test stops it and starts a new one, and
		// stopServer stops whichever instance the field then holds.
		server = VerseServer.start(80);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 400 times with 50 ms sleeps, about 20 seconds of real time, idling the main
		// looper each round; if the condition never holds, the final assert fails with "timed
		// out".
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static boolean verseReady(DailyBibleVerseMainActivity activity) {
		try {
			// The private field is read by reflection, so renaming or removing verseReady in the
			// activity fails here at run time with an AssertionError, not at compile time.
			Field f = DailyBibleVerseMainActivity.class.getDeclaredField("verseReady");
			f.setAccessible(true);
			return (Boolean) f.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the launcher and lets the doors open. */
	private DailyBibleVerseMainActivity launch() {
		DailyBibleVerseMainActivity activity = Robolectric.setupActivity(DailyBibleVerseMainActivity.class);
		// Looper time is simulated, so this returns at once; seven seconds is the span the first
		// test shows takes content from two children to one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		return activity;
	}

	/**
	 * Other test classes in this package reuse this to read the same preferences the app writes.
	 */
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	}

	@Test
	public void launchOpensTheDoorsAndStartsTheMusic() throws Exception {
		DailyBibleVerseMainActivity activity = Robolectric.setupActivity(DailyBibleVerseMainActivity.class);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Before any idling, content holds the main layout plus the door overlay, and a dialog is
		// showing.
		assertEquals(2, content.getChildCount());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(1, content.getChildCount());
		assertNull(activity.findViewById(R.id.door1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// getNextStartedService consumes the recorded start, so later calls see only newer starts.
		assertEquals(Mp3PlayerService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(R.drawable.unmute, shadowOf(((ImageView) activity.findViewById(R.id.mute))
				.getDrawable()).getCreatedFromResId());
		// A first launch stores these defaults: reminder at 09:00, reminder enabled, count 1, and
		// an alarm scheduled.
		assertEquals("09:00", prefs(activity).getString("time", null));
		assertTrue(prefs(activity).getBoolean("enable/disable", false));
		assertEquals(1, prefs(activity).getInt("reminder.count", 0));
		assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm());
		waitFor(() -> verseReady(activity));
	}

	@Test
	public void leavingDuringTheDoorAnimationLeavesTheMusicOff() {
		ActivityController<DailyBibleVerseMainActivity> controller =
				Robolectric.buildActivity(DailyBibleVerseMainActivity.class).setup();
		// Leaving after one simulated second, before the doors finish, must keep the music off
		// even once the remaining time has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertNull(shadowOf(controller.get()).getNextStartedService());
	}

	@Test
	public void preferencesOpenWhenTheAppTargetsNougatOrLater() {
		// The change is made on the shared application info before launch; the test then checks
		// that the music still starts and that saving a reminder time still works.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		DailyBibleVerseMainActivity activity = launch();
		assertNotNull(shadowOf(activity).getNextStartedService());
		Robolectric.setupActivity(SettingsMenuActivity.class).findViewById(R.id.button_time).performClick();
		assertEquals("Reminder time saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void muteIconFlipsTheSettingAndRestartsTheMusic() {
		DailyBibleVerseMainActivity activity = launch();
		// This discards the start recorded at launch, so the asserts below see only starts caused
		// by the taps.
		shadowOf(activity).getNextStartedService();
		ImageView mute = activity.findViewById(R.id.mute);

		mute.performClick();
		assertTrue(prefs(activity).getBoolean("mute/unmute", false));
		// Each tap flips "mute/unmute", swaps the icon and starts the service again; a second tap
		// comes back to unmuted.
		assertEquals(R.drawable.mute, shadowOf(mute.getDrawable()).getCreatedFromResId());
		assertNotNull(shadowOf(activity).getNextStartedService());

		mute.performClick();
		assertFalse(prefs(activity).getBoolean("mute/unmute", true));
		assertEquals(R.drawable.unmute, shadowOf(mute.getDrawable()).getCreatedFromResId());
		assertNotNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void eachTapOnALampAddsAFlame() {
		DailyBibleVerseMainActivity activity = launch();
		ViewGroup content = activity.findViewById(android.R.id.content);
		View lamp = activity.findViewById(R.id.lamp_left);

		lamp.performClick();
		lamp.performClick();
		// From one child once the doors are gone, each tap adds one view, so two taps give three,
		// and the last is a LampLight.
		assertEquals(3, content.getChildCount());
		assertTrue(content.getChildAt(2) instanceof LampLight);
	}

	@Test
	public void verseButtonOpensTodaysVerseFromTheServer() throws Exception {
		DailyBibleVerseMainActivity activity = launch();
		waitFor(() -> verseReady(activity));
		View button = activity.findViewById(R.id.verse_button);
		button.performClick();
		// The button hides itself when tapped; the rating test shows it visible again once the
		// verse screen returns.
		assertEquals(View.INVISIBLE, button.getVisibility());

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewDailyVerse.class.getName(), intent.getComponent().getClassName());
		Activity verse = Robolectric.buildActivity(ViewDailyVerse.class, intent).setup().get();
		// The expected text is whatever the server gives for today's date, so the test holds on
		// any day.
		String[] expected = VerseServer.verseFor(LocalDate.now());
		assertEquals(expected[0], ((TextView) verse.findViewById(R.id.view_title)).getText().toString());
		assertEquals(expected[1], ((TextView) verse.findViewById(R.id.view_desc)).getText().toString());
		// Only the year at the end is checked, so the rest of the date format may vary.
		assertTrue(((TextView) verse.findViewById(R.id.view_date)).getText().toString()
				.endsWith(String.valueOf(LocalDate.now().getYear())));
		assertNotEquals(Typeface.DEFAULT, ((TextView) verse.findViewById(R.id.view_title)).getTypeface());
	}

	@Test
	public void offlineTapShowsTheConnectionToast() {
		Context context = RuntimeEnvironment.getApplication();
		// With no active network, a tap must show the toast and start no activity.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		DailyBibleVerseMainActivity activity = launch();
		activity.findViewById(R.id.verse_button).performClick();
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void serverDownShowsTheConnectionToastAndALaterTapFetchesAgain() throws Exception {
		// The server is down before launch, so the fetch made at launch fails and shows the
		// offline toast.
		server.stop(0);
		DailyBibleVerseMainActivity activity = launch();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());

		server = VerseServer.start(80);
		// After the restart, the first tap starts no activity; only a tap after verseReady opens
		// the verse.
		activity.findViewById(R.id.verse_button).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		waitFor(() -> verseReady(activity));
		activity.findViewById(R.id.verse_button).performClick();
		assertNotNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void thirdReturnAsksToRate() throws Exception {
		DailyBibleVerseMainActivity activity = launch();
		waitFor(() -> verseReady(activity));
		activity.findViewById(R.id.verse_button).performClick();
		// The verse is started for a result, so each receiveResult below goes through the
		// activity's onActivityResult.
		Intent verse = shadowOf(activity).getNextStartedActivityForResult().intent;

		shadowOf(activity).receiveResult(verse, Activity.RESULT_OK, new Intent());
		// A return brings back the action bar and the verse button.
		assertTrue(activity.getActionBar().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.verse_button).getVisibility());
		shadowOf(activity).receiveResult(verse, Activity.RESULT_OK, new Intent());
		// After two returns, no rating dialog has been shown yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Third return: No starts the count again.
		shadowOf(activity).receiveResult(verse, Activity.RESULT_OK, new Intent());
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Answering No resets the stored count to 1, the value the first launch stored.
		assertEquals(1, prefs(activity).getInt("reminder.count", 0));

		// Yes stops the prompts and opens the store page.
		prefs(activity).edit().putInt("reminder.count", 3).commit();
		shadowOf(activity).receiveResult(verse, Activity.RESULT_OK, new Intent());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Yes sets "reminder.disable" and opens the app's store page by its market URI.
		assertTrue(prefs(activity).getBoolean("reminder.disable", false));
		assertEquals("market://details?id=com.evberio.dailybibleverse",
				shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).receiveResult(verse, Activity.RESULT_OK, new Intent());
		// Once prompts are disabled, a further return shows no new dialog; the latest one is still
		// the one answered Yes.
		assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuOpensSettingsAndMyVerses() {
		DailyBibleVerseMainActivity activity = launch();
		// clickMenuItem runs the activity's onOptionsItemSelected with the given item id.
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(SettingsMenuActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.my_verse);
		assertEquals(MyVerseList.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
