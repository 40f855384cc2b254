/*
 * Every launch and click ends by draining the main looper, so assertions see posted fragment
 * transactions and dialogs. launch builds and sets up MainActivity with the given intent, or
 * ACTION_MAIN by default. configured writes the setup and terms flags to the shared AppSettings
 * instance and must run before a launch. stored reloads that same instance. texts walks the view
 * tree depth-first and gathers what shown TextViews display.
 */
package com.tormero.babytracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.babytracker.services.AppSettings;
import com.tormero.babytracker.ui.settings.legal.LegalNoticeDialog;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

// Test support: start MainActivity as the launcher does, click, and read what the screen shows.
public final class Screens {

    public static void configured() {
        AppSettings settings = AppSettings.factory.getInstance();
        settings.setSettingsConfigured(true);
        settings.setTermsAcceptedVersion(LegalNoticeDialog.TERMS_VERSION);
    }

    // the settings as the database holds them
    static AppSettings stored() {
        AppSettings settings = AppSettings.factory.getInstance();
        settings.reload();
        return settings;
    }

    public static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // The paused Robolectric looper holds posted runnables until idled. Without this, work
        // posted during setup or by a click would not run before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is not visible, so a hidden view stops
        // the walk for its whole subtree.
        if (!view.isShown()) return texts;
        // Buttons and EditTexts extend TextView, so their labels and contents are collected as
        // well.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
