// Stand-in for the ad service's banner view: no ad server can be reached here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The listener is dropped here, unlike the real AdView.
	 */
	public void setAdListener(AdListener adListener) {
	}

	// Never calls onAdLoaded, so the banner stays hidden.
	public void loadAd(AdRequest adRequest) {
	}
}
