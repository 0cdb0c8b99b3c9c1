// Stand-in for com.google.ads.consent.ConsentInformation of the consent SDK, which is not served: an update
// request fails (reported on the main thread) unless a consent status has been set, which it then reports; the
// request location is in the EEA only when the debug geography says so.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;
    private ConsentStatus consentStatus;
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (consentStatus == null) {
                    listener.onFailedToUpdateConsentInfo("The consent service is not available.");
                } else {
                    listener.onConsentInfoUpdated(consentStatus);
                }
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        // The status is kept only in memory for the process, where the real SDK stores it in the
        // app's preferences so that it outlasts a restart.
        this.consentStatus = consentStatus;
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }
}
