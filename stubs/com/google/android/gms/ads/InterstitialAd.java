/*
 * Stand-in for the ads SDK's InterstitialAd. There is no network: loadAd readies an ad at once,
 * isLoaded says whether one is ready, and show uses it up and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // there is no ad server to ask for this unit's ads
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
