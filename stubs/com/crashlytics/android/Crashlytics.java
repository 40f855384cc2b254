// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics, not served here): a crash-report
// service. Its kit writes messages and exceptions to the device log; nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
