// Stand-in for the ad service's full-screen ad: no ad server can be reached here, so no ad ever loads.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public abstract class InterstitialAd {

	// Never calls onAdLoaded.
	public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
	}

	public abstract void show(Activity activity);
}
