package com.tormero.babytracker.core

import android.content.Context
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import com.tormero.babytracker.db.AppDatabase
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.LocalesManager
import com.tormero.babytracker.services.alarm.AlarmScheduler
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import net.danlew.android.joda.JodaTimeInitializer
import org.robolectric.RuntimeEnvironment

/** Starts the core services as the app does at start-up (ParentingApp). */
object CoreTestApp {
    fun start(): Context {
        val context = RuntimeEnvironment.getApplication()
        // FileProvider keeps the roots of the first test's files dir in a static cache; each test has its own dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Start-up order matters: time zones first, then the database, then settings and the
        // services that read them.
        AppInitializer.getInstance(context).initializeComponent(JodaTimeInitializer::class.java)
        AppDatabase.getDatabase(context).open()
        // createInstance builds fresh settings from the just-opened database, replacing any left
        // by an earlier test.
        AppSettings.factory.createInstance()
        LocalesManager.init(context)
        AnalyticsTracker.init(context)
        AlarmScheduler.init(context)
        return context
    }
}
