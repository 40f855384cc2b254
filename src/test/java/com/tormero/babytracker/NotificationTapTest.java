/*
 * Checks how MainActivity reacts to a reminder tap and to a change of day, driving it through
 * Robolectric. The first test builds the ACTION_VIEW intent a sleeping reminder carries, with the
 * baby id under "alarmBabyId". It expects the launch to make that baby current and to show
 * SleepingFragment in the full-screen container. The second test pauses a set-up activity and
 * moves the Joda clock to the next midnight. It then expects resume to finish the activity and
 * start a new MainActivity.
 */
package com.tormero.babytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.tormero.babytracker.db.model.AlarmType;
import com.tormero.babytracker.db.model.Baby;
import com.tormero.babytracker.services.baby.BabyRepository;
import com.tormero.babytracker.ui.alarm.AlarmUiHelper;
import com.tormero.babytracker.ui.tools.sleeping.SleepingFragment;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    @Test
    public void aReminderTapSelectsItsBabyAndOpensItsTool() {
        Screens.configured();
        Baby leo = BabyRepository.Companion.getInstance().addBaby("Leo");
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse(AlarmUiHelper.INSTANCE.notificationUri(AlarmType.SLEEPING)))
                .putExtra("alarmBabyId", leo.getId());
        MainActivity activity = Screens.launch(tap);
        assertEquals(leo.getId(), BabyRepository.Companion.getInstance().currentBabyId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_container) instanceof SleepingFragment);
    }

    @Test
    public void aNewDayOnResumeRestartsTheActivity() {
        Screens.configured();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();
        // Fixing the clock at the start of tomorrow means an activity created on 10 March resumes
        // at 11 March 00:00, so it sees a different day than the one it was created on.
        DateTimeUtils.setCurrentMillisFixed(new LocalDate().plusDays(1).toDateTimeAtStartOfDay().getMillis());
        try {
            controller.resume();
        } finally {
            // Restoring the system clock in finally keeps later tests off the fixed time even when
            // resume throws.
            DateTimeUtils.setCurrentMillisSystem();
        }
        assertTrue(controller.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
