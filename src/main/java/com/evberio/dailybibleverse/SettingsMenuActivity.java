/*
 * Lets the user pick a daily reminder time and switch the reminder on or off. Each choice is
 * written to the "myPrefs" preferences under the keys "time" and "enable/disable". After each
 * commit the handlers call NotificationManager.restartNotify, which reads those values back,
 * cancels the pending alarm and schedules a new one if the reminder is on. onCreate only mirrors
 * the stored enabled flag onto the two radio buttons.
 */
package com.evberio.dailybibleverse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

public class SettingsMenuActivity extends Activity {

    /**
     * These key strings must match the ones in NotificationManager, which reads the same
     * preferences file; renaming a key on only one side stops the reminder from seeing the
     * setting.
     */
    private final String MY_AUDIOSETTINGS = "mute/unmute";
    private final String ENABLE_DISABLE_REMINDER = "enable/disable";
    private final String REMINDER_TIME = "time";
    private final String TWITTER_ACCOUNT = "twitter";

    private TimePicker tp;
    private RadioButton enable;
    private RadioButton disable;
    private Button btn;
    /**
     * Wraps the alarm scheduling; every handler below calls it after saving.
     */
    private NotificationManager nm;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_menu);

        nm = new NotificationManager(SettingsMenuActivity.this);

        tp = (TimePicker) findViewById(R.id.time_picker);
        btn = (Button) findViewById(R.id.button_time);
        enable = (RadioButton) findViewById(R.id.enable_radio);
        disable = (RadioButton) findViewById(R.id.disable_radio);

        SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        // A missing flag reads as false, so on first launch "disable" is checked.
        if (myPrefs.getBoolean(ENABLE_DISABLE_REMINDER, false)) {
            disable.setChecked(false);
            enable.setChecked(true);

        } else {
            disable.setChecked(true);
            enable.setChecked(false);
        }
    }

    public void saveTime(View v) { //Saves the time to preferences for reminders

        SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        int hr = tp.getCurrentHour();
        int min = tp.getCurrentMinute();

        // The minute is not zero-padded, so 7:05 is stored as "7:5". restartNotify splits the
        // string at ':' and parses each side, giving hour 7 and minute 5. The hour is on the
        // 24-hour clock, 0 to 23.
        String time = hr + ":" + min;
        Log.d("time", time);

        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Saving a time also turns the reminder on, which is why the radio buttons are then set to
        // "enable".
        prefsEditor.putBoolean(ENABLE_DISABLE_REMINDER, true);
        prefsEditor.putString(REMINDER_TIME, time);
        // The commit comes before restartNotify because that method reads these values back from
        // the same preferences.
        prefsEditor.commit();
        nm.restartNotify();

        disable.setChecked(false);
        enable.setChecked(true);
        // Toast to let user know the reminder has been set
        Toast toast = Toast.makeText(SettingsMenuActivity.this,
                "Reminder time saved", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();

    }

    public void enableReminder(View V) { // makes a toast show that enable has been set and saves to preferences
        disable.setChecked(false);
        enable.setChecked(true);
        SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putBoolean(ENABLE_DISABLE_REMINDER, true);
        prefsEditor.commit();
        // If no time has been saved yet, the stored value has no ':', so restartNotify cancels any
        // alarm and returns without scheduling one.
        nm.restartNotify();
        Toast toast = Toast.makeText(SettingsMenuActivity.this,
                "Reminder enabled", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();

    }

    public void disableReminder(View v) { // makes a toast show disable has been set and disables reminder

        disable.setChecked(true);
        enable.setChecked(false);
        SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putBoolean(ENABLE_DISABLE_REMINDER, false);
        prefsEditor.commit();
        // With the flag now false, restartNotify cancels the pending alarm and does not set a new
        // one.
        nm.restartNotify();
        Toast toast = Toast.makeText(SettingsMenuActivity.this,
                "Reminder disabled", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }


}
