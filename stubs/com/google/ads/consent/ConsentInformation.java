// Stand-in for the Google Consent SDK (com.google.ads.consent), a service not served here: a consent update fails as with no network.
package com.google.ads.consent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
    private static ConsentInformation instance;
    private final List<String> testDevices = new ArrayList<>();
    private DebugGeography debugGeography;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void setDebugGeography(DebugGeography geography) {
        debugGeography = geography;
    }

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Always fails here without any request, unlike the Google Consent SDK, which asks its
        // server.
        listener.onFailedToUpdateConsentInfo("Could not reach the consent server");
    }

    public List<AdProvider> getAdProviders() {
        return new ArrayList<>();
    }
}
