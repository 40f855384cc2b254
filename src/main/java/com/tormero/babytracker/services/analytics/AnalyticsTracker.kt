/*
 * Sends app events to Firebase Analytics and mirrors each one to CrashLogger and Logcat. Event
 * names join the snake-cased category and action, and the label travels as a "label" parameter.
 * Collection follows the stored analytics consent when init creates the single instance, and
 * setAnalyticsEnabled can change it later.
 */
package com.tormero.babytracker.services.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.CrashLogger
import com.tormero.babytracker.util.TimeUtils

class AnalyticsTracker private constructor(private val context: Context) {

    private val settings = AppSettings.factory.getInstance()
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    init {
        setAnalyticsEnabled(settings.analyticsAccepted)
    }

    fun trackScreen(activity: Activity?, screenName: AnalyticsScreen) {
        // The event uses the enum's name, while the Firebase screen name uses toString, and the
        // two can differ if the enum overrides toString.
        trackEvent(screenName.name, AnalyticsAction.OPEN)
        if (activity != null) {
            firebaseAnalytics.setCurrentScreen(activity, screenName.toString(), null)
        }
    }

    @JvmOverloads
    fun trackEvent(category: String, action: AnalyticsAction, label: String = "") {
        logEvent(category, action.name, label)
        CrashLogger.instance.logMessage("$category: ${action.name}: $label")
        Log.d(
            TAG,
            """Sending event to analytics... 
${category.toLowerCase()}_${action.name.toLowerCase()} $label"""
        )
    }

    fun setAnalyticsEnabled(enabled: Boolean) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)
        // The user id, the baby_month property and crash logging are set up only when collection
        // is turned on; disabling leaves them as they were.
        if (enabled) {
            firebaseAnalytics.setUserId(settings.userId)
            firebaseAnalytics.setUserProperty("baby_month", "" + TimeUtils.monthsSinceBirth())
            CrashLogger.instance.initialize(context)
        }
    }

    private fun logEvent(category: String, action: String, label: String) {
        val categoryName = toSnakeCase(category)
        var eventName = toSnakeCase(action)
        val labelName = toSnakeCase(label)
        // For example, category "monthly_photos" and action SHARE give the event
        // "monthly_photos_share", and an empty category leaves just "share".
        if (categoryName!!.isNotEmpty())
            eventName = categoryName + "_" + eventName
        val bundle = Bundle()
        bundle.putString(PARAM_LABEL, labelName)
        firebaseAnalytics.logEvent(eventName!!, bundle)
    }

    companion object {
        private const val TAG = "Analytics"
        private const val PARAM_LABEL = "label"

        private lateinit var analytics: AnalyticsTracker

        fun getInstance() = analytics

        fun init(context: Context): AnalyticsTracker {
            analytics = AnalyticsTracker(context)
            return analytics
        }

        fun toSnakeCase(text: String?): String? {
            if (text == null || text.isEmpty())
                return text
            // Splits on single spaces and drops trailing empty pieces, so "Monthly Photos" becomes
            // "monthly_photos", while doubled spaces leave doubled underscores.
            val words = text.toLowerCase().split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            val builder = StringBuilder()
            builder.append(words[0])
            for (i in 1 until words.size) {
                builder.append("_")
                builder.append(words[i])
            }
            return builder.toString()
        }
    }
}
