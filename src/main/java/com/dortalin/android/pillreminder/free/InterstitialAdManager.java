package com.dortalin.android.pillreminder.free;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Holds one full-screen ad, loaded ahead and shown once.
 */
public class InterstitialAdManager {
	// The app's own ad unit id is not among its resources; the ads stand-in never loads one.
	private static final String AD_UNIT_ID = "interstitial";

	/**
	 * Null until a load succeeds and again after each show. isLoaded reports exactly this.
	 */
	private static InterstitialAd mInterstitialAd;

	public static boolean isLoaded() {
		return mInterstitialAd != null;
	}

	public static void loadAd(Context context) {
		// Only a successful load sets the ad. A failed load leaves the field as it was.
		InterstitialAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				mInterstitialAd = interstitialAd;
			}
		});
	}

	/**
	 * Precondition: isLoaded() is true, since show is called on the field directly.
	 */
	public static void showAd(Activity activity) {
		mInterstitialAd.show(activity);
		// An ad is shown only once; a new one is loaded on a later visit.
		mInterstitialAd = null;
	}
}
