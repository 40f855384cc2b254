/*
 * Contract for a banner ad source that exposes platform and SDK identity, creative content such as
 * title, description, image URLs, button text and price, and the methods that bind it into a host
 * Activity. registerView takes separate lists of click, creative and other views together with a
 * ViewBinder. setInteractionListener and the dislike-dialog methods attach behaviour. createAdView
 * builds an AdView, with or without a local extras map.
 */
package com.bytedance.msdk.api.yo.bidding.banner;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.ad.AdView;
import com.bytedance.msdk.api.ad.bidding.model.AppInfo;
import com.bytedance.msdk.api.ad.bidding.model.ViewBinder;
import com.bytedance.sdk.openadsdk.bridge.model.value.AdInfo;
import com.bytedance.sdk.openadsdk.bridge.model.value.BridgeResult;
import com.bytedance.sdk.openadsdk.callback.ad.nativead.listener.InteractionListener;

import java.util.List;
import java.util.Map;

public interface BannerAdLoader {

    int getPlatformId();

    String getSdkName();

    BridgeResult getBannerAd(Activity activity);

    List<String> getImageUrls();

    String getAdSource();

    AdInfo getAdInfo();

    String getButtonText();

    String getAdTitle();

    String getAdDescription();

    double getPrice();

    void registerView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews, List<View> otherViews, ViewBinder viewBinder);

    void setInteractionListener(Activity activity, InteractionListener listener);

    void setDislikeDialog(Dialog dialog, Integer[] messages);

    /**
     * Takes the same dialog and message array as setDislikeDialog but returns a BridgeResult
     * instead of nothing.
     */
    BridgeResult getDislikeDialog(Dialog dialog, Integer[] messages);

    AppInfo getBannerAppInfo();

    boolean isVideoAd();

    AdView createAdView(Activity mActivity);

    AdView createAdView(Activity mActivity, Map<String, Object> currentLocalExtra);

    int getInteractionType();
}
