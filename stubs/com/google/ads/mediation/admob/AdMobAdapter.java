// Stand-in for com.google.ads.mediation.admob.AdMobAdapter of the Mobile Ads SDK (not served): the app only
// names the class, as the key of its network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
