/*
 * Runs the settings screen: each row in the inflated layout is wired to an action such as opening
 * alarms, the backup dialog, the unit selector, a share chooser, the about screen, feedback or the
 * rating dialog. Listeners are attached only in onViewCreated, because every lookup goes through
 * requireView. The fragment is subscribed to the app event bus from onCreate until onDestroy, and
 * a units-changed event rebuilds the units row summary. Sharing passes through shareApp,
 * buildShareIntent, buildShareUrl and createChooser in that order.
 */
package com.tormero.babytracker.ui.settings

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorderix.supads.activity.AboutActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.services.ShareReceiver
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsScreen
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.services.events.EventListener
import com.tormero.babytracker.ui.alarms.AlarmsFragment
import com.tormero.babytracker.ui.common.FeedbackLauncher
import com.tormero.babytracker.ui.common.RateAppDialog
import com.tormero.babytracker.ui.settings.backup.TransferDataDialog
import com.tormero.babytracker.util.UnitConverter
import com.tormero.babytracker.util.ui.ActivityUtils
import com.tormero.babytracker.util.ui.FragmentNavigator
import java.net.URLEncoder

class SettingsFragment : Fragment(), EventListener {

    /**
     * Both are process-wide singletons, so this fragment shares them with the rest of the app.
     */
    private val eventBus = EventBus.getInstance()
    private val analytics = AnalyticsTracker.getInstance()

    // Starts listening for unit changes
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription outlives the view, and onEvent relies on requireView, so its handler
        // assumes a view exists when the event arrives.
        eventBus.subscribe(this, AppEvent.EventNames.unitsChanged)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.settings_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A detached fragment has no context; in that case no listeners are attached and no screen
        // view is tracked.
        val context = context ?: return

