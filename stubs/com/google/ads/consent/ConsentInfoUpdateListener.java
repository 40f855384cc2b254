// Stand-in for the Google Consent SDK (com.google.ads.consent), a service not served here: a consent update fails as with no network.
package com.google.ads.consent;

public abstract class ConsentInfoUpdateListener {
    public abstract void onConsentInfoUpdated(ConsentStatus consentStatus);

    public abstract void onFailedToUpdateConsentInfo(String errorDescription);
}
