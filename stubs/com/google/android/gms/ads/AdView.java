// Stand-in for Google Play services' AdView: a loaded banner shows a plain "Advertisement"
// placeholder. No ad service is contacted.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the text at once, unlike the real AdView, a ViewGroup that fetches the ad over the
	 * network and shows it later.
	 */
	public void loadAd(AdRequest request) {
		setText("Advertisement");
	}
}
