// Stand-in for the ad service's initialization listener: no ad server can be reached here.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus initializationStatus);
}
