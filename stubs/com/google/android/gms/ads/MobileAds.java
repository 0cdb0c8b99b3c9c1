// Stand-in for com.google.android.gms.ads.MobileAds of the Mobile Ads SDK (not served): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Nothing to start: no ad is served. */
    public static void initialize(Context context, String applicationCode) {
    }
}
