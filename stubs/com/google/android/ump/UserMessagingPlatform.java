// Stand-in for the consent service's entry point: no consent server can be reached here.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation();
	}

	// No form can be loaded, so the listener hears of the failure at once.
	public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		// The library passes null when nothing fails.
		listener.onConsentFormDismissed(new FormError(2, "No consent server can be reached"));
	}
}
