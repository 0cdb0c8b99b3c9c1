// Stand-in for com.google.android.gms.ads.AdView of the Mobile Ads SDK (not served): a plain view; every load
// reports ERROR_CODE_NO_FILL to the AdListener, on the main thread, as no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;
    private AdRequest loadedRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loadedRequest = adRequest;
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    /** Not in the real SDK: the last request asked for, so that a test can see it. */
    public AdRequest getLoadedRequest() {
        return loadedRequest;
    }

    /**
     * pause and resume do nothing here, where the real view pauses and resumes its ad work.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
