/*
 * Handles the daily alarm broadcast that NotificationManager schedules. It posts a notification
 * which, when tapped, opens DailyBibleVerseMainActivity.
 */
package com.evberio.dailybibleverse;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class TimeNotification extends BroadcastReceiver {

	private NotificationManagerCompat nmManagerCompat;
	
	private android.app.NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {

		nm = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intentTL = new Intent(context, DailyBibleVerseMainActivity.class);

		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this
		// activity before the new one is attached.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intentTL, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.icon)
				.setContentTitle("Daily Bible Verse")
				.setContentText("It's time for your daily verse")
				.setContentIntent(pendingIntent);

		// The fixed id 1 makes each day's notification replace the previous one instead of
		// stacking a new entry.
		nm.notify(1, mBuilder.build());

	}

}
