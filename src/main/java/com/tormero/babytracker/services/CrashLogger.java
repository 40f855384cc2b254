/*
 * Sends log messages and exceptions to Crashlytics only after initialize has started Fabric. It
 * does that once, and only when the user has accepted analytics in AppSettings. Until then both
 * logging methods do nothing.
 */
package com.tormero.babytracker.services;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Crash reporting through Crashlytics.
 */
public final class CrashLogger {

    public static final CrashLogger instance = new CrashLogger();

    private static boolean enabled;

    private CrashLogger() {
    }

    /**
     * Enables crash logging if user has accepted analytics.
     */
    public final void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        // Needs SettingsFactory.createInstance to have run first, otherwise getInstance throws.
        boolean analyticsAccepted = AppSettings.factory.getInstance().getAnalyticsAccepted();
        if (!CrashLogger.enabled && analyticsAccepted) {
            Fabric.with(context, new Crashlytics());
            // Nothing here resets the flag, so later calls skip setup, and logging continues even
            // if analytics is turned off afterwards.
            CrashLogger.enabled = true;
        }
    }

    /**
     * Logs message to the crash log.
     */
    public final void logMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");

        if (enabled) {
            Crashlytics.log(message);
        }
    }

    /**
     * Logs exception to the crash log.
     */
    public final void logException(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");

        if (enabled) {
            Crashlytics.logException(e);
        }
    }
}
