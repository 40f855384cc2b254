/*
 * Initializes the ad SDK once per process and exposes its manager and a shared TTAdNative loader.
 * init records the app id and name, then initSdk builds the config from them, initializes and
 * starts the SDK, and creates adNative. ThreadLoadAds uses adNative for all its loads, so init
 * must run before any load. The start callback only logs its outcome, and adNative is created
 * without waiting for it.
 */
package com.dorderix.supads.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;

public class TTAdManagerHolder {

    public static boolean initialized = false;
    public static String appId, appName;
    public static TTAdNative adNative;

    public static void initSdk (Context context) {
        if (!initialized) {
            // The flag is set before TTAdSdk.init so that the get() call further down does not
            // throw; it also means a failed init is never retried.
            initialized = true;
            TTAdSdk.init(context, buildConfig(context));

            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Log.i("TTAdManagerHolder", "success: " + TTAdSdk.isInitSuccess());
                }

                @Override
                public void fail(int code, String msg) {
                    Log.i("TTAdManagerHolder", "fail:  code = " + code + " msg = " + msg);
                }
            });

            TTAdManager ttAdManager = get();
            adNative = ttAdManager.createAdNative(context);

            Log.d("TTAdManagerHolder", "CSJ Version: " + ttAdManager.getSDKVersion());
        }
    }


    public static TTAdConfig buildConfig(Context context) {
        // Computed once when the config is built. It is true below Android 6.0 (API 23), where
        // storage permission is granted at install; otherwise it is true only if
        // WRITE_EXTERNAL_STORAGE is granted at that moment.
        final boolean permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .debug(MISC.adsInitialized)
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseWifiState() {
                        return false;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return permission;
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }
                })
                .useMediation(false)
                .build();
    }

    /**
     * Throws until initSdk has run, so a caller that reaches the SDK manager too early fails at
     * once.
     */
    public static TTAdManager get() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }


    /**
     * appId and appName must be set before initSdk because buildConfig reads them. A second call
     * still overwrites both fields, but once initialized it no longer reaches the SDK.
     */
    public static void init(Context context, String _appId, String _appName) {
        appId = _appId;
        appName = _appName;
        initSdk(context);
    }
}
