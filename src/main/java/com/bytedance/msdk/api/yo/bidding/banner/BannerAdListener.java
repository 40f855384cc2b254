/*
 * Extends BaseAdListener with hooks that receive a View on attach and on detach, plus an exposure
 * event and an AdError report.
 */
package com.bytedance.msdk.api.yo.bidding.banner;

import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.base.listener.BaseAdListener;

public interface BannerAdListener extends BaseAdListener {

    void attachView(View view);

    void onAdError(AdError adError);

    void onAdExposed();

    void detachView(View view);
}
