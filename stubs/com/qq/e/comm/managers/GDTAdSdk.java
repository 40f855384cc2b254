// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.managers), an ad service not served here: it keeps the settings and delivers no ad.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    public static String appId;

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }
}
