/*
 * Start screen that closes itself once its ad ends. It sends the main screen's exit event to that
 * screen's own back handling.
 */
package com.dorderix.supads.activity;

import android.app.Activity;

public class StartActivity extends Activity {

    /**
     * 广告结束，离开本页
     */
    public void onAdFinished() {
        finish();
    }

    /**
     * 退出事件（主页面的返回键）：交给该页面自己的返回
     */
    public static void onEventExit(Activity activity) {
        activity.onBackPressed();
    }
}
