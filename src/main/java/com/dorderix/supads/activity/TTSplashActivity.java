/*
 * Full-screen activity that loads and displays a splash ad, then finishes with an OK result for
 * the activity that started it. init stores the shared code id before launch. onCreate inflates
 * the container, marks the session started, and either loads the ad or finishes at once when the
 * id is empty. Loading, showing and attaching the click and download listeners run as a chain of
 * SDK callbacks. Every failure or close path ends in finishSplash, which clears
 * MISC.sessionStarted.
 */
package com.dorderix.supads.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.dorderix.supads.utils.MISC;
import com.dorderix.supads.utils.PayUtils;
import com.dorderix.supads.utils.TTAdManagerHolder;
import com.dorderix.supads.utils.ThreadLoadAds;
import com.tormero.babytracker.R;

public class TTSplashActivity extends Activity {
    /**
     * Static and empty by default, so an activity started without a prior init finishes
     * immediately in onCreate.
     */
    public static String codeId = "";
    public FrameLayout splashContainer;
    public CSJSplashAd splashAd;

    public static boolean isValid() {
        return true;
    }

    public static void init(Context ctx, String appId, String appName, String codeId) {
        TTAdManagerHolder.init(ctx, appId, appName);

        TTSplashActivity.codeId = codeId;
    }

    /**
     * Puts result=gotoNextActivity in the OK result before finishing so the caller can move on.
     * openSelf is true only on the ad-close path, where finishing is delayed 100 ms on a Handler
     * bound to the current thread's looper. Load and render failures finish at once.
     */
    public final void finishSplash(boolean openSelf) {
        Intent intent = new Intent();
        intent.putExtra("result", "gotoNextActivity");
        setResult(RESULT_OK, intent);
        splashContainer.removeAllViews();
        if (openSelf) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        } else {
            finish();
        }
        // Runs right after the finish is scheduled, so with openSelf the flag is already cleared
        // during the 100 ms before the activity actually finishes.
        MISC.sessionStarted = false;
    }

    public final void loadSplashAd(String codeId) {
        // The requested image and express sizes are read from ThreadLoadAds' static fields at call
        // time.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(ThreadLoadAds.imageWidth, ThreadLoadAds.imageHeight)
                .setExpressViewAcceptedSize(ThreadLoadAds.expressWidth, ThreadLoadAds.expressHeight)
                .build();

        // The trailing 3000 is the load timeout in milliseconds given to the SDK.
        TTAdManagerHolder.adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Log.e("TTSplashActivity", "loadTTSplashAd->onSplashLoadFail: " + csjAdError.getMsg());
                finishSplash(false);
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                Log.d("TTSplashActivity", "loadTTSplashAd->onSplashLoadSuccess: ");

                // The ad is kept in splashAd because the render-success callback attaches
                // listeners to this field rather than to its own argument.
                if (csjSplashAd != null) {
                    splashAd = csjSplashAd;
                    splashAd.showSplashView(splashContainer);
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                Log.d("TTSplashActivity", "loadTTSplashAd->onSplashRenderFail: ");
                finishSplash(false);
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                Log.d("TTSplashActivity", "loadTTSplashAd->onSplashRenderSuccess: ");
                TTSplashActivity.this.attachSplashListener(splashAd);
                TTSplashActivity.this.attachDownloadListener(splashAd);
            }
        }, 3000);
    }

    public final void attachDownloadListener(CSJSplashAd ad) {
        // Download callbacks are added only when the interaction type equals 4. Apart from onIdle,
        // each one logs and shows a short toast.
        if (ad.getInteractionType() == 4) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                // Per-listener flag so the active-download toast appears once, not on every
                // progress callback.
                public boolean toastShown = false;

                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes,
                                             String fileName, String appName) {
                    Log.d("TTSplashActivity", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                    if (!toastShown) {
                        Toast.makeText(TTSplashActivity.this, "下载中，请稍候", Toast.LENGTH_SHORT).show();
                        toastShown = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes,
                                             String fileName, String appName) {
                    Log.d("TTSplashActivity", "onDownloadPaused: ");
                    Toast.makeText(TTSplashActivity.this, "下载暂停", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes,
                                             String fileName, String appName) {
                    Log.e("TTSplashActivity", "onDownloadFailed: ");
                    Toast.makeText(TTSplashActivity.this, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName,
                                               String appName) {
                    Log.d("TTSplashActivity", "onDownloadFinished: ");
                    Toast.makeText(TTSplashActivity.this, "下载完成", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Log.d("TTSplashActivity", "onInstalled: ");
                    Toast.makeText(TTSplashActivity.this, "安装完成", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    public final void attachSplashListener(CSJSplashAd ad) {
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                Log.d("TTSplashActivity", "onSplashAdShow: ");

                // Both show and close stamp MISC.invalidTimestamp with the current time. Show also
                // stores supads.splash_showed=true in preferences through PayUtils.
                MISC.invalidTimestamp = System.currentTimeMillis();

                PayUtils.putPreference(TTSplashActivity.this, "supads.splash_showed", Boolean.TRUE);
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                Log.d("TTSplashActivity", "onSplashAdClick: ");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                Log.d("TTSplashActivity", "onSplashAdClose: ");

                MISC.invalidTimestamp = System.currentTimeMillis();

                // Closing is the only path that finishes with the 100 ms delay.
                finishSplash(true);
            }
        });
    }

    /**
     * Does not call super, so pressing back leaves the activity open.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supads_activity_fullscreen);
        splashContainer = findViewById(R.id.supads_full_container);

        MISC.sessionStarted = true;

        // With no code id from init, the activity finishes at once with the same OK result.
        if (!codeId.isEmpty()) {
            loadSplashAd(codeId);
        } else {
            finishSplash(false);
        }
    }
}
