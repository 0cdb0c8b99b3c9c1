// Stand-in for com.google.ads.consent.ConsentInformation of the consent SDK, which is not served: an update
// request always fails (reported on the main thread), and the request location is never known to be in the EEA.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;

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
                listener.onFailedToUpdateConsentInfo("The consent service is not available.");
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }
}
