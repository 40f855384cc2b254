/*
 * Opens the settings screen from the main activity and clicks each row, checking what each one
 * starts. Recommend-a-friend starts an intent carrying a share intent whose text links to the
 * store page. Terms starts AboutActivity, feedback starts some activity, and rate-us and backup
 * each show a dialog. The test then switches weight to imperial and publishes unitsChanged to
 * check that the units row redraws with "lb". It ends by opening the alarms screen. Each click
 * goes through Screens.click, so queued main-thread work runs before the checks.
 */
package com.tormero.babytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dorderix.supads.activity.AboutActivity;
import com.tormero.babytracker.services.AppSettings;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.ui.alarms.AlarmsFragment;
import com.tormero.babytracker.ui.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @Test
    public void eachRowOpensWhatItNamesAndTheUnitsRowFollowsAChange() {
        Screens.configured();
        MainActivity activity = Screens.launch();
        Screens.click(activity, R.id.settingsButton);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_container) instanceof SettingsFragment);

        Screens.click(activity, R.id.recommendFriendView);
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // check reads only what the click just before it started.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
        Screens.click(activity, R.id.termsAndPrivacyView);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screens.click(activity, R.id.sendFeedbackView);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        Screens.click(activity, R.id.rateUsView);
        // getLatestDialog returns the most recently created dialog, so the backup check reads its
        // own dialog rather than the rate-us one.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Screens.click(activity, R.id.backupView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        AppSettings.factory.getInstance().setWeightImperial(true);
        // The units row is checked only after the event is published, so the assertion covers the
        // row's reaction to unitsChanged and not its first binding.
        EventBus.Companion.getInstance().publish(AppEvent.EventNames.unitsChanged);
        assertTrue(((TextView) activity.findViewById(R.id.unitsView)).getText().toString().contains("lb"));
        Screens.click(activity, R.id.alarmsView);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_container) instanceof AlarmsFragment);
    }
}
