// Stand-in for the consent service's consent state: no consent server can be reached here, so every
// update fails and ads may never be requested.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
		// Fails synchronously; the library answers asynchronously.
		failureListener.onConsentInfoUpdateFailure(new FormError(2, "No consent server can be reached"));
	}

	public boolean canRequestAds() {
		return false;
	}
}
