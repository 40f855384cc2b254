/*
 * Shows a preloaded rewarded video and reports its outcome. showRewardAd marks the session started
 * and takes the ad ThreadLoadAds left in rewardCache. It attaches the reward and download
 * listeners before calling showRewardVideoAd, then empties the cache. The caller's onReward runs
 * only on a valid reward verification. Closing the ad, or finding no cached ad, goes through
 * finishRewardActivity, which releases StartActivity and clears MISC.sessionStarted.
 */
package com.dorderix.supads.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dorderix.supads.utils.MISC;
import com.dorderix.supads.utils.Pair;
import com.dorderix.supads.utils.ThreadLoadAds;

public class TTRewardClass {
    /**
     * Public and not final, so the tag returned by getLogTag and used by every listener log can be
     * reassigned at runtime.
     */
    public static String TAG = "TTRewardClass";

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Only an instance whose class is exactly StartActivity gets onAdFinished. The session flag is
     * cleared for any activity, including null.
     */
    public static void finishRewardActivity(Activity activity) {
        if (activity != null && StartActivity.class.getName().equals(activity.getClass().getName())) {
            ((StartActivity) activity).onAdFinished();
        }
        MISC.sessionStarted = false;
    }

    public static void attachDownloadListener(TTRewardVideoAd ad) {
        // Unlike the interstitial version, download callbacks are attached regardless of
        // interaction type, and they only log.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(getLogTag(), "onDownloadActive: ");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(getLogTag(), "onDownloadFailed: ");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.d(getLogTag(), "onDownloadFinished: ");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(getLogTag(), "onDownloadPaused: ");
            }

            @Override
            public void onIdle() {
                Log.d(getLogTag(), "onIdle: ");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.d(getLogTag(), "onInstalled: ");
            }
        });
    }

    public static void attachRewardListener(TTRewardVideoAd ad, final Activity activity, final Runnable onReward) {
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdClose() {
                Log.d(getLogTag(), "onAdClose: ");
                finishRewardActivity(activity);
            }

            @Override
            public void onAdShow() {
                Log.d(getLogTag(), "onAdShow: ");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d(getLogTag(), "onAdVideoBarClick: ");
            }

            @Override
            public void onRewardVerify(boolean valid, int amount, String name, int code, String msg) {
                Log.d(getLogTag(), "onRewardVerify: valid: " + valid + " count: " + amount + " name: " + name);

                // A false valid flag or a null callback skips the reward. The amount and name are
                // only logged.
                if (valid && onReward != null) {
                    onReward.run();
                }
            }

            @Override
            public void onSkippedVideo() {
                Log.d(getLogTag(), "onSkippedVideo: ");
            }

            @Override
            public void onVideoComplete() {
                Log.d(getLogTag(), "onVideoComplete: ");
            }

            @Override
            public void onVideoError() {
                Log.d(getLogTag(), "onVideoError: ");
            }

            @Override
            public void onRewardArrived(boolean valid, int type, Bundle extra) {

            }
        });
    }

    public static void showRewardAd(Activity ctx, Runnable onReward) {
        // Set before the cache check, so the empty-cache branch below relies on
        // finishRewardActivity to reset it.
        MISC.sessionStarted = true;

        Pair<TTRewardVideoAd, Long> cache = ThreadLoadAds.rewardCache;
        if (cache != null) {
            TTRewardVideoAd ad = cache.getFirst();
            attachRewardListener(ad, ctx, onReward);
            attachDownloadListener(ad);
            ad.showRewardVideoAd(ctx);
            // Cleared after showing so a later call cannot replay this ad. Until the loader
            // refills it, calls take the empty branch and finish at once.
            ThreadLoadAds.rewardCache = null;
        } else {
            finishRewardActivity(ctx);
        }
    }
}
