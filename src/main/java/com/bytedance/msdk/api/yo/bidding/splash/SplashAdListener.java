/*
 * Extends BaseAdListener with splash events for playback start, show, dismissal, skip, reward,
 * video start and completion, errors and AdMetaData delivery.
 */
package com.bytedance.msdk.api.yo.bidding.splash;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.meta.AdMetaData;
import com.bytedance.msdk.base.listener.BaseAdListener;

public interface SplashAdListener extends BaseAdListener {

    void onAdStartPlay();

    void onAdShow();

    void onAdError(AdError adError);

    void onAdDismiss();

    void onAdVideoComplete();

    void onAdReward();

    void onAdSkip();

    /**
     * Takes no argument, unlike onAdError, which receives an AdError.
     */
    void onAdPlayError();

    void onAdVideoStart();

    void onAdMetaData(AdMetaData cpcInfos);
}
