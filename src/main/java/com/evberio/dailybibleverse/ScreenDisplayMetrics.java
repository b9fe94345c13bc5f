/*
 * Turns fixed dp sizes for the lamp light and glow into whole pixels for the device. The
 * constructor reads the density factor and configuration once, and each getter works from those
 * stored values. Every getter computes dp times scale plus 0.5 and truncates the result, which
 * rounds to the nearest pixel. Two getters use a different dp value on screens whose size class is
 * large.
 */
package com.evberio.dailybibleverse;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenDisplayMetrics {
	
	private Configuration config;
	/**
	 * Density factor (1.0 at mdpi, 2.0 at xhdpi). Example: 33dp at scale 1.5 gives 49.5 + 0.5 = 50
	 * px.
	 */
	public float scale;
	public ScreenDisplayMetrics(Context context) {
		this.scale = context.getResources().getDisplayMetrics().density;
		// Captured at construction, so a later configuration change is seen only by a newly built
		// instance.
		this.config = context.getResources().getConfiguration();
		
	}
	
	public int getLampLightXPixel() {

		int widthPix;
		if ((this.config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) { //Code for a 7inch tablet
			// Large screens use 36.6dp: at scale 2 that is 73.2 + 0.5 = 73.7, truncated to 73 px.
			widthPix = (int) (36.6f * this.scale + 0.5f);

		} else { // phone and other screen sizes
			widthPix = (int) (33f * this.scale + 0.5f);

		}
		return widthPix;
	}
	
	public int getLampLightYPixel() {

		int heightPix;
		heightPix = (int) (3.3f * this.scale + 0.5f);
		return heightPix;
	}

	public int getLampGlowXPixel() {

		int widthPix;
		if ((this.config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) { //Code for a 7inch tablet
			widthPix = (int) (20f * this.scale + 0.5f);

		} else { // phone and other screen sizes
			widthPix = (int) (20f * this.scale + 0.5f);

		}
		return widthPix;
	}
	
	public int getLampGlowYPixel() {

		int heightPix;
		heightPix = (int) (48f * this.scale + 0.5f);


		return heightPix;
	}
	
	public int getLampWidthPixel() {

		int widthPix;
		
			// 11.6dp at scale 1.5 gives 17.4 + 0.5 = 17.9, truncated to 17 px.
			widthPix = (int) (11.6f * this.scale + 0.5f);


		return widthPix;
	}
	
	public int getLampHeightPixel() {

		int heightPix;
		heightPix = (int) (25f * this.scale + 0.5f);

		return heightPix;

	}
	
	public int getLampGlowWidthPixel() {

		int widthPix;
		if ((this.config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			widthPix = (int) (30f * this.scale + 0.5f);

		} else { // phone and other screen sizes
			widthPix = (int) (30f * this.scale + 0.5f);

		}
		return widthPix;
	}

	public int getLampGlowHeightPixel() {

		int heightPix;
			heightPix = (int) (62.6f * this.scale + 0.5f);


		return heightPix;

	}

}
