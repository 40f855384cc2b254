package com.tormero.babytracker.services;

import a.f.b.k;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.a.a.a.c;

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
        k.b(context, "context");

        boolean enabled = AppSettings.factory.getInstance().getAnalyticsAccepted();
        if (!CrashLogger.enabled && enabled) {
            c.a(context, (io.a.a.a.i) new Crashlytics());
            CrashLogger.enabled = true;
        }
    }

    /**
     * Logs message to the crash log.
     */
    public final void logMessage(String message) {
        k.b(message, "message");

        if (enabled) {
            Crashlytics.log(message);
        }
    }

    /**
     * Logs exception to the crash log.
     */
    public final void logException(Throwable e) {
        k.b(e, "e");

        if (enabled) {
            Crashlytics.logException(e);
        }
    }
}
