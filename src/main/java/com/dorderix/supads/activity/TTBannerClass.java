/*
 * Destroys the first preloaded banner in ThreadLoadAds' shared cache, if there is one, then drops
 * the whole cache by setting it to null.
 */
package com.dorderix.supads.activity;

import com.dorderix.supads.utils.ThreadLoadAds;

public class TTBannerClass {

    /**
     * 免广告时间开始：销毁已预加载的Banner
     */
    public static void destroyAll() {
        if (ThreadLoadAds.bannerCache != null && ThreadLoadAds.bannerCache.getFirst() != null) {
            ThreadLoadAds.bannerCache.getFirst().destroy();
        }
        ThreadLoadAds.bannerCache = null;
    }
}
