// Stand-in for PayUtils, the client of the wrapper's account and payment server (sign-in, VIP orders, account
// deletion, cloud backup files), a sign-in and billing service not rebuilt here. Its answers: sign-in always refuses,
// nobody is logged in (the stored profile stays as it is), every order is unpaid, uploads and downloads are refused,
// the server holds no backup. Only a test's own call may store a profile or add to paidOrders.
// Preferences are kept for real in the app's SharedPreferences.
package com.dorderix.supads.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PayUtils {
    public static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private static int lastOrder = 0;

    public interface RunnableObject {
        void onResult(Object result);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("supads", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String key, T def) {
        Object value = prefs(context).getAll().get(key);
        return value != null ? (T) value : def;
    }

    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void showToast(Activity activity, String text, int duration) {
        activity.runOnUiThread(() -> Toast.makeText(activity, text, duration).show());
    }

    public static void fetchUserProfile(Activity activity, Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }

    public static void refreshProfile(Activity activity, Runnable onDone) {
        fetchUserProfile(activity, onDone);
    }

    public static void fetchPayConfig(Activity activity, boolean force, Runnable onDone) {
        onDone.run();
    }

    public static void login(Activity activity, String account, String code, boolean realName, RunnableObject cb) {
        cb.onResult(Boolean.FALSE);
    }

    public static void sendLoginCode(Activity activity, String phone, RunnableObject cb) {
        cb.onResult(Boolean.FALSE);
    }

    public static String createOrder(Activity activity, String vipNo) {
        return vipNo + "-" + (++lastOrder);
    }

    public static boolean isOrderPaid(Activity activity, String orderNo) {
        return paidOrders.contains(orderNo);
    }

    public static void updateImageView(Activity activity, View view, String picKey) {
    }

    public static Runnable createDeleteAccountAction(Activity activity, Runnable onDeleted) {
        return onDeleted;
    }

    public static void loadBackupFilesAsync(Activity activity, RunnableObject cb) {
        cb.onResult(new JSONArray());
    }

    public static void uploadBackupAsync(Activity activity, File file, RunnableObject cb) {
        cb.onResult(Boolean.FALSE);
    }

    public static void downloadFileAsync(Activity activity, String url, File target, RunnableObject cb) {
        cb.onResult(Boolean.FALSE);
    }
}
