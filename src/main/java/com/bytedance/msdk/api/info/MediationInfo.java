/*
 * Contract for querying mediation details: ids, ad type, status, an optional MediationError,
 * bidding and pricing values, cache and readiness flags, and an extras map.
 */
package com.bytedance.msdk.api.info;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.mediation.api.error.MediationError;

import java.util.Map;

public interface MediationInfo {

    String getTitle();

    String getSlotId();

    String getMessage();

    int getAdType();

    String getAppId();

    String getAdUnitId();

    int getStatus();

    /**
     * Typed error object, separate from the plain string returned by getMessage.
     */
    MediationError getError();

    boolean isBidding();

    Map<String, Object> getExtras();

    int getPosition();

    int getFloorPrice();

    int getRank();

    float getEcpm();

    float getRevenue();

    String getNetworkName();

    int getFormat();

    boolean isCached();

    boolean isReady();

    boolean isLoaded();

    boolean isExpired();

    boolean isSkippable();

    boolean isDownloadable();

    boolean isPlayable();

    String getVersion();

    int getPriority();

    /**
     * setLevel, setTimeout and setUserId are the only methods here that take input; every other
     * method is a getter.
     */
    void setLevel(int level);

    void setTimeout(int timeout);

    /**
     * Raw values keyed by int in an Android SparseArray, apart from the string-keyed map returned
     * by getExtras.
     */
    SparseArray<Object> getRawData();

    void setUserId(String userId);


}
