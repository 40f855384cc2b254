/*
 * Initializes the GDT ad SDK once per process and sets its global channel and privacy options.
 */
package com.dorderix.supads.utils;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

public class GDTAdHolder {
    public static boolean initialized;

    public static void init(Context context, String key, String pp) {
        // The flag is set before the SDK call, so later calls return at once even if this
        // initialization throws.
        if (!initialized) {
            initialized = true;
            GDTAdSdk.init(context, key);
            int channel = 999;
            // Maps the value of MISC.exceptionKeyGlobal to a channel number. Values not listed
            // here keep 999.
            switch (MISC.exceptionKeyGlobal) {
                case "vivo":
                    channel = 7;
                    break;
                case "oppo":
                    channel = 6;
                    break;
                case "huawei":
                    channel = 8;
                    break;
                case "yybao":
                    channel = 9;
                    break;
                case "xiaomi":
                    channel = 10;
                    break;
            }
            GlobalSetting.setChannel(channel); // 设置渠道号
            GlobalSetting.setEnableMediationTool(true); // 启用聚合工具
            GlobalSetting.setAgreePrivacyStrategy(false);// 设置个性化推荐策略开关
            GlobalSetting.setAgreeReadAndroidId(false);// 不读取androidId
            GlobalSetting.setAgreeReadDeviceId(false);// 不读取设备ID
        }
    }
}
