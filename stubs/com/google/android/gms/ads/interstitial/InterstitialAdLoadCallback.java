// Stand-in for the ad service's full-screen ad callback: no ad server can be reached here, so no ad ever loads.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {

	public void onAdLoaded(InterstitialAd interstitialAd) {
	}
}
