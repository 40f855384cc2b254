/*
 * Callback with two hooks: a start signal and an error report that carries an AdError.
 */
package com.bytedance.msdk.api.yo.bidding.banner;

import com.bytedance.msdk.api.AdError;

public interface BannerAdCallback {

    void onAdStart();

    void onAdError(AdError adError);

}
