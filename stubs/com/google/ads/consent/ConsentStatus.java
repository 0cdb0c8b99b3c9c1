// Stand-in for com.google.ads.consent.ConsentStatus of the consent SDK (not served).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
