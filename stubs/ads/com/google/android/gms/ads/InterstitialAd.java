// Stand-in for the ad SDK's full-screen ad (stubs/): no ad service is reached, so no ad is ever
// loaded and show() displays nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
