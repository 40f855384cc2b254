/*
 * Runs the banner fragment in a bare FragmentActivity under Robolectric with targeted-ad consent
 * turned off, and checks three stages in order: the ad request it builds, the hidden banner and
 * logged failure once the main looper has run, and the analytics event for a touch on the banner
 * area. analyticsLog joins every message logged under the "Analytics" tag into one string, so each
 * check is a substring search over all events logged so far.
 */
package com.tormero.babytracker.ui.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.tormero.babytracker.R;
import com.tormero.babytracker.core.CoreTestApp;
import com.tormero.babytracker.services.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BannerAdFragmentTest {

    private static String analyticsLog() {
        return ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void bannerWithoutAdHidesItselfAndAsksForNonPersonalisedAds() {
        CoreTestApp.INSTANCE.start();
        AppSettings.factory.getInstance().setTargetedAdsAccepted(false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BannerAdFragment()).commitNow();
        View root = activity.findViewById(R.id.bannerRootView);
        // The AdView is the first child of the banner container.
        AdView adView = (AdView) ((ViewGroup) activity.findViewById(R.id.bannerContainer)).getChildAt(0);
        assertEquals(View.VISIBLE, root.getVisibility());
        // The consent setting from the start of the test must reach the request as the "npa"
        // network extra set to "1" in the AdMob adapter's bundle.
        assertEquals("1", adView.request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // Until the paused main looper runs its posted work, the banner stays visible; afterwards
        // the failed load must hide the whole root view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, root.getVisibility());
        assertTrue(analyticsLog().contains("ad_failure 3"));

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at 0,0 is enough, and only the "0:0 of" start of the logged message
        // is checked, not what follows it.
        activity.findViewById(R.id.touchRecorder).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(analyticsLog().contains("ad_area_click 0:0 of"));
    }
}
