/*
 * Preloads ads of several formats in a repeating cycle and keeps at most one fresh ad of each
 * format in a static cache. startThread polls pendingLoads once a second and invokes the queued
 * Method reflectively, passing the pair's string as the code id and the pair itself as params.
 * Each load method either reuses a cached ad younger than one hour or asks
 * TTAdManagerHolder.adNative for a new one. Successes, empty results and cache hits call schedule
 * to put the same pair back on the queue, while SDK errors go through scheduleRetry with a growing
 * delay, so each queued slot keeps cycling.
 */
package com.dorderix.supads.utils;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tormero.babytracker.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ThreadLoadAds {

    /**
     * Bounded to 10 entries; offer returns false when the queue is full, so extra requests are
     * dropped rather than blocking. Each pair holds a static load method and the ad code id passed
     * to it.
     */
    public static BlockingQueue<Pair<Method, String>> pendingLoads = new LinkedBlockingQueue<>(10);

    /**
     * Each cache pairs a loaded ad with the System.currentTimeMillis() value at which it was
     * stored; the load methods treat entries 3600000 ms (one hour) old or older as expired.
     */
    public static Pair<TTFullScreenVideoAd, Long> fullScreenVideoCache = null;
    public static Pair<CSJSplashAd, Long> splashCache = null;
    public static Pair<TTNativeExpressAd, Long> bannerCache = null;
    public static Pair<TTNativeExpressAd, Long> interactionCache = null;
    public static Pair<TTRewardVideoAd, Long> rewardCache = null;
    public static float expressWidth = 0, expressHeight = 0;
    public static int imageWidth = 1080, imageHeight = 1920;
    /**
     * Number of consecutive delayed retries per code id; a plain schedule resets the count to 0.
     */
    public static Map<String, Integer> retryCounts = new HashMap<>();


    /**
     * Holds a reward ad between the load callbacks and the no-argument cached callback, which
     * moves it into rewardCache and clears it.
     */
    public static TTRewardVideoAd rewardVideoAd;


    public static TTRewardVideoAd getRewardVideoAd() {
        return rewardVideoAd;
    }

    public static TTRewardVideoAd setRewardVideoAd(TTRewardVideoAd rewardVideoAd) {
        ThreadLoadAds.rewardVideoAd = rewardVideoAd;
        return rewardVideoAd;
    }

    public static void enqueue(Pair tuple) {
        // Skips a pair that is already waiting in the queue, so a slot is not loaded twice in one
        // pass.
        if (pendingLoads.contains(tuple)) {
//            already exists
            return;
        }
        pendingLoads.offer(tuple);
    }

    public static void bindExpressListeners(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                Log.d("ThreadLoadAds", "onAdClicked: ");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d("ThreadLoadAds", "onAdShow: ");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ThreadLoadAds", "onRenderFail: " + code + ", " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d("ThreadLoadAds", "onRenderSuccess: " + width + ", " + height);
                // Only the ad's own express view is tagged, so other code can read
                // supads_tag_is_rendered to know that view finished rendering.
                if (view == ad.getExpressAdView()) {
                    view.setTag(R.id.supads_tag_is_rendered, true);
                }
            }
        });

        // The download listener is attached only when getInteractionType() returns 4, and its
        // callbacks only log.
        if (ad.getInteractionType() == 4) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    Log.d("ThreadLoadAds", "onIdle: ");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("ThreadLoadAds", "onDownloadActive: ");
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("ThreadLoadAds", "onDownloadPaused: ");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("ThreadLoadAds", "onDownloadFailed: ");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Log.d("ThreadLoadAds", "onDownloadFinished: ");

                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Log.d("ThreadLoadAds", "onInstalled: ");
                }
            });
        }
    }

    public static void schedule(Pair<Method, String> tuple) {
        scheduleRetry(tuple, false);
    }

    public static void scheduleRetry(Pair<Method, String> tuple, boolean isDelay) {
        String tag = tuple.getSecond();

        // Without isDelay the count stays 0, which resets the stored counter and queues the pair
        // at once.
        Integer count = 0;
        if (isDelay) {
            if (retryCounts.containsKey(tag)) {
                count = retryCounts.get(tag);
            }
            count += 1;
        }
        retryCounts.put(tag, count);

        if (count <= 0) {
            if (!pendingLoads.contains(tuple)) {
                pendingLoads.offer(tuple);
            }
        } else {
            // The delay grows by 2 seconds per consecutive failure and is capped at 10 seconds.
            // Count 1 waits 1000 ms and count 3 waits 5000 ms; count 6 would give 11000 ms and is
            // clamped to 10000 ms.
            long delay = Math.min(10000L, 1000L + (count - 1) * 2000L);
            // new Handler() binds to the looper of the calling thread, so the delayed enqueue runs
            // on that thread; enqueue skips the pair if it was queued again in the meantime.
            new Handler().postDelayed(() -> { enqueue(tuple); }, delay);
        }
    }

    /**
     * 加载网盟Banner广告
     */
    public static void loadTTBannerAd(String codeId, Pair<Method, String> params) {
        // An expired banner is destroyed before its reference is dropped, so the next branch loads
        // a replacement.
        if (bannerCache != null && System.currentTimeMillis() - bannerCache.getSecond() >= 3600000) {
            if (bannerCache.getFirst() != null) {
                bannerCache.getFirst().destroy();
            }
            bannerCache = null;
        }

        if (bannerCache == null) {
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(600, 70)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();

            TTAdManagerHolder.adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String msg) {
                    Log.e("ThreadLoadAds", "loadTTBannerAd->onError: " + code + ", " + msg);
                    // SDK errors use the growing delay, while an empty ad list below re-queues at
                    // once.
                    scheduleRetry(params, true);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    if(ads == null || ads.size() == 0) {
                        Log.e("ThreadLoadAds", "loadTTBannerAd->onNativeExpressAdLoad: ad is empty");
                        schedule(params);
                        return;
                    }

                    TTNativeExpressAd ad = ads.get(0);
                    Log.d("ThreadLoadAds", "loadTTBannerAd->onNativeExpressAdLoad: " + ad.getMediaExtraInfo().get("tag_id"));

                    bindExpressListeners(ad);
//                    渲染效果
                    ad.render();
                    // The banner is cached right after render is requested, before rendering
                    // finishes; the supads_tag_is_rendered tag on its view shows whether rendering
                    // succeeded.
                    bannerCache = new Pair<>(ad, System.currentTimeMillis());
                    schedule(params);
                }
            });
        } else {
            schedule(params);
        }
    }

    /**
     * 加载网盟互动广告
     */
    public static void loadTTInteractionAd (String codeId, Pair<Method, String> params) {
        // Uses the same one-hour expiry as the banner cache and destroys the expired ad before
        // dropping it.
        if (interactionCache != null && System.currentTimeMillis() - interactionCache.getSecond() >= 3600000) {
            if (interactionCache.getFirst() != null) {
                interactionCache.getFirst().destroy();
            }
            interactionCache = null;
        }

        if (interactionCache == null) {
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(300, 300)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();
        } else {
            schedule(params);
        }
    }

    public static void loadTTReward (String codeId, Pair<Method, String> params) {
        // Expired reward entries are dropped without destroy, unlike banners; the splash and video
        // caches below do the same.
        if (rewardCache != null) {
            if (System.currentTimeMillis() - rewardCache.getSecond() >= 3600000) {
                rewardCache = null;
            }
        }

        if (rewardCache == null) {
            /**
             * 步骤一：设置广告参数
             */
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(500, 500)
                    .setImageAcceptedSize(imageWidth, imageHeight)
                    .setUserID("")
                    .setOrientation(TTAdConstant.VERTICAL)
                    .setMediaExtra("media_extra")
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();


            /**
             * 步骤二：加载广告
             */
            TTAdManagerHolder.adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.e("ThreadLoadAds", "loadTTReward->onError: " + message);
                    scheduleRetry(params, true);
                }

                //视频资源缓存到本地的回调
                @Override
                public void onRewardVideoCached(TTRewardVideoAd ad) {
                    // When the SDK hands the ad over here, it is stored and passed through the
                    // no-argument callback, so both cached callbacks share one path into
                    // rewardCache.
                    setRewardVideoAd(ad);
                    onRewardVideoCached();
                }

                //视频广告素材加载到，如title,视频url等，不代表视频可以播放
                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    // A non-null ad is only held in rewardVideoAd here; the slot is re-queued only
                    // from a cached callback or from the null branch below.
                    if (ad != null) {
                        Log.d("ThreadLoadAds", "loadTTReward->onRewardVideoAdLoad: ");
                        setRewardVideoAd(ad);
                    } else {
                        Log.e("ThreadLoadAds", "loadTTReward->onRewardVideoAdLoad: is null");
                        schedule(params);
                    }
                }

                //视频广告完全加载完成，缓存已加载的广告
                @Override
                public void onRewardVideoCached() {
                    Log.d("ThreadLoadAds", "loadTTReward->onRewardVideoCached: ");
                    if (getRewardVideoAd() == null) {
                        return; // 已由另一个缓存回调存下
                    }
                    // Clearing rewardVideoAd after caching makes a second cached callback return
                    // early, so schedule runs once per loaded ad.
                    rewardCache = new Pair<>(getRewardVideoAd(), System.currentTimeMillis());
                    setRewardVideoAd(null);
                    schedule(params);
                }
            });
        } else {
            schedule(params);
        }
    }

    /**
     * 加载网盟开屏广告
     */
    public static void loadTTSplashAd(String codeId, Pair<Method, String> params) {
        if (splashCache != null) {
            if (System.currentTimeMillis() - splashCache.getSecond() >= 3600000) {
                splashCache = null;
            }
        }

        if (splashCache == null) {
            final AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId) //广告位id
                    .setImageAcceptedSize(imageWidth, imageHeight)
                    .setExpressViewAcceptedSize(expressWidth, expressHeight)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();
            // The 3500 passed after the listener is the load timeout in milliseconds.
            TTAdManagerHolder.adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                @Override
                public void onSplashRenderSuccess(CSJSplashAd ad) {
                }

                @Override
                public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                }

                @Override
                public void onSplashLoadFail(CSJAdError error) {
                    Log.e("ThreadLoadAds", "onSplashLoadFail: " + error);
                    // Splash load failures re-queue at once without the growing delay that the
                    // other formats' error callbacks use.
                    schedule(params);
                }

                @Override
                public void onSplashLoadSuccess(CSJSplashAd ad) {
                    // A null ad still re-queues the slot and leaves splashCache empty, so the next
                    // pass loads again.
                    if (ad != null) {
                        Log.d("ThreadLoadAds", "loadTTSplashAd->onSplashAdLoad: " + ad.getMediaExtraInfo().get("tag_id"));
                        splashCache = new Pair<>(ad, System.currentTimeMillis());
                    } else {
                        Log.e("ThreadLoadAds", "loadTTSplashAd->onSplashAdLoad: ad is null");
                    }
                    schedule(params);
                }

            }, 3500);
        } else {
            schedule(params);
        }
    }

    public static void loadTTVideoAd(String codeId, Pair<Method, String> params) {
        if (fullScreenVideoCache != null) {
            if (System.currentTimeMillis() - fullScreenVideoCache.getSecond() >= 3600000) {
                fullScreenVideoCache = null;
            }
        }

        if (fullScreenVideoCache == null) {
            final AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setExpressViewAcceptedSize(expressWidth, expressHeight)
                    .setSupportDeepLink(true)
                    .setOrientation(TTAdConstant.VERTICAL)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();

            TTAdManagerHolder.adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    Log.d("ThreadLoadAds", "loadTTVideoAd->onError: " + msg);
                    // Errors wait with the growing delay before the slot is retried.
                    scheduleRetry(params, true);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    // This load callback only logs; the ad is stored and the slot re-queued only
                    // in the cached callback that receives the ad.
                    if (ad != null) {
                        Log.d("ThreadLoadAds", "loadTTVideoAd->onFullScreenVideoAdLoad: " + ad.getMediaExtraInfo().get("tag_id"));
                    } else {
                        Log.d("ThreadLoadAds", "loadTTVideoAd->onFullScreenVideoAdLoad: ad is null");
                    }
                }

                @Override
                public void onFullScreenVideoCached() {
                    Log.d("ThreadLoadAds", "loadTTVideoAd->onFullScreenVideoCached(): ");
                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                    if (ad != null) {
                        Log.d("ThreadLoadAds", "loadTTVideoAd->onFullScreenVideoCached: " + ad.getMediaExtraInfo().get("tag_id"));
                        fullScreenVideoCache = new Pair<>(ad, System.currentTimeMillis());
                    } else {
                        Log.d("ThreadLoadAds", "loadTTVideoAd->onFullScreenVideoCached: ad is null");
                    }
                    schedule(params);
                }
            });
        } else {
            schedule(params);
        }
    }

    public static void startThread() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Loads are held back until MISC.adDelayLoadMillis have passed since
                // MISC.lastOrderTime; while they wait, queued pairs stay in place.
                if (System.currentTimeMillis() >= MISC.lastOrderTime + MISC.adDelayLoadMillis) {
                    try {
                        // At most one pair is taken per one-second tick, so when several slots are
                        // queued each waits its turn.
                        Pair<Method, String> opt = pendingLoads.poll();
                        if (opt != null) {
                            Method method = opt.getFirst();
                            String param = opt.getSecond();
                            // The null receiver means the Method must be static and take (String,
                            // Pair), like the load methods here. The pair's string becomes the
                            // code id, and the pair itself is passed on so the load can re-queue
                            // it.
                            method.invoke(null, param, opt);
                        }
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // After a reflection failure the pair is not re-queued, so that slot
                        // leaves the cycle.
                        e.printStackTrace();
                    }
                }
                // Reposting itself at the end keeps the loop running every second on the looper of
                // the thread that called startThread, including ticks that were held back or found
                // the queue empty.
                handler.postDelayed(this, 1000);
            }
        });
    }
}
