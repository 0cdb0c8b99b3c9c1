// Stand-in for com.google.android.gms.ads.AdRequest of the Mobile Ads SDK (not served): only the members the app calls.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Bundle networkExtras;
    private final Set<String> keywords;

    private AdRequest(Builder builder) {
        networkExtras = builder.networkExtras;
        keywords = builder.keywords;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        // This gives the last added bundle for any class, or null if none was added, where the
        // real request keeps one bundle per adapter class.
        return networkExtras;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public static final class Builder {
        private Bundle networkExtras;
        private final Set<String> keywords = new HashSet<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras = networkExtras;
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