        setupClickListeners(context)
        analytics.trackScreen(activity as Activity, AnalyticsScreen.SETTINGS)
    }

    // Shows the status bar again before handing over to the base class
    override fun onDestroyView() {
        val activity = activity ?: return
        ActivityUtils.showStatusBar(activity)
        super.onDestroyView()
    }

    // Stops listening for unit changes
    override fun onDestroy() {
        super.onDestroy()
        eventBus.unsubscribe(this)
    }

    /**
     * Looks up each row by id in the view created by onCreateView, so this must only run after the
     * view exists.
     */
    private fun setupClickListeners(context: Context) {
        requireView().findViewById<ImageView>(R.id.backButton).apply {
            setOnClickListener { FragmentNavigator.goBack(this@SettingsFragment) }
        }
        requireView().findViewById<SettingsArrowView>(R.id.alarmsView).apply {
            setOnClickListener {
                // The activity is read again at click time, so a click that arrives after
                // detaching does nothing.
                val activity = activity ?: return@setOnClickListener
                FragmentNavigator.show(AlarmsFragment(), activity)
            }
        }
        requireView().findViewById<SettingsArrowView>(R.id.backupView).apply {
            setOnClickListener {
                openBackup()
            }
        }

        requireView().findViewById<SettingsArrowWithValueView>(R.id.unitsView).apply {
            setOnClickListener { openUnitSelector() }
        }

        // Fills in the summary once at setup; later changes arrive through onEvent.
        requireView().findViewById<SettingsArrowWithValueView>(R.id.unitsView).apply {
            updateUnitsValue(this)
        }

        requireView().findViewById<SettingsArrowView>(R.id.recommendFriendView).apply {
            setOnClickListener { shareApp() }
        }
        requireView().findViewById<SettingsArrowView>(R.id.termsAndPrivacyView).apply {
            setOnClickListener {
                val activity = activity as Activity
                val intent = Intent(activity, AboutActivity::class.java)
                activity.startActivity(intent)
            }
        }
        requireView().findViewById<SettingsArrowView>(R.id.sendFeedbackView).apply {
            setOnClickListener { FeedbackLauncher(context, "feedback").open() }
        }
        requireView().findViewById<SettingsArrowView>(R.id.rateUsView).apply {
            setOnClickListener { openRateDialog() }
        }
    }

    /**
     * Joins the four unit labels with " / " in the fixed order weight, length, volume,
     * temperature, so four labels give a string of the form "a / b / c / d".
     */
    private fun updateUnitsValue(settingsArrowWithValueView: SettingsArrowWithValueView) {
        val context = context ?: return
        settingsArrowWithValueView.setValue(
                "${UnitConverter.getWeightLabel(context)} / ${UnitConverter.getLengthLabel(context)} / ${UnitConverter.getVolumeLabel(
                        context)} / ${UnitConverter.getTemperatureLabel(context)}")
    }

    private fun shareApp() {
        val context = context ?: return

        // The click is logged before the chooser opens.
        analytics.trackEvent("recommend_friend", AnalyticsAction.CLICK)
        val intent = buildShareIntent(context)
        startActivity(createChooser(context, intent))
    }

    private fun buildShareIntent(context: Context): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND)
        val shareGplusUrl = buildShareUrl(context)

        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // The link is appended directly after the share text, so any separating space has to come
        // from that string resource.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text) + shareGplusUrl)
        return shareIntent
    }

    private fun buildShareUrl(context: Context): String {
        // The referrer parameter is left empty here and filled by the encoded value built below.
        val market = "https://play.google.com/store/apps/details?id=" + context.packageName +
                "&referrer="
        // The referrer is encoded twice, once here and again inside the outer link, so a "&"
        // becomes "%26" and then "%2526" in the final URL.
        val referrer = URLEncoder.encode("utm_source=app_settings&" + "utm_medium=all_apps&" +
                "utm_campaign=recommend_via_apps", "utf-8")
        return "https://play.app.goo.gl/?link=" + URLEncoder.encode(market + referrer,
                "utf-8")
    }

    private fun createChooser(context: Context, shareIntent: Intent): Intent {
        // The createChooser overload that takes an IntentSender only exists from API 22
        // (LOLLIPOP_MR1), so older devices get the plain chooser.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent.createChooser(shareIntent, getString(R.string.share_app))
        } else {
            // On API 22 and above the system reports the chosen target to ShareReceiver through
            // the PendingIntent's IntentSender.
            val rcvIntent = Intent(context, ShareReceiver::class.java)
            // A fixed request code with flags 0 means repeated shares match, and reuse, the same
            // broadcast PendingIntent.
            val id = 1008
            val rcvPendingIntent = PendingIntent.getBroadcast(context, id, rcvIntent, 0)
            Intent.createChooser(shareIntent, getString(R.string.share_app), rcvPendingIntent.intentSender)
        }
    }

    private fun openRateDialog() {
        // Checks the fragment's context, which is its host; if that host is not a
        // FragmentActivity, the click does nothing.
        if (context is FragmentActivity) {
            RateAppDialog(context as FragmentActivity).show()
        }
    }

    private fun openBackup() {
        val context = context ?: return
        // Both context and fragment manager are needed by the dialog, so it is not shown when the
        // fragment is not attached.
        val fragmentManager = fragmentManager ?: return
        TransferDataDialog(context, fragmentManager).show()
    }

    private fun openUnitSelector() {
        val context = this.context ?: return
        analytics.trackEvent("settings_unit_selector", AnalyticsAction.OPEN)
        UnitSelectorDialog().show(context)
    }

    override fun onEvent(event: String) {
        // Only the units-changed event is handled; every other event name is ignored.
        when (event) {
            AppEvent.EventNames.unitsChanged -> {
                requireView().findViewById<SettingsArrowWithValueView>(R.id.unitsView).apply {
                    updateUnitsValue(this)
                }
            }
            else -> return
        }
    }

    companion object {
        val TAG = "SettingsFragment"
    }
}
