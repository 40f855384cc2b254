/*
 * Sets up process-wide services at application start in a fixed order: Firebase, Joda-Time, a time
 * zone fix, the database and settings, locale, analytics, alarms, then the WebView data directory.
 * The database opened here is kept in a field so that onTerminate can close it. The device locale
 * is applied again on each configuration change.
 */
package com.tormero.babytracker;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;
import androidx.startup.AppInitializer;

import com.google.firebase.FirebaseApp;
import com.tormero.babytracker.db.AppDatabase;
import com.tormero.babytracker.services.AppSettings;
import com.tormero.babytracker.services.LocalesManager;
import com.tormero.babytracker.services.TimeZoneFixer;
import com.tormero.babytracker.services.alarm.AlarmNotifier;
import com.tormero.babytracker.services.alarm.AlarmScheduler;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;

import net.danlew.android.joda.JodaTimeAndroid;
import net.danlew.android.joda.JodaTimeInitializer;

public final class ParentingApp extends MultiDexApplication {
    private AppDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(getApplicationContext());
        JodaTimeAndroid.init(this);
        AppInitializer.getInstance(this).initializeComponent(JodaTimeInitializer.class); // no-op where androidx.startup already ran it
        // Runs after Joda-Time is initialized and before the database and services that use dates.
        TimeZoneFixer.instance.fixLegacyTimeZone();
        initDatabase();
        initServices();
        initAnalytics();
        initAlarms();
        setupWebViewDataDirectory();
    }

    private void initServices() {
        LocalesManager.Companion.init(getApplicationContext())
                .applyLocaleFromDevice();
    }

    /**
     * The AppSettings instance is created only after the database is opened; MainActivity later
     * reads it through getInstance.
     */
    private void initDatabase() {
        AppDatabase database = AppDatabase.Companion.getDatabase(getApplicationContext());
        this.database = database;
        database.open();
        AppSettings.factory.createInstance();
    }

    private void initAlarms() {
        AlarmNotifier.Companion.init(getApplicationContext());
        AlarmScheduler.Companion.init(getApplicationContext());
    }

    private void initAnalytics() {
        AnalyticsTracker.Companion.init(getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalesManager.Companion.getInstance().applyLocaleFromDevice();
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this close may never run
        // there.
        database.close();
        super.onTerminate();
    }

    /**
     * From Android P on, a WebView data directory cannot be shared between processes. Every
     * process other than the main one, whose name equals the package name, gets its process name
     * as a suffix.
     */
    private final void setupWebViewDataDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
}
