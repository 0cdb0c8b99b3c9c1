// Stand-in for com.google.android.gms.ads.AdListener of the Mobile Ads SDK (not served): only the members the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
