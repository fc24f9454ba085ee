/*
 * Stand-in for the ads SDK's OnInitializationCompleteListener, called back by MobileAds.initialize.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
