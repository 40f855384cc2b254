/*
 * Robolectric tests of the splash, reward, interaction and background-loading ad flows, run with
 * no real ad available. Static state is shared between the tests: the splash code id,
 * MISC.sessionStarted, TTAdManagerHolder.adNative, the ThreadLoadAds caches and its pending-load
 * queue. Tests that change it restore it in finally blocks. Where no ad is cached, each flow is
 * expected to finish its activity and leave sessionStarted false.
 */
package com.dorderix.supads.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dorderix.supads.utils.MISC;
import com.dorderix.supads.utils.Pair;
import com.dorderix.supads.utils.TTAdManagerHolder;
import com.dorderix.supads.utils.ThreadLoadAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdFlowsTest {

    @Test
    public void splashWithoutCodeIdFinishesAtOnceWithItsResult() {
        // An empty code id skips the ad: the splash finishes during setup with RESULT_OK and the
        // "gotoNextActivity" result.
        TTSplashActivity.codeId = "";
        TTSplashActivity splash = Robolectric.buildActivity(TTSplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertEquals("gotoNextActivity", shadowOf(splash).getResultIntent().getStringExtra("result"));
        assertFalse(MISC.sessionStarted);
    }

    @Test
    public void splashWithCodeIdGetsNoAdAndFinishesAfterItsTimeout() {
        // With a code id set, setup starts a session and the splash waits for an ad.
        TTSplashActivity.init(RuntimeEnvironment.getApplication(), "app", "Baby Tracker", "splash-code");
        try {
            TTSplashActivity splash = Robolectric.buildActivity(TTSplashActivity.class).setup().get();
            assertTrue(MISC.sessionStarted);
            // Idling 2900 ms leaves the splash open and 200 ms more closes it, which bounds its
            // timeout between 2.9 and 3.1 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
            assertFalse(splash.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(splash.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        } finally {
            // codeId is static, so it is cleared for the other tests.
            TTSplashActivity.codeId = "";
        }
    }

    @Test
    public void rewardAdWithoutCachedAdEndsWithoutReward() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        boolean[] rewarded = {false};
        // The callback sets the flag only if a reward is granted; with no cached ad none is, and
        // the activity finishes.
        TTRewardClass.showRewardAd(start, () -> rewarded[0] = true);
        assertFalse(rewarded[0]);
        assertTrue(start.isFinishing());
        assertFalse(MISC.sessionStarted);
    }

    @Test
    public void anAdHandedOverByTheCachedCallbackIsShownAndRewardsOnlyAVerifiedView() throws Exception {
        boolean[] verified = {false};
        // A stub ad whose show call reports the reward check with the current value of
        // verified[0].
        TTRewardVideoAd ad = new TTRewardVideoAd() {
            RewardAdInteractionListener listener;

            public void setDownloadListener(TTAppDownloadListener l) {
            }

            public void setRewardAdInteractionListener(RewardAdInteractionListener l) {
                listener = l;
            }

            public void showRewardVideoAd(Activity activity) {
                listener.onRewardVerify(verified[0], 1, "coin", 0, "");
            }
        };
        TTAdNative sdk = TTAdManagerHolder.adNative;
        // A replacement loader that hands the stub ad straight to the cached callback, with no
        // network.
        TTAdManagerHolder.adNative = new TTAdNative.NoFill() {
            @Override
            public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                listener.onRewardVideoCached(ad);
            }
        };
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            for (boolean valid : new boolean[]{false, true}) {
                verified[0] = valid;
                // The Pair holds the loader method and its code id, the same shape the queue
                // takes; the call must leave the stub ad first in rewardCache.
                ThreadLoadAds.loadTTReward("reward-code", new Pair<>(ThreadLoadAds.class.getMethod("loadTTReward", String.class, Pair.class), "reward-code"));
                assertSame(ad, ThreadLoadAds.rewardCache.getFirst());
                boolean[] rewarded = {false};
                TTRewardClass.showRewardAd(start, () -> rewarded[0] = true);
                // The loop runs with verification false, then true, and the reward callback must
                // fire only on the verified pass.
                assertEquals(valid, rewarded[0]);
            }
        } finally {
            // The SDK loader, the queue and the reward cache are static, so they are restored for
            // the other tests.
            TTAdManagerHolder.adNative = sdk;
            ThreadLoadAds.pendingLoads.clear();
            ThreadLoadAds.rewardCache = null;
        }
    }

    @Test
    public void interactionAdWithoutCachedAdCloses() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TTInteractionClass.show(start);
        assertTrue(start.isFinishing());
        assertFalse(MISC.sessionStarted);
    }

    @Test
    public void loadThreadRunsQueuedLoadersAndNoAdArrives() throws Exception {
        // init queues one loader, and the two enqueued here make 3.
        TTInteractionClass.init(RuntimeEnvironment.getApplication(), "app", "Baby Tracker", "interaction-code");
        ThreadLoadAds.enqueue(new Pair<>(ThreadLoadAds.class.getMethod("loadTTBannerAd", String.class, Pair.class), "banner-code"));
        ThreadLoadAds.enqueue(new Pair<>(ThreadLoadAds.class.getMethod("loadTTReward", String.class, Pair.class), "reward-code"));
        assertEquals(3, ThreadLoadAds.pendingLoads.size());
        ThreadLoadAds.startThread();
        // Three seconds of main-looper time let the load thread drain the queue; with no ad
        // delivered, every cache stays null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ThreadLoadAds.pendingLoads.isEmpty());
        assertNull(ThreadLoadAds.interactionCache);
        assertNull(ThreadLoadAds.bannerCache);
        assertNull(ThreadLoadAds.rewardCache);
    }

    @Test
    public void exitEventEndsTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The exit event must finish whichever activity it is given.
        StartActivity.onEventExit(activity);
        assertTrue(activity.isFinishing());
    }
}
