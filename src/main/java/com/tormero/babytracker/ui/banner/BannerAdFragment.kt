/*
 * Shows one adaptive banner ad in a bottom strip and reports ad lifecycle events and touches on
 * the ad area to analytics. onViewCreated creates an AdView sized from the screen width. It gives
 * the banner container, the two safe-area views and a touch-recording layer the same pixel height.
 * onResume makes the strip visible and, while no ad has loaded yet, requests one if the network is
 * available. The inner AdListener records success in adLoaded, or hides the strip on failure so
 * the next resume retries. The AdView is paused, resumed and destroyed along with the fragment and
 * its view.
 */
package com.tormero.babytracker.ui.banner

import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.tormero.babytracker.R
import com.tormero.babytracker.R.id as ViewIds
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.CrashLogger
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.util.TimeUtils

class BannerAdFragment : Fragment() {

    /**
     * Set only by AdListener. A load failure clears it, so the next onResume requests again, while
     * a successful load stops repeat requests.
     */
    private var adLoaded = false

    private lateinit var adView: AdView

    private val settings: AppSettings = AppSettings.getInstance()

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.banner_fragment, container, false)
    }

    @SuppressWarnings("MagicNumber")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adSize = getAdSize()
        adView = AdView(context)
        adView.adSize = adSize
        adView.adUnitId = getAdUnitId()

        val bannerContainer = view.findViewById<FrameLayout>(ViewIds.bannerContainer)
        bannerContainer.addView(adView)

        // Each sibling view gets the ad's height in pixels, so the touch layer covers exactly the
        // banner strip.
        val height = adSize.getHeightInPixels(context)
        view.findViewById<FrameLayout>(ViewIds.bannerContainer).layoutParams.height = height
        view.findViewById<View>(ViewIds.safeAreaLeft).layoutParams.height = height
        view.findViewById<View>(ViewIds.safeAreaRight).layoutParams.height = height
        view.findViewById<FrameLayout>(ViewIds.touchRecorder).layoutParams.height = height
        view.findViewById<FrameLayout>(ViewIds.touchRecorder)
                .setOnTouchListener(createTouchListener())
    }

    @SuppressWarnings("MagicNumber")
    private fun createTouchListener(): View.OnTouchListener {
        return object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                val viewWidth = requireView()
                        .findViewById<FrameLayout>(ViewIds.touchRecorder).width.toFloat()
                val viewHeight = requireView()
                        .findViewById<FrameLayout>(ViewIds.touchRecorder).height.toFloat()
                // Only the first touch of a gesture is logged, as "x:y of width:height". Each
                // value is passed through TimeUtils.pxToDp and truncated to an Int.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    AnalyticsTracker.getInstance().trackEvent(
                            "ad_area",
                            AnalyticsAction.CLICK,
                            toPixels(event.x).toString() + ":" + toPixels(event.y).toString()
                                    + " of " + toPixels(viewWidth).toString() + ":" +
                                    toPixels(viewHeight).toString())
                }
                // Returning false leaves the touch unconsumed, so other views can still receive
                // it.
                return false
            }
        }
    }

    private fun loadBannerIfConnected() {
        // The cast requires the host context to be an Activity. When offline, the whole banner
        // strip is hidden instead.
        if (TimeUtils.isNetworkAvailable(context as Activity)) {
            loadAd()
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.bannerRootView).visibility = GONE
        }
    }

    private fun loadAd() {
        try {
            val adRequestBuilder = AdRequest.Builder()
            // Without consent to targeting, the request carries the AdMob "npa" = "1" extra, which
            // asks for non-personalized ads.
            if (!settings.targetedAdsAccepted) {
                addNonPersonalizedExtras(adRequestBuilder)
            }
            // Devices in this list receive test ads instead of live ones.
            addTestDevices(adRequestBuilder)
            adView.adListener = AdListener()
            adView.loadAd(adRequestBuilder.build())
        } catch (ex: Throwable) {
            CrashLogger.instance.logException(ex)
            requireView().findViewById<RelativeLayout>(ViewIds.bannerRootView).visibility = GONE
        }
    }

    private fun addTestDevices(adRequestBuilder: AdRequest.Builder) {
        adRequestBuilder.addTestDevice(testDeviceId2)
        adRequestBuilder.addTestDevice(testDeviceId3)
        adRequestBuilder.addTestDevice(testDeviceId1)
        adRequestBuilder.addTestDevice(testDeviceId5)
        adRequestBuilder.addTestDevice(testDeviceId6)
        adRequestBuilder.addTestDevice(testDeviceId4)
        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
    }

    private fun addNonPersonalizedExtras(adRequestBuilder: AdRequest.Builder) {
        val extras = Bundle()
        extras.putString("npa", "1")
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
    }

    private inner class AdListener : com.google.android.gms.ads.AdListener() {

        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            this@BannerAdFragment.adLoaded = false
            // The strip stays hidden until the next onResume makes it visible and retries, because
            // adLoaded is now false.
            requireView().findViewById<RelativeLayout>(ViewIds.bannerRootView).visibility = GONE
            AnalyticsTracker.getInstance().trackEvent(adScreenName, AnalyticsAction.FAILURE, errorCode.toString())
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            this@BannerAdFragment.adLoaded = true
            AnalyticsTracker.getInstance().trackEvent(adScreenName, AnalyticsAction.LOAD)
        }

        override fun onAdClosed() {
            super.onAdClosed()
            AnalyticsTracker.getInstance().trackEvent(adScreenName, AnalyticsAction.CLOSE)
        }

        override fun onAdOpened() {
            super.onAdOpened()
            AnalyticsTracker.getInstance().trackEvent(adScreenName, AnalyticsAction.OPEN)
        }

        override fun onAdClicked() {
            super.onAdClicked()
            AnalyticsTracker.getInstance().trackEvent(adScreenName, AnalyticsAction.CLICK)
        }
    }

    @Suppress("MagicNumber")
    private fun getAdSize(): AdSize {
        // Without an attached activity, the fixed smart-banner size is used. Otherwise the full
        // display width is converted with pxToDp and passed to the anchored adaptive size, which
        // picks a height suited to that width.
        val activity = activity ?: return AdSize.SMART_BANNER
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = TimeUtils.pxToDp(widthPixels, resources).toInt()
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    private fun getAdUnitId(): String {
        if (settings.targetedAdsAccepted) {
            return "ca-app-pub-0000000000000000/000000000"
        } else {
            return "ca-app-pub-0000000000000000/000000000"
        }
    }

    private fun toPixels(def: Float): Int {
        return TimeUtils.pxToDp(def, resources).toInt()
    }

    override fun onResume() {
        super.onResume()
        adView.resume()
        // Visibility is reset on every resume because an offline check, a failed load or an
        // exception hides the root view.
        requireView().findViewById<RelativeLayout>(ViewIds.bannerRootView).visibility = VISIBLE
        if (!adLoaded) {
            loadBannerIfConnected()
        }
    }

    override fun onPause() {
        super.onPause()
        adView.pause()
    }

    override fun onDestroyView() {
        // onViewCreated creates a new AdView for each view, so the old one is destroyed together
        // with its view.
        adView.destroy()
        super.onDestroyView()
    }

    companion object {
        /**
         * Used as the category for every ad lifecycle event sent by AdListener.
         */
        val adScreenName = "ad"
        private val screenName = "banner"
        private val testDeviceId1 = "A05C0399693C2F291DCE9F30FCFA2FA6"
        private val testDeviceId2 = "F884D6DA4F2F5255B6062411CC009220"
        private val testDeviceId3 = "DDA3C63F4C6093B9428D4624EAEEA2AA"
        private val testDeviceId4 = "04232E1986891572F5F1AF2E1BF6D5FD"
        private val testDeviceId5 = "D39DA983EAB8CF32303FE0AE8BA53FE1"
        private val testDeviceId6 = "1B4FA021D3672B70C81C060DE95AB4A1"
    }
}
