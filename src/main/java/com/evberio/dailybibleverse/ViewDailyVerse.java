package com.evberio.dailybibleverse;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;
import com.evberio.dailybibleverse.contentprovider.VerseDatabaseAdapter;
import com.evberio.dailybibleverse.contentprovider.VersesContentProvider;
import com.evberio.dailybibleverse.util.IabHelper;
import com.evberio.dailybibleverse.util.IabResult;
import com.evberio.dailybibleverse.util.Inventory;
import com.evberio.dailybibleverse.util.Purchase;

/**
 * Shows one verse, passed in by content URI or as plain extras, with banner and interstitial ads
 * unless the "remove_advertisements" preference is set. It can save the verse and start the in-app
 * purchase that removes ads.
 */
public class ViewDailyVerse extends Activity {

	private static final String TAG = "Daily Bible verse:MainActivity";
	private static final int PLUS_ONE_REQUEST_CODE = 0;
	private static final String REMOVE_ADS = "remove_advertisements";
	private static final String REMOVE_ADS_SKU_ID = "remove_ads";
	/**
	 * Holds the REMOVE_ADS flag. Once true it is never reset here, so later launches skip loading
	 * ads.
	 */
	private SharedPreferences myPrefs;
	
	private TextView mTitle;
	private TextView mDesc;
	private TextView mDate;
	private PlusOneButton mPlusOneButton;
	private VerseDatabaseAdapter mDatabaseHelper;
	private ScreenDisplayMetrics sd;
	
	private ImageView mRemoveAdsView;
	/**
	 * Set only on API 11 and above, and read only in the Honeycomb branch of onBackPressed.
	 */
	private ActionBar actionBar;
	private int backCount = 0;
	
	private AdView mAdView;
	/**
	 * Stays null unless displayAdvt ran in onCreate, which happens only while REMOVE_ADS was
	 * false.
	 */
	private InterstitialAd interstitial = null;
	/**
	 * Limits the interstitial to one showing per activity instance.
	 */
	boolean interstitialAdDisplayed = false;
	
	// (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 50000;
    
	IabHelper mHelper;
	String payload = "DAILY BIBLE VERSE";
	
