/*
 * Asks for Android runtime permissions from a coroutine. requestPermissions() returns true at once
 * when every permission is already granted. Otherwise it finds or adds a headless fragment under a
 * fixed tag and suspends until that fragment's result callback resumes it. The outcome is tracked
 * in analytics as request, failure or success. A dialog helper leads the user to the app's system
 * settings page.
 */
package com.tormero.babytracker.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Allows to request Android permissions. */
object PermissionHelper {
    private const val fragmentTag = "PermissionsFragment"
    const val permissionsKey = "permissions"
    val analytics: AnalyticsTracker get() = AnalyticsTracker.getInstance()

    /** Request permissions */
    suspend fun requestPermissions(activity: FragmentActivity, permissions: Array<String>): Boolean {
        if (hasAllPermissions(activity, permissions)) {
            return true
        }
        val fragmentManager = activity.supportFragmentManager
        // An existing fragment found by the tag is reused, so repeated requests do not add
        // duplicates.
        var fragment = fragmentManager.findFragmentByTag(fragmentTag) as PermissionsFragment?
        if (fragment == null) {
            fragment = PermissionsFragment()
            // commitNow attaches the fragment at once, so it can issue the request on the next
            // line.
            fragmentManager.beginTransaction().add(fragment, fragmentTag).commitNow()
        }
        return fragment.awaitPermissions(permissions)
    }

    private fun hasAllPermissions(context: Context, receiver: Array<String>): Boolean {
        // A single missing permission gives false; an empty array gives true.
        for (permission in receiver) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun showPermissionsDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(context.getString(R.string.permissions_required))
        builder.setPositiveButton(R.string.settings) { _: DialogInterface, _: Int -> launchAppDetails(context) }
        builder.create().show()
    }

    fun launchAppDetails(context: Context) {
        // The package URI selects this app's page in the system settings.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // NEW_TASK lets the settings screen start even when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Headless fragment that requests permissions and resumes the waiting coroutine with the result */
    class PermissionsFragment : Fragment() {
        /**
         * The code marks this fragment's request so that other results are ignored.
         */
        private val requestCode = 290

        /**
         * Only the latest waiting coroutine is kept; each awaitPermissions() call replaces it.
         */
        private var continuation: Continuation<Boolean>? = null

        /** Awaiting permissions */
        suspend fun awaitPermissions(permissions: Array<String>): Boolean = suspendCoroutine {
            analytics.trackEvent(permissionsKey, AnalyticsAction.REQUEST)
            continuation = it
            // The result arrives later in onRequestPermissionsResult, which resumes this
            // continuation.
            requestPermissions(permissions, requestCode)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode == this.requestCode) {
                // One denial fails the whole request: results [GRANTED, DENIED] resume with false.
                if (grantResults.isNotEmpty()) {
                    var denied = false
                    for (result in grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            denied = true
                            break
                        }
                    }
                    if (denied) {
                        analytics.trackEvent(permissionsKey, AnalyticsAction.FAILURE)
                        continuation?.resume(false)
                        return
                    }
                } else {
                    // an interrupted request delivers no results: it is cancelled
                    analytics.trackEvent(permissionsKey, AnalyticsAction.FAILURE)
                    continuation?.resume(false)
                    return
                }

                analytics.trackEvent(permissionsKey, AnalyticsAction.SUCCESS)
                // This is reached only when results arrived and none was denied.
                continuation?.resume(true)
            }
        }
    }
}
