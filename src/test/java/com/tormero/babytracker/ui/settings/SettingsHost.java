/*
 * Helpers shared by the settings tests. start restarts the test app and gives an activity whose
 * only content is the full-screen container, and show opens a fragment in it through
 * FragmentNavigator. Each helper that acts then idles Robolectric's paused main looper, so posted
 * transactions, dialogs and clicks have taken effect when it returns. dialog idles before reading,
 * so the dialog opened by the last action is the latest one.
 */
package com.tormero.babytracker.ui.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tormero.babytracker.R;
import com.tormero.babytracker.core.CoreTestApp;
import com.tormero.babytracker.util.ui.FragmentNavigator;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/* The app's start and a screen with activity_main's full-screen container, where the settings screens open. */
public final class SettingsHost {
    public static AppCompatActivity start() {
        CoreTestApp.INSTANCE.start();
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
        // No row view is passed, and the position doubles as the row id.
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    public static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }
}
