package com.evberio.dailybibleverse;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Schedules the daily reminder alarm that fires TimeNotification, using the time and on/off flag
 * that SettingsMenuActivity stores in "myPrefs".
 */
public class NotificationManager {

	/**
	 * These key strings must match the ones in SettingsMenuActivity, which writes the values read
	 * here.
	 */
	private final String MY_AUDIOSETTINGS = "mute/unmute";
	private final String ENABLE_DISABLE_REMINDER = "enable/disable";
	private final String REMINDER_TIME = "time";
	private final String TWITTER_ACCOUNT = "twitter";

	private AlarmManager am;
	private Context mContext;

	public NotificationManager(Context context) {
		this.mContext = context;
	}

	public void restartNotify() {

		SharedPreferences myPrefs;

		// restarts the notification. First stops it then restarts it
		myPrefs = mContext.getSharedPreferences("myPrefs",
				Context.MODE_PRIVATE);
		am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, TimeNotification.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Any earlier alarm is cancelled first, so at most one is pending. A disabled reminder
		// ends with none.
		am.cancel(pendingIntent); // stops the notification
		// Sets a new notification according to set time
		Calendar cal = Calendar.getInstance();
		String notifyTime = myPrefs.getString(REMINDER_TIME, "default");
		Log.d("Alaram", "time and date set" + notifyTime);

		int pos = notifyTime.indexOf(":");
		// no reminder time saved yet, nothing to schedule
		if (pos < 0) {
			return;
		}
		String hrs = notifyTime.substring(0, pos);
		String mins = notifyTime.substring(pos + 1);
		// The stored time is "hour:minute" in 24-hour form without padding, e.g. "7:5" gives hour
		// 7, minute 5.
		int hour = Integer.parseInt(hrs);
		int minute = Integer.parseInt(mins);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		Date timeInGMT = cal.getTime();
		long timeDifference = timeInGMT.getTime();
		// checks to see if the time has past for today. If true daily
		// notification starts tomorrow at set time
		if (timeInGMT.getTime() < System.currentTimeMillis()) {
			// Example: set for 7:30, now 9:00. Today's 7:30 has passed, so INTERVAL_DAY (24 h)
			// moves the first alarm to 7:30 tomorrow.
			timeDifference += AlarmManager.INTERVAL_DAY;
		}
		// checks to see if the "enable reminder" should be on
		if (myPrefs.getBoolean(ENABLE_DISABLE_REMINDER, false)) {
			// sets the reminder up according to the set hour and minute in
			// preferences
			am.setRepeating(AlarmManager.RTC_WAKEUP, timeDifference,
					AlarmManager.INTERVAL_DAY, pendingIntent);
		}

	}
}
