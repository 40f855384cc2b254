// Stand-in for the Google Consent SDK (com.google.ads.consent), a service not served here: a consent update fails as with no network.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA
}
