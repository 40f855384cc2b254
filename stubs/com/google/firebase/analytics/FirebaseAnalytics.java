// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served here): an analytics service.
// Events, screens and user properties go to the device log while collection is enabled; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserId(String id) {
        log("user id " + id);
    }

    public void setUserProperty(String name, String value) {
        log("user property " + name + "=" + value);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        log("screen " + screenName);
    }

    public void logEvent(String name, Bundle params) {
        log("event " + name + " " + params);
    }

    private void log(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }
}
