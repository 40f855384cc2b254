// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.managers), an ad service not served here: it keeps the settings and delivers no ad.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    public static int channel;
    public static boolean enableMediationTool, agreePrivacyStrategy, agreeReadAndroidId, agreeReadDeviceId;

    public static void setChannel(int channel) {
        GlobalSetting.channel = channel;
    }

    public static void setEnableMediationTool(boolean enable) {
        enableMediationTool = enable;
    }

    public static void setAgreePrivacyStrategy(boolean agree) {
        agreePrivacyStrategy = agree;
    }

    public static void setAgreeReadAndroidId(boolean agree) {
        agreeReadAndroidId = agree;
    }

    public static void setAgreeReadDeviceId(boolean agree) {
        agreeReadDeviceId = agree;
    }
}
