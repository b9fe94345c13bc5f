/*
 * Checks SettingsMenuActivity's reminder time and its enable and disable radios against the alarm
 * Robolectric records. It fires that alarm's PendingIntent to check the reminder notification, and
 * runs Mp3PlayerService directly with ShadowMediaPlayer to check looping, muting and release.
 * savePassedTime sets the settings field that alarm and enabled read, so it must run first in each
 * reminder test.
 */
package com.evberio.dailybibleverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 7 to 9: reminder settings, the daily reminder and the background music. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAndMusicTest {

	private SettingsMenuActivity settings;

	private ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	private boolean enabled() {
		return MainActivityTest.prefs(settings).getBoolean("enable/disable", false);
	}

	/** Saves a time that has passed today, so the alarm is set for tomorrow. */
	private Calendar savePassedTime() {
		settings = Robolectric.setupActivity(SettingsMenuActivity.class);
		Calendar passed = Calendar.getInstance();
		// Five minutes before now makes the saved time already past today; just after midnight it
		// wraps to late today, for example 00:02 gives 23:57, which still falls within a day
		// ahead.
		passed.add(Calendar.MINUTE, -5);
		TimePicker picker = settings.findViewById(R.id.time_picker);
		picker.setCurrentHour(passed.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(passed.get(Calendar.MINUTE));
		settings.findViewById(R.id.button_time).performClick();
		return passed;
	}

	@Test
	public void savedTimeSetsTheDailyAlarmForTomorrowWhenPassed() {
		Calendar passed = savePassedTime();
		// The time is stored as hour:minute with no zero padding, so 9:05 is saved as "9:5",
		// unlike the "09:00" default.
		assertEquals(passed.get(Calendar.HOUR_OF_DAY) + ":" + passed.get(Calendar.MINUTE),
				MainActivityTest.prefs(settings).getString("time", null));
		assertTrue(enabled());
		assertTrue(((RadioButton) settings.findViewById(R.id.enable_radio)).isChecked());
		assertEquals("Reminder time saved", ShadowToast.getTextOfLatestToast());

		ScheduledAlarm alarm = alarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(passed.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
		assertEquals(passed.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
		// For example, at 14:00 a saved 13:55 fires tomorrow at 13:55, 23 h 55 min ahead: positive
		// and at most a day.
		long ahead = at.getTimeInMillis() - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
	}

	@Test
	public void disableCancelsTheAlarmAndEnableSetsItAgain() {
		savePassedTime();
		settings.findViewById(R.id.disable_radio).performClick();
		assertFalse(enabled());
		// Disabling cancels the alarm, so none is recorded.
		assertNull(alarm());
		assertEquals("Reminder disabled", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.enable_radio).performClick();
		assertTrue(enabled());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm().getIntervalMs());
		assertEquals("Reminder enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmPostsTheReminderThatOpensTheMainScreen() throws Exception {
		savePassedTime();
		// Sending the PendingIntent does what AlarmManager would do at the trigger time;
		// notification id 1 must then open the main screen.
		alarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification reminder = shadowOf((android.app.NotificationManager) settings
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(DailyBibleVerseMainActivity.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void musicLoopsIsSilentWhenMutedAndIsReleasedOnStop() {
		// Registers the raw resource's URI with a 1000 ms duration and no preparation delay, since
		// ShadowMediaPlayer rejects data sources it has no info for.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.evberio.dailybibleverse/"
				+ R.raw.background_music), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Players are collected in creation order, so index 0 is from the first start and index 1
		// from the second.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ServiceController<Mp3PlayerService> service = Robolectric.buildService(Mp3PlayerService.class)
				.create().startCommand(0, 1);
		MediaPlayer unmuted = players.get(0);
		assertTrue(unmuted.isLooping());
		assertTrue(unmuted.isPlaying());
		// Unmuted, the player plays at volume 1; the last argument, 0f, is the allowed difference.
		assertEquals(1f, shadowOf(unmuted).getLeftVolume(), 0f);

		MainActivityTest.prefs(service.get()).edit()
				.putBoolean("mute/unmute", true).commit();
		// A second start after muting releases the old player (state END) and makes a new one that
		// plays at volume 0.
		service.startCommand(0, 2);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(unmuted).getState());
		MediaPlayer muted = players.get(1);
		assertTrue(muted.isPlaying());
		assertEquals(0f, shadowOf(muted).getLeftVolume(), 0f);

		service.destroy();
		// Destroying the service releases the current player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(muted).getState());
	}
}
