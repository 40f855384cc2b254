/*
 * Holds the app-wide ad, policy, popup and ad-score settings as static fields, along with the
 * helpers that read and change them. parseConfig turns a JSON string into an object, and
 * applyConfig then overwrites these fields from its "adSetting" and "supads" sections, so other
 * code sees the defaults below until a config is applied. Policy consent, launch count, ad score
 * and its expiry persist in SharedPreferences, each key in a preferences file of the same name.
 * startActivityTimer records each activity's repeating Handler in activityTimers, and
 * stopActivityTimer removes that record. The remaining helpers cover private files, assets,
 * package info, network state and runtime permissions.
 */
package com.dorderix.supads.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorderix.supads.activity.AdScoreDialog;
import com.dorderix.supads.activity.MainActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MISC {
    public static boolean showPolicyDialog = true;
    public static String privacyPolicyUrl = "http://203.0.113.1/pp";
    public static String userAgreementUrl = "http://203.0.113.1/ua";
    public static String vipServe = "";
    /**
     * recordLaunch grants the initial ad-score expiry only while this is still 0.
     */
    public static long lastAdShownTime = 0;
    public static long invalidTimestamp = -1000000;

    /**
     * applyConfig compares these against the adExceptionGlobal and adExceptionSingle lists to
     * decide whether ads are enabled. While they are unset (null) they match nothing, since
     * String.split never yields null.
     */
    public static String exceptionKeyGlobal;
    public static String exceptionKeyGlobalAlt;
    public static String exceptionKeySingle;
    /**
     * Defaults to MainActivity; applyConfig replaces it with the first configured class name that
     * loads.
     */
    public static Class<?> mainActivityClass = MainActivity.class;
    /**
     * Maps the first string of each two-element "require" entry to its second. applyConfig only
     * adds entries and never clears them, so entries from earlier configs remain.
     */
    public static Map<String, String> requiredPermissions = new HashMap<String, String>();

    public static int permissionRepeat = 0;
    public static boolean adsInitialized = false;
    public static boolean sessionStarted = false;
    public static int pendingCount = 0;

    /**
     * One Handler per activity; a present entry stops startActivityTimer from installing a second
     * timer for the same activity.
     */
    public static Map<Activity, Handler> activityTimers = new HashMap<>();


    /**
     * Daily count, probability and "since" thresholds for the comment and VIP popups, each
     * overridable by the matching supads config key.
     */
    public static int popupCommentDaily = 3;
    public static double popupCommentChance = 0.7;
    public static int popupCommentSince = 2;
    public static int popupVipDaily = 5;
    public static double popupVipChance = 0.15;
    public static int popupVipSince = 1;

    public static String productCode = "f2b";
    public static boolean adScoreEnabled = false;

    /**
     * Each row is a two-int pair. When ad score is enabled, applyConfig replaces the whole table
     * from the "exchange" array, and any entry that is not exactly two long leaves its row null.
     */
    public static int[][] adScoreExchange = new int[][]{{1800000, 10}, {3600000, 16}, {10800000, 32}, {21600000, 56}};
    /**
     * Replaced as a whole from the "watch" array when ad score is enabled.
     */
    public static int[] adScoreWatch = new int[]{12, 13, 14, 16, 18};
    public static int adScoreInit = 0;
    public static boolean adEnabled = false;
    /**
     * Passed to AdScoreDialog.extendExpiry by recordLaunch on the first recorded launch.
     */
    public static long adScoreInitExpire = 0;
    public static int adEventFirstSkipTimes = 0;

    public static long lastOrderTime = 0;
    /**
     * In milliseconds (10 seconds by default); the supads key "repeatOrderInterval" overrides it.
     */
    public static int repeatOrderInterval = 10 * 1000;



    /**
     * The preferences file and the key share one name; apply() queues the write to disk and
     * returns without waiting.
     */
    public static void saveAdScoreExpire(Activity context, long expire) {
        SharedPreferences.Editor editor = context.getSharedPreferences("supads.adscore_expire", Context.MODE_PRIVATE).edit();
        editor.putLong("supads.adscore_expire", expire).apply();
    }

    /**
     * Same storage pattern as saveAdScoreExpire, holding the score under its own file and key.
     */
    public static void saveAdScore(Activity context, int score) {
        SharedPreferences.Editor editor = context.getSharedPreferences("supads.adscore_score", Context.MODE_PRIVATE).edit();
        editor.putInt("supads.adscore_score", score).apply();
    }

    /**
     * adEventConfigs maps each event type (such as "adEventTimer") to its JSON object of "min-max"
     * scopes. adEventDetails maps each '#'-separated event name to the adSetting object of that
     * name, which may be null. Both are rebuilt by applyConfig, and insertion order follows its
     * fixed key list.
     */
    public static Map<String, JSONObject> adEventConfigs = new LinkedHashMap<>();
    public static Map<String, JSONObject> adEventDetails = new LinkedHashMap<>();

    public static boolean adSplashFirst = false;
    /**
     * Parsed from "adDelayLoad"; for example "5min" becomes 5 * 60000 = 300000.
     */
    public static long adDelayLoadMillis = 0;


    // Set while a file is being read or written, so overlapping calls are skipped
    public static boolean fileIoBusy = false;

    /**
     * Counter for generateViewId below API 17; it starts at 1 so the first id handed out is never
     * 0.
     */
    public static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    /**
     * Skips the write silently when another read or write holds the flag or the name is empty.
     * writeFile catches its own I/O exceptions, so the flag is cleared after both success and I/O
     * failure.
     */
    public static void saveFileSafely(Activity context, String data, String fileName) {
        if (fileIoBusy) return;
        if (fileName.isEmpty()) return;
        fileIoBusy = true;
        writeFile(context, data, fileName);
        fileIoBusy = false;
    }

    /**
     * Writes to app-private storage in UTF-8. MODE_PRIVATE truncates any existing file instead of
     * appending. Failures are only printed, so the caller gets no signal.
     */
    public static void writeFile(Activity context, String data, String fileName) {
        try (FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             OutputStreamWriter out = new OutputStreamWriter(fout, "UTF-8")) {
            out.write(data);           // 写入到内存区
            out.flush();               // 刷新缓存
            fout.flush();
            out.close();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * If the id is not found in the activity's layout, findViewById returns null and
     * bindAdScoreView does nothing.
     */
    public static void setupViewById(Activity context, int viewId) {
        bindAdScoreView(context, context.findViewById(viewId));
    }

    /**
     * The view shows and opens the ad-score dialog only when both ad score and ads are enabled.
     * Otherwise it is made INVISIBLE, which keeps its layout space.
     */
    public static void bindAdScoreView(Activity context, View view) {
        if (view == null) {
            return;
        }
        if (MISC.adScoreEnabled && MISC.adEnabled) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAdScoreDialog(context);
                    }
                }
            );
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unwraps nested ContextWrappers (for example a themed wrapper around an activity) until it
     * reaches an Activity. If the chain ends at a context that is not a wrapper, it returns
     * without doing anything.
     */
    public static void setupViewForContext(Context context, int viewId) {
        while (!(context instanceof Activity)) {
            if (!(context instanceof ContextWrapper)) {
                return;     // 找不到指定的activity，退出
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        Activity activity = (Activity)context;
        setupViewById(activity, viewId);
    }


    /**
     * For each entry of the "adEventTimer" config, looks up the detail object named by the part of
     * the entry's value before the first '#'. For example, "popupA#x" looks up "popupA". Its
     * "timer" field gives the period in milliseconds, 10000 by default. Once one Handler is stored
     * for the activity, later entries are skipped. new Handler() binds to the calling thread's
     * Looper, so this must run on a thread that has one, normally the main thread.
     */
    public static void startActivityTimer(Activity activity, Runnable runnable) {
        if (adEventConfigs.containsKey("adEventTimer")) {
            final JSONObject timerEvents = adEventConfigs.get("adEventTimer");
            Iterator<String> iterator = timerEvents.keys();
            while (iterator.hasNext()) {
                String eventName = iterator.next();
                String event = timerEvents.optString(eventName);
                JSONObject config = adEventDetails.get(event.split("#")[0]);
                if (config == null) {
                    continue;
                }
                final int timerInterval = config.optInt("timer", 10000);
                if (activityTimers.containsKey(activity)) {
                    continue;
                }
                final Handler handler = new Handler();
                // The task re-posts itself after each run, so the runnable first fires one
                // interval after the start and then repeats every interval.
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                        handler.postDelayed(this, timerInterval);
                    }
                };
                handler.postDelayed(task, timerInterval);
                Log.d("jpylog", "startActivityTimer: ");
                activityTimers.put(activity, handler);
            }
        }

    }

    public static void scheduleTask(Activity activity, Runnable timerTask) {
    }

    /**
     * Removing the map entry is what lets a later startActivityTimer install a new Handler for
     * this activity.
     */
    public static void stopActivityTimer(Activity activity) {
        if (activityTimers.containsKey(activity)) {
            Handler timer = activityTimers.remove(activity);
            if (timer != null) {
                Log.d("jpylog", "endActivityTimer: ");
                timer.removeMessages(0);
            }
        }
    }

    /**
     * On API 17 and later the platform allocates the id. Below that, a compare-and-set loop hands
     * out the current counter value and advances it, retrying if another thread moved it in
     * between, so concurrent callers get distinct ids. For example, a counter at 0x00FFFFFF
     * returns that value and resets to 1.
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        else {
            for (;;) {
                final int result = nextGeneratedId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (nextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

    /**
     * Reads privacyPolicyUrl at call time, so a URL set by applyConfig applies to every later
     * call.
     */
    public static void openPrivacyPolicy(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_uri = Uri.parse(privacyPolicyUrl);
        intent.setData(content_uri);
        context.startActivity(intent);
    }

    public static void openUserAgreement(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_uri = Uri.parse(userAgreementUrl);
        intent.setData(content_uri);
        context.startActivity(intent);
    }


    /**
     * Stays false until setPolicyAgreed is called; nothing in this class resets it.
     */
    public static boolean isPolicyAgreed(Activity context) {
        SharedPreferences preferences = context.getSharedPreferences("supads.agree_policy", Context.MODE_PRIVATE);
        return preferences.getBoolean("supads.agree_policy", false);
    }


    public static void setPolicyAgreed(Activity context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("supads.agree_policy", Context.MODE_PRIVATE).edit();
        editor.putBoolean("supads.agree_policy", true).apply();
    }


    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes it with the
     * platform default charset. Any exception yields the empty string.
     */
    public static String readAsset(AssetManager assetManager, String filename) {
        String contents = "";
        try {
            InputStream is = assetManager.open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            contents = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contents;
    }

    /**
     * The count is read before it is incremented, so the first-launch branch sees 0 only once. The
     * ad flags default to false, so the initial expiry is granted only if applyConfig has already
     * enabled ads and ad score.
     */
    public static void recordLaunch(Activity context) {
        int launchTimes = MISC.getLaunchTimes(context);
        if (launchTimes == 0 && MISC.adEnabled && MISC.adScoreEnabled && MISC.lastAdShownTime == 0) {
            AdScoreDialog.extendExpiry(context, MISC.adScoreInitExpire);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("supads.launch_times", Context.MODE_PRIVATE).edit();
        editor.putInt("supads.launch_times", launchTimes + 1).apply();
    }

    public static int getLaunchTimes(Activity context) {
        SharedPreferences preferences = context.getSharedPreferences("supads.launch_times", Context.MODE_PRIVATE);
        return preferences.getInt("supads.launch_times", 0);
    }

    /**
     * Reads an application-level <meta-data> string from the manifest. A missing bundle, missing
     * key or failed package lookup each return default_string.
     */
    public static String getMetaData(Context context, String key, String default_string) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle == null) {
                return default_string;
            }
            return bundle.getString(key, default_string);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return default_string;
    }

    /**
     * Returns the integer versionCode as a decimal string, or default_string if the package lookup
     * fails.
     */
    public static String getVersionCode(Activity context, String default_string) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) return default_string;
        return String.valueOf(packageInfo.versionCode);
    }

    public static String getVersionName(Activity context, String default_string) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) return default_string;
        return packageInfo.versionName;
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the app's flags; any exception counts as not debuggable.
     */
    public static boolean isDebuggable(Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Finds the process whose name equals the package name and reports whether its importance is
     * FOREGROUND. If no such process is listed, the app is assumed to be in the foreground.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Returns false for a null context. On API 29 and later, it returns true only if the active
     * network has a cellular, Wi-Fi or Ethernet transport, so other transports count as
     * unavailable. Earlier versions rely on NetworkInfo.isConnected instead.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities nc = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
                if (nc != null) {
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            } else {
                try {
                    NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        Log.i("jpylog", "Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Log.i("jpylog", "" + e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Malformed JSON returns false before any field is touched.
     */
    public static boolean parseConfig(String configString) {
        try {
            JSONObject configJSON = new JSONObject(configString);
            return MISC.applyConfig(configJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true unless a JSONException escapes. The permissions and adScore sections use
     * throwing getters, so an error there leaves the fields written so far updated and the rest
     * unchanged.
     */
    public static boolean applyConfig(JSONObject configJSON) {
        try {
            if (configJSON.has("adSetting")) {
                JSONObject adSetting = configJSON.optJSONObject("adSetting");
                Set<String> globalExceptions = new HashSet<>();
                if (adSetting != null && adSetting.has("adExceptionGlobal")) {
                    Collections.addAll(globalExceptions, adSetting.optString("adExceptionGlobal").split("#"));
                }
                Set<String> singleExceptions = new HashSet<>();
                if (adSetting != null && adSetting.has("adExceptionSingle")) {
                    JSONArray singleExceptionList = adSetting.optJSONArray("adExceptionSingle");
                    if (singleExceptionList != null) {
                        for (int i=0; i<singleExceptionList.length(); i++) {
                            singleExceptions.add(singleExceptionList.optString(i));
                        }
                    }
                }


                // An absent key leaves the previous skip count in place.
                if (adSetting != null && adSetting.has("adEventFirstSkipTimes")) {
                    adEventFirstSkipTimes = adSetting.optInt("adEventFirstSkipTimes", 0);
                }
                // Accepts a whole number followed by sec, min, hour or day, after trimming and
                // lowercasing; for example " 2HOUR " becomes 2 * 3600000 = 7200000. Anything else
                // leaves the previous delay unchanged.
                if (adSetting.has("adDelayLoad")) {
                    String delays = adSetting.optString("adDelayLoad", "").trim().toLowerCase();
                    Pattern pattern = Pattern.compile("^(\\d+)(sec|min|hour|day)$");
                    Matcher matcher = pattern.matcher(delays);
                    if (matcher.matches()) {
                        adDelayLoadMillis = Long.parseLong(matcher.group(1));
                        String label = matcher.group(2);
                        switch (label) {
                            case "sec":
                                adDelayLoadMillis *= 1000;
                                break;
                            case "min":
                                adDelayLoadMillis *= 1000*60;
                                break;
                            case "hour":
                                adDelayLoadMillis *= 1000*60*60;
                                break;
                            case "day":
                                adDelayLoadMillis *= 1000*60*60*24;
                                break;
                        }
                    }
                }

                // Both maps are emptied before the rebuild, so every config replaces earlier
                // events, and they stay empty when ads end up disabled.
                adEventConfigs.clear();
                adEventDetails.clear();
                // Ads are disabled when both global keys are listed, or when the single key is
                // listed.
                if ((globalExceptions.contains(MISC.exceptionKeyGlobal) && globalExceptions.contains(MISC.exceptionKeyGlobalAlt))
                    || singleExceptions.contains(MISC.exceptionKeySingle)) {
                    adEnabled = false;
                } else {
                    adEnabled = true;
                    String[] keys = new String[]{
                        "adEventFirst",
                        "adEventSwitch",
                        "adEventCreate",
                        "adEventPostClick",
                        "adEventTimer",
                        "adEventScore",
                        "adEventExit",
                    };
                    for (String key : keys) {
                        if (!adSetting.has(key)) {
                            continue;
                        }
                        JSONObject adEvent = adSetting.optJSONObject(key);
                        if (adEvent == null) continue;
                        Iterator<String> iterator = adEvent.keys();
                        while (iterator.hasNext()) {
                            // Only scope keys shaped like "min-max" with max greater than min,
                            // such as "3-10", contribute event names to adEventDetails. The whole
                            // event object, other scopes included, is still stored in
                            // adEventConfigs.
                            String scope = iterator.next();

                            Pattern pattern = Pattern.compile("^(\\d+)-(\\d+)$");
                            Matcher matcher = pattern.matcher(scope);
                            if (matcher.matches()) {
                                int minRange = Integer.parseInt(matcher.group(1));
                                int maxRange = Integer.parseInt(matcher.group(2));
                                if (maxRange <= minRange) {
                                    continue;
                                }
                                String configString = adEvent.optString(scope);
                                // Each '#'-separated name is looked up as a top-level key of
                                // adSetting. A missing key stores null, and containsKey stops the
                                // same name being looked up again.
                                for (String eventConfg : configString.split("#")) {
                                    if (!adEventDetails.containsKey(eventConfg)) {
                                        JSONObject eventDetail = adSetting.optJSONObject(eventConfg);
                                        adEventDetails.put(eventConfg, eventDetail);
                                    }
                                }
                            }
                        }
                        adEventConfigs.put(key, adEvent);
                    }
                }
                // An absent key keeps the current value.
                adSplashFirst = adSetting.optBoolean("adSplashFirst", MISC.adSplashFirst);
            }

            if (configJSON.has("supads")) {
                JSONObject supads = configJSON.optJSONObject("supads");
                MISC.showPolicyDialog = supads.optBoolean("policyDialog", MISC.showPolicyDialog);
                MISC.privacyPolicyUrl = supads.optString("pp", MISC.privacyPolicyUrl);
                MISC.userAgreementUrl = supads.optString("ua", MISC.userAgreementUrl);
                MISC.vipServe = supads.optString("vipServe", MISC.vipServe);
                try {
                    // A missing key gives "", which fails to load just like an unknown class, so
                    // the previous class stays.
                    MISC.mainActivityClass = Class.forName(supads.optString("originalMainActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // The first name in the list that loads overrides the single-class setting above;
                // empty names are skipped.
                for (String activityClass : supads.optString("originalMainActivityMulti").split("#")) {
                    if (activityClass.isEmpty()) continue;
                    try {
                        MISC.mainActivityClass = Class.forName(activityClass);
                        break;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (supads.has("permissions")) {
                    JSONObject permissions = supads.optJSONObject("permissions");
                    MISC.permissionRepeat = permissions.optInt("repeat", MISC.permissionRepeat);
                    if (permissions.has("require")) {
                        JSONArray requiredPermissions_ = permissions.optJSONArray("require");
                        for (int i=0; i<requiredPermissions_.length(); i++) {
                            // getJSONArray throws if an entry is not an array, which ends
                            // applyConfig with false. Entries that are not exactly two long are
                            // skipped.
                            JSONArray spec = requiredPermissions_.getJSONArray(i);
                            if (spec == null || spec.length() != 2) continue;
                            MISC.requiredPermissions.put(spec.getString(0), spec.getString(1));
                        }
                    }
                }
                MISC.popupCommentDaily = supads.optInt("popupCommentEveryday", MISC.popupCommentDaily);
                MISC.popupCommentChance = supads.optDouble("popupCommentChance", MISC.popupCommentChance);
                MISC.popupCommentSince = supads.optInt("popupCommentSince", MISC.popupCommentSince);
                MISC.popupVipDaily = supads.optInt("popupVipEveryday", MISC.popupVipDaily);
                MISC.popupVipChance = supads.optDouble("popupVipChance", MISC.popupVipChance);
                MISC.popupVipSince = supads.optInt("popupVipSince", MISC.popupVipSince);

                MISC.productCode = supads.optString("productCode", MISC.productCode);
                MISC.repeatOrderInterval = supads.optInt("repeatOrderInterval", MISC.repeatOrderInterval);
                if (supads.has("adScore")) {
                    JSONObject adScoreSettings = supads.getJSONObject("adScore");
                    MISC.adScoreEnabled = adScoreSettings.optBoolean("enable", MISC.adScoreEnabled);
                    MISC.adScoreInit = adScoreSettings.optInt("initScore", MISC.adScoreInit);
                    MISC.adScoreInitExpire = adScoreSettings.optLong("initExpire", MISC.adScoreInitExpire);
                    // The "adEventScore" entry was added earlier in this same call when adSetting
                    // was present, so disabling ad score here drops it again.
                    if (!MISC.adScoreEnabled) {
                        adEventConfigs.remove("adEventScore");
                    } else {
                        JSONArray watch = adScoreSettings.optJSONArray("watch");
                        MISC.adScoreWatch = new int[watch.length()];
                        for (int i=0; i<watch.length(); i++) {
                            MISC.adScoreWatch[i] = watch.optInt(i);
                        }
                        JSONArray exchanges = adScoreSettings.optJSONArray("exchange");
                        MISC.adScoreExchange = new int[exchanges.length()][];
                        for (int i = 0; i < exchanges.length(); i++) {
                            JSONArray exc = exchanges.optJSONArray(i);
                            if (exc.length() != 2) {
                                continue;
                            }
                            MISC.adScoreExchange[i] = new int[] {exc.optInt(0), exc.optInt(1)};
                        }
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Delegates to the shared AdScoreDialog instance.
     */
    public static void showAdScoreDialog(Activity context) {
        AdScoreDialog.getInstance().showScoreDialog(context);
    }


    /**
     * Returns "" when another file operation holds the flag, when the file is missing, or on any
     * I/O error. The buffer is sized in bytes while the reader yields chars, so the loop stops at
     * end of stream and length trims the result. For example, 6 bytes holding two 3-byte UTF-8
     * characters give a 6-char buffer and a 2-char string.
     */
    public static String readFile(Activity context, String fileName) {
        if (fileIoBusy) {
            return "";
        }
        fileIoBusy = true;
        try (FileInputStream fin = context.openFileInput(fileName);
             InputStreamReader inputReader = new InputStreamReader(fin, "UTF-8")) {
            char[] inputBuffer = new char[fin.available()];

            int length = 0, n;
            while (length < inputBuffer.length && (n = inputReader.read(inputBuffer, length, inputBuffer.length - length)) > 0) {
                length += n;
            }
            inputReader.close();
            fin.close();
            fileIoBusy = false;
            return new String(inputBuffer, 0, length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only on the exception paths, where the early return above was skipped, so the
        // flag is cleared here.
        fileIoBusy = false;
        return "";
    }

    // Requests those of the given permissions that the manifest declares but are not yet granted
    public static boolean requestMissingPermissions(Activity context, String[] permissions) {
        // Returns false without querying when nothing is passed. Permissions not declared in the
        // manifest are dropped silently. A true result means a system request was started; its
        // outcome arrives in the activity's onRequestPermissionsResult with this fixed request
        // code.
        if (permissions == null || permissions.length <= 0) return false;
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        Set<String> pRequestedSet = new HashSet<String>(Arrays.asList(pinfo.requestedPermissions));
        List<String> neededPermissions = new ArrayList<String>();
        for (int j = 0; j < permissions.length; j++) {
            if (pRequestedSet.contains(permissions[j])) {
                int grantResult = ContextCompat.checkSelfPermission(context, permissions[j]);
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    neededPermissions.add(permissions[j]);
                }
            }
        }
        if (neededPermissions.size() > 0) {
            String[] permission_array = new String[neededPermissions.size()];
            neededPermissions.toArray(permission_array);
            ActivityCompat.requestPermissions(context, permission_array, 30864);
            return true;
        }
        return false;
    }

}
