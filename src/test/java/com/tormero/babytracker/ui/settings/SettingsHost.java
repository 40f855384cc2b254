package com.tormero.babytracker.ui.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.startup.AppInitializer;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.AppDatabase;
import com.tormero.babytracker.services.AppSettings;
import com.tormero.babytracker.services.LocalesManager;
import com.tormero.babytracker.services.alarm.AlarmScheduler;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.util.ui.FragmentNavigator;

import net.danlew.android.joda.JodaTimeInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/* The app's start (database, settings, analytics, alarms) and a screen with activity_main's full-screen container. */
public final class SettingsHost {
    public static AppCompatActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.getInstance(app).initializeComponent(JodaTimeInitializer.class);
        AppDatabase.Companion.getDatabase(app).open();
        AppSettings.factory.createInstance();
        LocalesManager.Companion.init(app);
        AnalyticsTracker.Companion.init(app);
        AlarmScheduler.Companion.init(app);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.full_screen_container);
        activity.setContentView(container);
        return activity;
    }

    public static <T extends Fragment> T show(AppCompatActivity activity, T fragment) {
        FragmentNavigator.show(fragment, activity, false);
        idle();
        return fragment;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void clickItem(AlertDialog dialog, int position) {
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    public static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }
}
