// Stand-in for Google Play services' InterstitialAd: it reports loaded after loadAd and shows a
// plain "Advertisement" dialog. No ad service is contacted.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {

	private final Context context;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Marks loaded at once, while the real class loads asynchronously first.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		new AlertDialog.Builder(context).setMessage("Advertisement").show();
	}
}
