/*
 * For each extra in the received intent, reads the value as a ComponentName, looks up that app's
 * display label through the package manager and records a share event under the "monthly_photos"
 * category with that label.
 */
package com.tormero.babytracker.services

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker

class ShareReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // Throws if the intent has no extras, and every extra value must be a ComponentName or the
        // cast fails.
        for (key in intent.extras!!.keySet()) {
            val packageName =
                (intent.extras!![key] as ComponentName).getPackageName()

            val packageManager = context.packageManager
            val app = packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
            val label = packageManager.getApplicationLabel(app) as String
            AnalyticsTracker.getInstance().trackEvent(
                "monthly_photos",
                AnalyticsAction.SHARE,
                label
            )
        }

    }
}
