/*
 * Callback for show, video completion and error events, the last one carrying an AdError.
 */
package com.bytedance.msdk.api.yo.bidding.splash;

import com.bytedance.msdk.api.AdError;

public interface SplashAdCallback {

    void onAdShow();

    void onAdError(AdError adError);

    void onAdVideoComplete();
}