	String URL = "https://market.android.com/details?id=com.evberio.dailybibleverse";
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.daily_verse);
		
		// get preferences access
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);				
						
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
			actionBar = getActionBar();
			actionBar.hide();
		}		
		
		sd = new ScreenDisplayMetrics(getBaseContext());
		mDatabaseHelper = new VerseDatabaseAdapter(this);
		// The adapter must be open before displayVerse and SaveToDb run, because both read through
		// it. It is closed in onDestroy.
		mDatabaseHelper.open();
		
		mDate = (TextView)findViewById(R.id.view_date);
		mTitle = (TextView)findViewById(R.id.view_title);
		mDesc = (TextView) findViewById(R.id.view_desc);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/accid.ttf");	
		Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/endor.ttf");		
		mDate.setTypeface(tf1);	
		mTitle.setTypeface(tf1);	
		mDesc.setTypeface(tf);		
		
		mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		mAdView = (AdView) findViewById(R.id.adView);
		mRemoveAdsView = (ImageView)findViewById(R.id.remove_ads_btn);
		
		//in-app billing setup stuff(for removing advert)
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);        		
		
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);        
        Log.d(TAG, "Starting setup.");
                                                       
        // Billing setup runs asynchronously, so the inventory result can arrive after the ad views
        // are already loaded. That listener then hides them.
        initialiseBill();
        displayVerse();
	    
	    // display or remove advertisement        
        if(!(myPrefs.getBoolean(REMOVE_ADS, false)))       
        	displayAdvt();	
        else{
        	mAdView.setVisibility(View.INVISIBLE);    		
    		mRemoveAdsView.setVisibility(View.INVISIBLE);
        }
	}		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.save_verse_menu, menu);
		return true; 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean finish = true;		
		switch (item.getItemId()) {
		
			case R.id.save_verse:
				SaveToDb();		// Save the verse clicked to database
				break;		        		      
			default:
				// The save item is consumed with true. All other items go to the framework.
				finish = super.onOptionsItemSelected(item);
				break;
		}
		return finish;
	}	
	
	@Override
	protected void onResume() {
		
		// Set up the Plus One button to lazily initialize upon the first interaction with 
		// the button.
		super.onResume();
		// Called on every resume so the +1 button reflects the current state for URL.
		mPlusOneButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
	}	
			
	@Override
	public void onDestroy() {
		
		Log.d("Exit", "onDestroy");      
		// Nulling mHelper after dispose lets the setup callback detect that the activity is gone
		// and skip the inventory query.
		interstitialAdDisplayed = false;    
        super.onDestroy();
        mDatabaseHelper.close();
        
        // very important:
        if (mHelper != null) mHelper.dispose();
        mHelper = null;		    
	    System.gc();        
    }
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {	
		
		// Display interstitial advertisement 
		 if (!(myPrefs.getBoolean(REMOVE_ADS, false))){
				 // This relies on REMOVE_ADS still being false from onCreate, because interstitial
				 // is only non-null in that case.
				 if(interstitial.isLoaded() && !interstitialAdDisplayed){
					 interstitialAdDisplayed = true;
					 interstitial.show();
				 }	
		 }	
		 
		 // Handle pressing back button: Finish activity and return to Main activity when back is pressed
		 if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {					
				Intent replyIntent = new Intent();
				setResult(RESULT_OK, replyIntent);
				Log.i(TAG,"Finish flower shower");
				finish();
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){	
			 // On Honeycomb and above, the action bar was hidden in onCreate. The first back press
			 // only reveals it, and the second finishes.
			 if(backCount == 0){
				 backCount++;
				 actionBar.show();
			}else{
				Intent replyIntent = new Intent();
				setResult(RESULT_OK, replyIntent);
				Log.i(TAG,"Finish flower shower");
				finish();				
			}
		}
	} 
	
	private void displayAdvt(){
		
		//Adview
		AdRequest adRequest = new AdRequest.Builder().build();	
		mAdView.loadAd(adRequest);	
        //Interstitial advt
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.string_admob_id));
	    //Create ad request.
	    AdRequest adRequest1 = new AdRequest.Builder().build();
	    //Begin loading your interstitial.
	    interstitial.loadAd(adRequest1);
	}	
	
	private void displayVerse() {
		
		/**
		 * Get the uri data from the caller activity and display it accordingly
		 */
		Bundle extras = getIntent().getExtras();
		// A content URI takes precedence over the plain date, title and description extras. With
		// no extras, the fields keep their layout text.
		if (extras != null) {
			Uri uri = (Uri) extras.getParcelable("vnd.android.cursor.item/verse");
			if(uri != null) {	
				fillData(uri);
			} else {	
				String date = extras.getString("date");
				String title = extras.getString("title");
				String desc = extras.getString("desc");					
				mDate.setText(date);
				mTitle.setText(title);
				mDesc.setText(desc);				
			}
		}
	}	
	
	private void SaveToDb()
	{ 
			
		ContentValues values = new ContentValues();
		String date = mDate.getText().toString();
		String title = mTitle.getText().toString();
		String desc = mDesc.getText().toString();
		
		/**
		 * Check the date, title and description fields, if any of them is not empty insert the fields to database
		 */
		if (date.length() == 0 && title.length() == 0 && desc.length() == 0) {
			return;
		}  else if(mDatabaseHelper.isLastVerseSaved(title)){
			/**
			 *  Check for duplication only for new entries  
			 */
			Toast.makeText(this, "You have already saved the Verse!!!", Toast.LENGTH_LONG).show();
		}else{
			values.put("date", date);
			// The title is stored in the "author" column, and fillData reads it back from there
			// into mTitle.
			values.put("author", title);
			values.put("description", desc);
			getContentResolver().insert(VersesContentProvider.CONTENT_URI, values);  
			Toast.makeText(this, "Verse Saved!!!", Toast.LENGTH_LONG).show();
		}			
	}
	
	private void fillData(Uri uri) {
		
		// Query the content provider by uri
		String[] projection = { "date",
				"description", "author"};
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		
		// Put the querried data in the respective fields in the activity
		if (cursor != null) {
			cursor.moveToFirst();
			mDate.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("date")));
			mTitle.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("author")));
			mDesc.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("description")));

			// Always close the cursor
			cursor.close();
		}
	}	
	
	public  void onShareClick(View v) {		
		 
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The subject carries the title, and the body is the description followed by the share
		// link.
		String shareBody =  mDesc.getText().toString() + "   " + "http://goo.gl/8dfSS7";
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,mTitle.getText().toString());
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	private void initialiseBill() {
				
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
        	public void onIabSetupFinished(IabResult result) {
        		if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // if application is onDestroyed then mHelper is null
                if (mHelper != null) {
                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                	mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
		
	}
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            
            // Do we have the premium upgrade?
            boolean isBoughtRemoveAds = inventory.hasPurchase(REMOVE_ADS_SKU_ID);
            
            /**
             * Check for items we own.
    		 * Set removeAd variable to true and remove advertisements if user already bought the ads removing product        
            */
            if(isBoughtRemoveAds){
            	// Writes the preference and hides the views only on the first detection, so later
            	// inventory queries do nothing.
            	if(!myPrefs.getBoolean(REMOVE_ADS, false)){
            		SharedPreferences.Editor prefsEditor = myPrefs.edit();
        		    prefsEditor.putBoolean(REMOVE_ADS, true);
        		    prefsEditor.commit();     
	    		    mAdView.setVisibility(View.INVISIBLE);    		
	    		    mRemoveAdsView.setVisibility(View.INVISIBLE);    		
            	}  
            }            
        }
    };
    
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            // A failed or cancelled purchase leaves the preference and the ads unchanged.
            if (result.isFailure()) {
                return;
            }
            else if (purchase.getSku() != null && purchase.getSku().equals(REMOVE_ADS_SKU_ID)) {
            	
            	  //Setting the remove ads to TRUE and commiting it
            	  SharedPreferences.Editor prefsEditor = myPrefs.edit();
            	  // Persisting the flag makes the next onCreate skip displayAdvt and hide both
            	  // views.
            	  prefsEditor.putBoolean(REMOVE_ADS, true);
            	  prefsEditor.commit();
            	  
                 //Removing Ads Button and Advertisement
             	    
                mAdView.setVisibility(View.INVISIBLE);
                
                mRemoveAdsView.setVisibility(View.INVISIBLE);            	                	       	    
            }
        }
	};

	// User clicked the "Remove Ads" button
	public void onRemoveAds(View v) {
		    // The result comes back through mPurchaseFinishedListener, and RC_REQUEST identifies
		    // this flow's activity result.
		    mHelper.launchPurchaseFlow(this, REMOVE_ADS_SKU_ID, RC_REQUEST,
                                        mPurchaseFinishedListener, payload);
	}
	
}
