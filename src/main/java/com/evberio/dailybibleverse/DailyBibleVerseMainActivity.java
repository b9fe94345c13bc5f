/*
 * Runs the app's opening screen: it goes full screen, writes default settings on first run, covers
 * the window with a panel dialog, starts fetching the daily verse if online, and plays a
 * door-opening animation. When the doors finish, onDoorOpened removes the wall, starts
 * Mp3PlayerService and shows the mute icon. The verse fields and verseReady are filled by the
 * asynchronous handler in getVerse and read by displayVerse, which opens ViewDailyVerse. Returning
 * from that screen with request code 121 counts toward the rate-us prompt. Settings live in the
 * "myPrefs" file, whose "mute/unmute" key Mp3PlayerService also reads.
 */
package com.evberio.dailybibleverse;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyBibleVerseMainActivity extends Activity {

	private String mDate;
	private String mDesc;
	private String mTitle;
	private View mTempleView;
	private View mWallView;
	private static final String TAG 		= "Daily Bible verse:MainActivity";
	private ViewGroup parent;
	/**
	 * Makes the layout listener build and start the animation once, even if another layout pass
	 * runs before the listener is removed.
	 */
	private boolean measured				= false;
	private Dialog overlayDialog;
	private Boolean netConnect;
	private Boolean mute;
	private ImageView verseButtonView;
	private ImageView muteView;
	/**
	 * Becomes true only after all three verse fields parse; displayVerse uses it to choose between
	 * fetching again and opening the verse.
	 */
	private Boolean verseReady				= false;
	private ActionBar actionBar;
	private LayoutInflater inflater;
	private ScreenDisplayMetrics sd;
	SharedPreferences myPrefs;
	// android-async-http 1.4.4 holds the response handler only weakly until its answer is handled,
	// so the handler is kept here; otherwise a garbage collection can drop the verse.
	private JsonHttpResponseHandler verseHandler;
	/**
	 * Held so onDestroy can stop the door animation.
	 */
	private AnimatorSet finalSet;
	
	
	/**
	 * Keys in the "myPrefs" file; Mp3PlayerService uses the same "mute/unmute" key to pick its
	 * volume.
	 */
	private final String MY_AUDIOSETTINGS 					= "mute/unmute";
	private final String ENABLE_DISABLE_REMINDER 			= "enable/disable";
	private final String REMINDER_TIME 						= "time";
	private final String TWITTER_ACCOUNT 					= "twitter";
	private final String REMINDER_FOR_REVIEW				= "reminder.count";
	private final String REMINDER_FOR_REVIEW_DISABLE		= "reminder.disable";

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Before Honeycomb the title feature has to be requested before setContentView, or the
		// request throws.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.activity_daily_bible_verse_main);

		// From Honeycomb on, the action bar is hidden instead of removed, so onActivityResult can
		// show it again later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			actionBar = getActionBar();
			actionBar.hide();
		}
		
		NotificationManager nm = new NotificationManager(this);
		
		// Whether this XML file exists decides if this is a first run, because
		// getSharedPreferences does not write the file until something is committed.
		File f = new File(getApplicationInfo().dataDir, "shared_prefs/myPrefs.xml");
		myPrefs = getSharedPreferences("myPrefs",MODE_PRIVATE);
		
		//Checks wheather the preference file exist or not, if not exist then it creates
		//preference file with default values.
		if(f.exists()) {
			Log.d(TAG, "SharedPreferences myPrefs : exist");
		}else{
			Log.d(TAG, "Setup default preferences");
			// First-run defaults: sound on, reminder on at 09:00, twitter off, review counter at 1
			// with prompts enabled.
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
            prefsEditor.putBoolean(MY_AUDIOSETTINGS, false);
            prefsEditor.putBoolean(ENABLE_DISABLE_REMINDER, true);
            prefsEditor.putString(REMINDER_TIME, "09:00");
            prefsEditor.putBoolean(TWITTER_ACCOUNT, false);
            prefsEditor.putInt(REMINDER_FOR_REVIEW, 1);
            prefsEditor.putBoolean(REMINDER_FOR_REVIEW_DISABLE, false);
            prefsEditor.commit();
		}
		
		//Adds the review reminder defaults when they are missing
		if(!myPrefs.contains(REMINDER_FOR_REVIEW_DISABLE)){
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
            prefsEditor.putInt(REMINDER_FOR_REVIEW, 1);
            prefsEditor.putBoolean(REMINDER_FOR_REVIEW_DISABLE, false);
            prefsEditor.commit();
		}
		sd = new ScreenDisplayMetrics(getBaseContext());
		// The panel dialog stays over the window during the animation; onDoorOpened dismisses it.
		overlayDialog = new Dialog(this,android.R.style.Theme_Panel);
		overlayDialog.show();
		
		// The fetch starts early so the verse may be ready by the first tap; if offline now,
		// displayVerse tries again later.
		netConnect = isOnline();
		if(netConnect){
			getVerse();
		}
		
		
		startAnimation();
		nm.restartNotify();
	}
	

	
	@Override
	public void onDestroy(){
		Log.d("Exit", "onDestroy");
		// Cancelled without its listener, so the doors' end does not start the music again.
		if (finalSet != null) {
			finalSet.removeAllListeners();
			finalSet.cancel();
		}
		// Stops the music service started by onDoorOpened and changeMuteView.
		Intent i = new Intent(this.getBaseContext(), Mp3PlayerService.class);
		stopService(i);
		super.onDestroy();
		System.gc();
	}
	
	@Override
	public void onPause(){
		Log.d("Exit", "onPause");
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_daily_bible_verse_main, menu);
		return true;
	}
	
	@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle presses on the action bar items
	        switch (item.getItemId()) {
	            case R.id.menu_settings:
	                Intent i = new Intent(this, SettingsMenuActivity.class);
	                startActivity(i);
	                return true;
	            case R.id.my_verse:
	            	final Intent intent = new Intent(this, MyVerseList.class);
	        		startActivity(intent);
	                return true;	
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	}
	
	/**
	 * Swaps the content view for the temple with the wall added on top of it, so the wall's doors
	 * cover the temple until they open. Door sizes are only known after layout, so the animation
	 * is built in a global layout listener. The doors swing 70 degrees for 4 s, then scale to 3x
	 * for 2 s, and onDoorOpened runs when the whole 6 s sequence ends.
	 */
	public void startAnimation(){
		parent = (ViewGroup)findViewById(android.R.id.content);
		parent.removeAllViewsInLayout();
		parent.setBackgroundDrawable(null); //Removes the background
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWallView = inflater.inflate(R.layout.temple_wall, parent, false);
		mTempleView = inflater.inflate(R.layout.temple_main, parent, false);
		parent.addView(mTempleView);
		parent.addView(mWallView);
		
		final ImageView door1 = (ImageView) mWallView.findViewById(R.id.door1);
		final ImageView door2 = (ImageView) mWallView.findViewById(R.id.door2);
		
		ViewTreeObserver vto = door2.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(!measured){
					measured = true;
					// door1 hinges on its left edge and door2 on its right edge (pivot X equals
					// its width), so the opposite-signed rotations swing them apart like a pair of
					// doors.
					ViewHelper.setPivotX(door1, 0);
					ViewHelper.setPivotY(door1, 0);
					ViewHelper.setPivotX(door2, door2.getWidth());
					ViewHelper.setPivotY(door2, 0);
					Log.i(TAG, "door hight & width" + door2.getWidth() + "," + door2.getHeight());

					AnimatorSet doorAnimationSet = new AnimatorSet();
					doorAnimationSet.playTogether(
							ObjectAnimator.ofFloat(door1, "rotationY", 0,70),
							ObjectAnimator.ofFloat(door2, "rotationY", 0,-70));
					doorAnimationSet.setDuration(4000);

					AnimatorSet doorScaleSet = new AnimatorSet();
					doorScaleSet.playTogether(
							ObjectAnimator.ofFloat(door1, "scaleX", 1, 3),
							ObjectAnimator.ofFloat(door1, "scaleY", 1, 3),
							ObjectAnimator.ofFloat(door2, "scaleX", 1, 3),
							ObjectAnimator.ofFloat(door2, "scaleY", 1, 3));
					doorScaleSet.setDuration(2000);

					finalSet = new AnimatorSet();
					finalSet.playSequentially(doorAnimationSet,doorScaleSet);
					finalSet.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							onDoorOpened();
						}
					});
					finalSet.start();
					// Removing the listener, together with the measured flag, keeps the animation
					// from being rebuilt on later layout passes.
					door2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

			}

		});
		

	}
	
	/**
	 * Request code 121 matches the one used in displayVerse. Trace with the default counter of 1:
	 * the first OK return sets it to 2, the second sets it to 3, and the third shows the rate
	 * dialog without counting further. Once the user answers Yes, the disable flag stops all later
	 * prompts.
	 */
	@SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "On activity Reached here");
		switch (requestCode) {
			case 121:
				if (resultCode == RESULT_OK) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						actionBar.show();
					}
					if (!myPrefs.getBoolean(REMINDER_FOR_REVIEW_DISABLE, false)) {
						int count = myPrefs.getInt(REMINDER_FOR_REVIEW, 1);
						SharedPreferences.Editor prefsEdit = myPrefs.edit();
						if (count >= 3) {
							showRateUsAlertBox();
						} else {
							count++;
							prefsEdit.putInt(REMINDER_FOR_REVIEW, count);
							prefsEdit.commit();
						}
					}
				}
				// Runs for every result, since displayVerse hid the button before opening the
				// verse screen.
				verseButtonView.setVisibility(View.VISIBLE);
			break;
		}
    }
	
	/**
	 * Called once, when the door animation ends: removing the wall uncovers the temple view
	 * underneath.
	 */
	private void onDoorOpened() {
		parent.removeView(mWallView);
		Intent i = new Intent(this.getBaseContext(), Mp3PlayerService.class);
		startService(i);
		// display mute/unmute
		drawMute();
		
		if (overlayDialog.isShowing()) {
			try {
				overlayDialog.dismiss();
				overlayDialog = null;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Sets the icon from the saved setting and caches muteView; changeMuteView relies on this
	 * having run first.
	 */
	public void drawMute(){
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		muteView = (ImageView)mTempleView.findViewById(R.id.mute);
		mute = myPrefs.getBoolean(MY_AUDIOSETTINGS, false);
		if(mute){
			muteView.setImageResource(R.drawable.mute);
		}else{
			muteView.setImageResource(R.drawable.unmute);
		}
	}
	
	// Display the lamp light
	public void displayCandleLight(View v) {
		int[] pos = { 0, 0 };
		v.getLocationOnScreen(pos);
		LampLight light = new LampLight(this);
		light.drawLight(pos[0], pos[1]);
		parent.addView(light);
	}
	
	/**
	 * Offline, it only shows a toast. Online without a verse, it starts a fetch, and the user has
	 * to tap again once the answer has arrived. With a verse ready, it hides the button and opens
	 * the verse screen with the three fields.
	 */
	@SuppressLint("NewApi")
	public void displayVerse(View v) {
		verseButtonView = (ImageView)v;
		netConnect = isOnline();
		if(!netConnect){
			Toast.makeText(this, "You need Internet connection to view Verse.\n Kindly switch on your Internet", 2).show();
		}else if(!verseReady && netConnect){
			getVerse();
		}else{
			verseButtonView.setVisibility(View.INVISIBLE);
			Intent i = new Intent(this.getBaseContext(), ViewDailyVerse.class);
		 	i.putExtra("date", mDate);
		 	i.putExtra("title", mTitle);
		 	i.putExtra("desc", mDesc);
		 	startActivityForResult(i,121);
		}
	}
	
	//Checks the internet connection status
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // getActiveNetworkInfo gives null when no network is active, which counts as offline.
	    return netInfo != null && netInfo.isConnected();
	}
	
	/**
	 * Posts with empty parameters and a 10 s timeout.
	 */
	private void getVerse(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10000);
		RequestParams param = new RequestParams();
		client.post("http://www.verse-server.example/android/daily_verse.php", param,verseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				System.out.println(response);
				try {
					// The "authors" value is shown as the title. If any key is missing, the
					// JSONException leaves verseReady false, though the fields read before it are
					// already overwritten.
					mTitle = response.getString("authors");
					mDate = response.getString("date");
					mDesc = response.getString("verse");
					verseReady = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
			@Override
		    public void onFailure(Throwable e,JSONObject response) {
				stopActivity(e.toString());		
		   }
		  });	
	}

	/**
	 * Only shows a toast, picked from the error text; the activity keeps running.
	 */
	private void stopActivity(String error) {
		// A ConnectException carries a message, "java.net.ConnectException: ...", so only the start
		// is compared.
		if(error.startsWith("java.net.ConnectException")){
			 Toast.makeText(this, "You need Internet connection to view Verse.\n Kindly switch on your Internet",2).show();
		 }else{
			 Toast.makeText(this, "Unknown issue kindly check later",2).show();
		 }
	}
	
	//To mute or unmute the background music
	public void changeMuteView(View v) {
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		mute = myPrefs.getBoolean(MY_AUDIOSETTINGS, false);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		if (mute) {
			prefsEditor.putBoolean(MY_AUDIOSETTINGS, false);
			muteView.setImageResource(R.drawable.unmute);
		} else {
			prefsEditor.putBoolean(MY_AUDIOSETTINGS, true);
			muteView.setImageResource(R.drawable.mute);
		}
		prefsEditor.commit();
		Intent i = new Intent(this.getBaseContext(), Mp3PlayerService.class);
		startService(i);
	}
	
	/**
	 * The dialog can't be cancelled, so one of the two buttons always answers it. Yes disables
	 * further prompts and opens the store listing. No resets the counter to 1, so the prompt
	 * returns on the third OK return after that.
	 */
	public void showRateUsAlertBox() {
		final SharedPreferences.Editor prefsEditor = myPrefs.edit();
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Rate us");
		alertDialog.setCancelable(false);
		alertDialog.setMessage("Please do rate us!!");
		alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefsEditor.putBoolean(REMINDER_FOR_REVIEW_DISABLE, true);
				prefsEditor.commit();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.evberio.dailybibleverse"));
				startActivity(intent);
			}
		});
		alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefsEditor.putInt(REMINDER_FOR_REVIEW, 1);
				prefsEditor.commit();
			}
		});
		alertDialog.show();
	}
	
	
}
