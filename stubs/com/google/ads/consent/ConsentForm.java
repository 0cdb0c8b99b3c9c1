// Stand-in for com.google.ads.consent.ConsentForm of the consent SDK, which is not served: no form can be shown to
// a user. Loading reports an error to the listener (on the main thread) unless ConsentInformation holds a consent
// status; then the form loads, and showing it opens and closes it at once with that status kept, not ad-free.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;
    private final ConsentInformation consentInformation;

    private ConsentForm(Builder builder) {
        this.listener = builder.listener;
        this.consentInformation = ConsentInformation.getInstance(builder.context);
    }

    public void load() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (consentInformation.getConsentStatus() == null) {
                        listener.onConsentFormError("The consent form is not available.");
                    } else {
                        listener.onConsentFormLoaded();
                    }
                }
            });
        }
    }

    public void show() {
        if (listener != null) {
            listener.onConsentFormOpened();
            listener.onConsentFormClosed(consentInformation.getConsentStatus(), false);
        }
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;

        /**
         * The privacy policy URL is dropped, and the option methods below only return the builder,
         * where the real form shows the URL and the chosen options.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
