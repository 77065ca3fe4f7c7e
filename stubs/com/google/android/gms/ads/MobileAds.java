// Stand-in for the ad service's entry point: no ad server can be reached here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

	/**
	 * The real SDK initializes here; this stub does nothing.
	 */
	public static void initialize(Context context) {
	}

	/**
	 * The listener is never called here, unlike the real SDK.
	 */
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
	}
}
