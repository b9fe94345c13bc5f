// Stand-in for Google Play services' AdRequest: no ad service is rebuilt here, and no registry
// serves Play services. Only the members the app calls.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		/**
		 * Builds an empty request; the real builder also collects targeting and test-device
		 * settings.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
