/*
 * Tracks activity lifecycle events across the whole application and derives three notifications
 * from them: the first start of each activity instance, a return to the foreground, and a destroy.
 * register installs one AppForeBackStatusCallback and stores the three LifecycleCall handlers in
 * static fields, which the callback reads through the static getters. Every lifecycle callback
 * except save-instance-state appends an (event name, activity.toString()) pair to eventLog.
 * onActivityResumed reads the two newest entries before it appends its own, to decide whether the
 * activity came back to the foreground.
 */
package com.dorderix.supads.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RegisterLifecycle {
    /**
     * Guards register so only the first call installs a callback; later calls are ignored,
     * including the handlers passed to them.
     */
    public static boolean registered = false;
    /**
     * Chronological record of lifecycle events; each pair holds the event name ("create", "start",
     * "resume", "pause", "stop" or "destroy") and the activity's toString(), which identifies one
     * instance.
     */
    public static List<Pair<String, String>> eventLog = new LinkedList<>();

    public static LifecycleCall foregroundCall, destroyCall, startCallback;
    /**
     * Holds the toString() values of activity instances that have started and are not yet
     * destroyed, so startCallback fires once per instance rather than on every restart.
     */
    public static final Set<String> startedActivities = new HashSet<>();

    /**
     * Fully qualified class names whose resumes never trigger foregroundCall; they are matched
     * against getClass().getName(), not toString().
     */
    public static final Set<String> excludedActivities = new HashSet<>(Arrays.asList(
            "com.dorderix.supads.activity.TTSplashActivity",
            "com.dorderix.supads.activity.TTFullVideoActivity"
    ));

    public static List getEventLog () {
        return eventLog;
    }

    public static Set getStartedActivities () {
        return startedActivities;
    }

    public static LifecycleCall getStartCallback () {
        return startCallback;
    }

    public static Set getExcludedActivities () {
        return excludedActivities;
    }

    public static LifecycleCall getForegroundCall() {
        return foregroundCall;
    }

    public static LifecycleCall getDestroyCall() {
        return destroyCall;
    }

    public static void register(Application application,
                                LifecycleCall _foregroundCall,
                                LifecycleCall _startCallback,
                                LifecycleCall _destroyCall) {
        // The handlers are stored before the callback is registered, and each later invocation
        // calls them with no null check, so all three must be non-null.
        if (!registered) {
            foregroundCall = _foregroundCall;
            startCallback = _startCallback;
            destroyCall =_destroyCall;
            application.registerActivityLifecycleCallbacks(new AppForeBackStatusCallback());
            registered = true;
        }
    }

    public static class AppForeBackStatusCallback implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.d("RegisterLifecycle", "onActivityCreated: " + activity);
            getEventLog().add(new Pair<>("create", activity.toString()));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d("RegisterLifecycle", "onActivityStarted: " + activity);
            // The first start of an instance adds it to the set and notifies startCallback; a
            // later start of the same instance after a stop is only logged.
            if (!RegisterLifecycle.getStartedActivities().contains(activity.toString())) {
                RegisterLifecycle.getStartedActivities().add(activity.toString());
                getStartCallback().call(activity);
            }
            getEventLog().add(new Pair<>("start", activity.toString()));
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d("RegisterLifecycle", "onActivityResumed: " + activity);
//            非排除的 Activity 先 stop 再 start 后恢复时，视为回到前台
            if (!getExcludedActivities().contains(activity.getClass().getName())) {
                // The check runs before this resume is appended, so the newest two entries are the
                // events just before it. A log ending [pause A, stop A, start A] followed by
                // resume A fires foregroundCall. A log ending [stop A, start B] does not, and
                // neither does a fresh launch ending [create A, start A].
                int size = getEventLog().size();
                if (size >= 2) {
                    // The casts are needed because getEventLog returns a raw List.
                    Pair<String, String> lastOne = (Pair<String, String>) getEventLog().get(size - 1);
                    Pair<String, String> lastTwo = (Pair<String, String>) getEventLog().get(size - 2);
                    String activityName = activity.toString();
                    boolean returnedToForeground =
                            (lastOne.getFirst().equals("start") && lastOne.getSecond().equals(activityName)) &&
                            (lastTwo.getFirst().equals("stop") && lastTwo.getSecond().equals(activityName));
                    if (returnedToForeground) {
                        getForegroundCall().call(activity);
                    }
                }
            }

            getEventLog().add(new Pair<>("resume", activity.toString()));
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d("RegisterLifecycle", "onActivityPaused: " + activity);
            getEventLog().add(new Pair<>("pause", activity.toString()));
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d("RegisterLifecycle", "onActivityStopped: " + activity);
            getEventLog().add(new Pair<>("stop", activity.toString()));
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d("RegisterLifecycle", "onActivitySaveInstanceState: " + activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d("RegisterLifecycle", "onActivityDestroyed: " + activity);
            // destroyCall runs before the instance leaves startedActivities and before the destroy
            // event is logged.
            getDestroyCall().call(activity);
            RegisterLifecycle.getStartedActivities().remove(activity.toString());
            getEventLog().add(new Pair<>("destroy", activity.toString()));
        }
    }

    public interface LifecycleCall {
        void call (Activity activity);
    }
}
