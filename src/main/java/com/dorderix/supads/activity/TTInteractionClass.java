/*
 * Shows a preloaded express interstitial ad and tears it down when it ends. init sets up the ad
 * manager and queues a reflective loader for ThreadLoadAds' background thread. show later takes
 * the ad that loader left in interactionCache, attaches the listeners and renders it. The ad is
 * displayed only from the render-success callback. Dismissal or render failure goes through
 * closeInteractionAd, which destroys the ad, tells an exact StartActivity it may continue and
 * clears MISC.sessionStarted.
 */
package com.dorderix.supads.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dorderix.supads.utils.MISC;
import com.dorderix.supads.utils.Pair;
import com.dorderix.supads.utils.TTAdManagerHolder;
import com.dorderix.supads.utils.ThreadLoadAds;

import java.lang.reflect.Method;

public class TTInteractionClass {

    /**
     * Accepts a null ad because show passes one when nothing is cached, so the caller still gets
     * its finish signal. The class-name comparison matches only StartActivity itself, not its
     * subclasses.
     */
    public static void closeInteractionAd(TTNativeExpressAd ad, Activity activity) {
        if (ad != null) {
            ad.destroy();
        }
        if (activity != null && StartActivity.class.getName().equals(activity.getClass().getName())) {
            ((StartActivity) activity).onAdFinished();
        }
        MISC.sessionStarted = false;
    }

    public static void attachDownloadListener(TTNativeExpressAd ad) {
        // Download callbacks are attached only when the interaction type equals 4, and each one
        // only logs.
        if (ad.getInteractionType() == 4) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("TTInteractionClass", "onDownloadActive: ");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("TTInteractionClass", "onDownloadFailed: ");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Log.d("TTInteractionClass", "onDownloadFinished: ");
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("TTInteractionClass", "onDownloadPaused: ");
                }

                @Override
                public void onIdle() {
                    Log.d("TTInteractionClass", "onIdle: ");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Log.d("TTInteractionClass", "onInstalled: ");
                }
            });
        }
    }

    /**
     * Must be set before render(), because the ad is displayed from onRenderSuccess rather than by
     * the caller.
     */
    public static void attachInteractionListener(final TTNativeExpressAd ad, final Activity activity) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d("TTInteractionClass", "onAdClicked: ");
            }

            @Override
            public void onAdDismiss() {
                Log.d("TTInteractionClass", "onAdDismiss: ");
                // Dismissal and render failure end the session the same way, then stamp
                // MISC.invalidTimestamp with the current time.
                closeInteractionAd(ad, activity);

                MISC.invalidTimestamp = System.currentTimeMillis();
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d("TTInteractionClass", "onAdShow: ");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("TTInteractionClass", "onRenderFail: " + code + ", " + msg);
                closeInteractionAd(ad, activity);

                MISC.invalidTimestamp = System.currentTimeMillis();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d("TTInteractionClass", "onRenderSuccess: " + width + ", " + height);
                ad.showInteractionExpressAd(activity);
            }
        });
    }

    /**
     * Initializes the ad manager first, then queues the loader. getMethod finds only a public
     * loadTTInteractionAd(String, Pair) and throws NoSuchMethodException to the caller if it is
     * absent.
     */
    public static void init(Context ctx, String appId, String appName, String codeId) throws NoSuchMethodException {
        TTAdManagerHolder.init(ctx, appId, appName);

        // Queue the interaction ad loader for the background loading thread
        Method method = ThreadLoadAds.class.getMethod("loadTTInteractionAd", String.class, Pair.class);
        {
            Pair<Method, String> item = new Pair<>(method, codeId);
            // Skips the offer when the queue already holds an equal pair, so calling init again
            // does not queue a second load for the same code id.
            if (!ThreadLoadAds.pendingLoads.contains(item)) {
                ThreadLoadAds.pendingLoads.offer(item);
            }
        }
    }

    public static void show(Activity ctx) {
        // sessionStarted is set only when an ad is available. On a miss the ad is closed at once,
        // so the caller is not left waiting.
        if (ThreadLoadAds.interactionCache != null) {
            MISC.sessionStarted = true;

            TTNativeExpressAd ad = ThreadLoadAds.interactionCache.getFirst();
            attachInteractionListener(ad, ctx);
            attachDownloadListener(ad);
            ad.render();
            // Cleared after use so the same ad object is not rendered twice. Until the loader
            // refills it, show takes the empty branch.
            ThreadLoadAds.interactionCache = null;
        } else {
            closeInteractionAd(null, ctx);
        }
    }
}
