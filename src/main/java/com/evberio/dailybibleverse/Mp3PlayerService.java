/*
 * Plays the background track on a loop for the activity. Each startService call throws away any
 * current player and creates a new one, whose volume comes from the shared "mute/unmute" setting,
 * so the activity uses the same call both to start the music and to apply a mute change.
 * stopService leads to onDestroy, which releases the player.
 */
package com.evberio.dailybibleverse;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

public class Mp3PlayerService extends Service {

    private final static String TAG = "Mp3PlayerService";
    private MediaPlayer evberioBackGroundMusic 	= null;
    
    private final String MY_BACKGROUNDMUSIC 					= "backgroundmusic";
    private final String MY_AUDIOSETTINGS 						= "mute/unmute";
    
    @Override
    public void onCreate() {
    		
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startid) {
    	final SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
    	Boolean mute = myPrefs.getBoolean(MY_AUDIOSETTINGS, false);
    	
    	// Releasing the old player first keeps only one track playing; the new player starts the
    	// track from the beginning.
    	if(evberioBackGroundMusic != null){
    		evberioBackGroundMusic.stop();
    		evberioBackGroundMusic.reset();    		
    		evberioBackGroundMusic.release();
    		evberioBackGroundMusic = null;
    		Log.d(TAG,"called here to change");
    	}
    	
    	evberioBackGroundMusic = MediaPlayer.create(this,R.raw.background_music);
    	// Muting sets the volume to zero while the loop keeps running.
    	if(mute){
    		evberioBackGroundMusic.setVolume(0, 0);
    	}else{
    		evberioBackGroundMusic.setVolume(1, 1);
    	}
    	evberioBackGroundMusic.setLooping(true); // Set looping 
    	evberioBackGroundMusic.start();
    }

    @Override
    public void onDestroy() {
    	if(evberioBackGroundMusic != null){
        	evberioBackGroundMusic.stop();
        	evberioBackGroundMusic.reset();
        	evberioBackGroundMusic.release();
        	evberioBackGroundMusic = null;
    	}    
    }
}
