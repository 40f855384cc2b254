/*
 * Checks four settings features through the SettingsHost activity: the unit choice, a feeding
 * reminder's alarm, how often the rate dialog may show and what its buttons do, and the feedback
 * email. Dialogs are reached through SettingsHost.dialog, which idles the looper and returns the
 * latest one; alarms and started activities are read from Robolectric's shadows.
 */
package com.tormero.babytracker.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.AppSettings;
import com.tormero.babytracker.services.records.RecordRepository;
import com.tormero.babytracker.ui.alarms.AlarmsFragment;
import com.tormero.babytracker.ui.common.FeedbackLauncher;
import com.tormero.babytracker.ui.common.RateAppDialog;
import com.tormero.babytracker.util.UnitConverter;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void chosenUnitsAreUsedForTheFiguresShown() {
        AppCompatActivity activity = SettingsHost.start();
        new UnitSelectorDialog().show(activity);
        AlertDialog dialog = SettingsHost.dialog();
        // Choosing the first item and confirming must switch weight to imperial, after which the
        // weight label reads the pound unit.
        SettingsHost.clickItem(dialog, 0);
        SettingsHost.clickButton(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(AppSettings.factory.getInstance().getWeightImperial());
        assertEquals(activity.getString(R.string.units_lb), UnitConverter.INSTANCE.getWeightLabel(activity));
    }

    @Test
    public void reminderTurnedOnSetsTheNextAlarmAndTurnedOffCancelsIt() {
        AppCompatActivity activity = SettingsHost.start();
        // A feeding ten minutes ago gives the reminder a start point in the past.
        LocalDateTime fed = LocalDateTime.now().minusMinutes(10);
        RecordRepository.Companion.getInstance().save(new BabyRecord(RecordType.FEEDING, fed));
        AlarmsFragment fragment = SettingsHost.show(activity, new AlarmsFragment());
        // The first row of the alarms list is the feeding reminder this test works with.
        View feedingRow = ((LinearLayout) fragment.requireView().findViewById(R.id.alarmsList)).getChildAt(0);

        feedingRow.findViewById(R.id.alarmInterval).performClick();
        // Item 1 of the interval dialog is the choice that the assertion below expects to give 60
        // minutes.
        SettingsHost.clickItem(SettingsHost.dialog(), 1);
        feedingRow.findViewById(R.id.alarmSwitch).performClick();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // The alarm is due 60 minutes after the feeding rather than after now, so 50 minutes from
        // now; 2000 ms of slack covers the time between the two clock reads.
        assertEquals(fed.plusMinutes(60).toDateTime().getMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs(), 2000);

        // A second click turns the reminder off and must leave no scheduled alarm.
        feedingRow.findViewById(R.id.alarmSwitch).performClick();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void rateDialogShowsOnceADayAndRatingOpensTheStore() {
        AppCompatActivity activity = SettingsHost.start();
        new RateAppDialog(activity).show();
        AlertDialog dialog = SettingsHost.dialog();
        AppSettings settings = AppSettings.factory.getInstance();
        // One show counts once and stores today as the last date.
        assertEquals(1, settings.getRateAppDialogShownTimes());
        assertEquals(LocalDate.now(), settings.getLastRateAppDialogDate());

        SettingsHost.clickButton(dialog, DialogInterface.BUTTON_NEGATIVE);
        // On the same day a new show must not open another dialog, so the latest dialog is still
        // the first one.
        new RateAppDialog(activity).show();
        assertSame(dialog, SettingsHost.dialog());

        // Moving the last date back a day lets the dialog show again; rating then marks the app
        // rated and opens the store's details page for the package.
        settings.setLastRateAppDialogDate(LocalDate.now().minusDays(1));
        new RateAppDialog(activity).show();
        SettingsHost.clickButton(SettingsHost.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.getIsUserRatedApp());
        assertEquals("market://details?id=com.tormero.babytracker", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackOpensAnEmail() {
        AppCompatActivity activity = SettingsHost.start();
        new FeedbackLauncher(activity, "feedback").open();

        // The started intent carries the mail intent in its EXTRA_INTENT, which must be a SENDTO
        // to the feedback address.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), mail.getDataString());
    }
}
