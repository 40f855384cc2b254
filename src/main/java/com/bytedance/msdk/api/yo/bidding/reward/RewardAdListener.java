/*
 * Extends BaseAdListener with reward ad events: shown, clicked, complete, closed, skipped, reward
 * verification, failure with an AdError, and AdMetaData delivery.
 */
package com.bytedance.msdk.api.yo.bidding.reward;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.meta.AdMetaData;
import com.bytedance.msdk.base.listener.BaseAdListener;

public interface RewardAdListener extends BaseAdListener {


    void onAdRewardVerify();

    void onAdShown();

    void onAdFailed(AdError adError);

    void onAdClicked();

    void onAdComplete();

    void onAdClosed();

    void onAdSkipped();

    void onAdMetaData(AdMetaData cpcInfos);

}
