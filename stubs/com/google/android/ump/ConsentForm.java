// Stand-in for the consent service's form: no consent server can be reached here, so no form is shown.
package com.google.android.ump;

public interface ConsentForm {

	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}
}
