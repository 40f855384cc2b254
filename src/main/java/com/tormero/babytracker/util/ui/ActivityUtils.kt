/*
 * Extension helpers on an activity that toggle the status bar and restart the activity or the
 * whole process; ActivityUtils exposes two of them as static methods.
 */
package com.tormero.babytracker.util.ui

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.MainActivity
import kotlin.system.exitProcess

fun FragmentActivity.hideStatusBar() {
    val decorView = window.decorView
    // Assigning systemUiVisibility replaces all earlier flags instead of adding to them.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
}

fun FragmentActivity.showStatusBar() {
    val decorView = window.decorView
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}

fun Activity.restartActivity() {
    // The !! throws if the package has no launch intent.
    val intent = packageManager.getLaunchIntentForPackage(packageName)!!
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    finish()
    startActivity(intent)
}

// Schedules MainActivity to start shortly and then kills the process.
fun Activity.restartApp() {
    val startIntent = Intent(this, MainActivity::class.java)
    val requestCode = 941743
    // FLAG_CANCEL_CURRENT replaces any pending intent already registered with this request code.
    val pendingIntent = PendingIntent.getActivity(this, requestCode, startIntent, PendingIntent.FLAG_CANCEL_CURRENT)
    val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // Fires 20 ms from now on the wall clock, without waking the device; exitProcess then ends the
    // process, so the alarm starts a fresh one.
    alarmManager[AlarmManager.RTC, System.currentTimeMillis() + 20] = pendingIntent
    exitProcess(0)
}

// Java and Kotlin callers name these as ActivityUtils.showStatusBar(activity) / ActivityUtils.restartApp(activity).
object ActivityUtils {
    @JvmStatic fun showStatusBar(activity: FragmentActivity) = activity.showStatusBar()
    @JvmStatic fun restartApp(activity: Activity) = activity.restartApp()
}
