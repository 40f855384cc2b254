/*
 * Callback for the start, error and end of an ad, with an AdError passed on failure.
 */
package com.bytedance.msdk.api.yo.bidding.reward;

import com.bytedance.msdk.api.AdError;

public interface RewardAdCallback {

    void onAdStart();

    void onAdError(AdError adError);

    void onAdEnd();

}
