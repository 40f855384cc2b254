/*
 * Static hooks that the host app's main screen calls. One records a launch through MISC, and
 * others make a banner or icon view open AccountActivity. popupVipDialog decides from the profile
 * JSON stored in the supads.profile preference whether to offer VIP. getActivityFromView finds the
 * activity behind any clicked view, so that activity can be started from it.
 */
package com.dorderix.supads.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import com.dorderix.supads.utils.MISC;
import com.dorderix.supads.utils.PayUtils;
import com.tormero.babytracker.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wrapper's hooks into the app's main screen: launch counting and the VIP entries
 */
public class MainActivity {

    public static void onMainLaunch(Activity activity) {
        MISC.recordLaunch(activity);
    }

    public static void setupForVipBanner(Activity activity, int viewId) {
        bindVipView(activity.findViewById(viewId));
    }

    public static void setupForVipIcon(View root, int viewId) {
        bindVipView(root.findViewById(viewId));
    }

    /**
     * A missing view is skipped, so the host may pass an id that its layout lacks.
     */
    public static void bindVipView(View view) {
        if (view != null) {
            // The activity is looked up at click time from the clicked view's context, not when
            // the listener is bound.
            view.setOnClickListener(v -> openAccount(getActivityFromView(v)));
        }
    }

    public static void openAccount(Activity activity) {
        activity.startActivity(new Intent(activity, AccountActivity.class));
    }

    /**
     * 没有VIP权益时弹出开通提示，返回true
     */
    public static boolean popupVipDialog(Activity activity) {
        // VIP counts as held when vip_level is non-empty and vip_expired_at is not the text 0. A
        // profile with a level but vip_expired_at 0 still gets the dialog. A missing preference or
        // bad JSON raises JSONException, so the user is treated as having no VIP.
        try {
            JSONObject profile = new JSONObject(PayUtils.getPreference(activity, "supads.profile", ""));
            if (!profile.optString("vip_level").isEmpty() && !profile.optString("vip_expired_at").equals("0")) {
                return false;
            }
        } catch (JSONException e) {
            // 未登录
        }
        new AlertDialog.Builder(activity).setMessage(R.string.supads_string_need_vip)
                .setPositiveButton(R.string.supads_string_confirm, (d, w) -> openAccount(activity))
                .setNegativeButton(R.string.supads_string_cancel, null).show();
        return true;
    }

    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        // Unwraps ContextWrapper layers, such as a themed wrapper around the activity, until an
        // Activity turns up. A context that is neither yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
