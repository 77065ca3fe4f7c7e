// Stand-in for the ad service's initialization status: no ad server can be reached here.
package com.google.android.gms.ads.initialization;

/**
 * Lacks getAdapterStatusMap, unlike the real interface.
 */
public interface InitializationStatus {
}
