/*
 * show checks the stored settings. If a showing is allowed, it records the showing and opens a
 * dialog with rate and later buttons. rate marks the app as rated and opens its store page.
 */
package com.tormero.babytracker.ui.common

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import org.joda.time.LocalDate

// Asks the user to rate the app, at most once a day and MAX_SHOWN_TIMES in all, never after the user rated it.
class RateAppDialog(private val activity: FragmentActivity) {
    private val settings = AppSettings.factory.getInstance()

    fun show() {
        val today = LocalDate.now()
        // After showings on three different days the count is 3, and every later call returns
        // here. A second call on the same day also returns.
        if (settings.isUserRatedApp || settings.rateAppDialogShownTimes >= MAX_SHOWN_TIMES ||
                today == settings.lastRateAppDialogDate) return
        // The count and date are saved before the dialog appears, so closing it with the later
        // button still uses up one showing.
        settings.rateAppDialogShownTimes = settings.rateAppDialogShownTimes + 1
        settings.lastRateAppDialogDate = today
        AnalyticsTracker.getInstance().trackEvent("rate_app_dialog", AnalyticsAction.OPEN)
        AlertDialog.Builder(activity)
            .setMessage(R.string.rate_app_text)
            .setPositiveButton(R.string.rate_app_rate) { _, _ -> rate() }
            .setNegativeButton(R.string.rate_app_later, null)
            .show()
    }

    private fun rate() {
        // Set before the store opens, so the dialog stops appearing even if the user leaves the
        // store without rating.
        settings.isUserRatedApp = true
        AnalyticsTracker.getInstance().trackEvent("rate_app_dialog", AnalyticsAction.CLICK, "rate")
        val uri = "details?id=" + activity.packageName
        // The market: scheme needs a store app. Without one, startActivity throws
        // ActivityNotFoundException and the web page opens instead.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://$uri")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/$uri")))
        }
    }

    companion object {
        private const val MAX_SHOWN_TIMES = 3
    }
}
