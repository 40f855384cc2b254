/*
 * Walks through first-run setup on MainActivity with the Screens helper. A name and the girl
 * button are entered, and pressing done without the terms checkbox shows an error and leaves
 * settings unconfigured. After the terms box is ticked, the same press leads to the laid-out main
 * screen, stores the baby and the configured flag, and schedules an alarm.
 */
package com.tormero.babytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.babytracker.db.model.Baby;
import com.tormero.babytracker.services.baby.BabyRepository;
import com.tormero.babytracker.ui.settings.baby.Gender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void theSetUpNeedsTheTermsAndLeadsToTheMainScreenWithTheAnniversaryReminder() {
        MainActivity activity = Screens.launch();
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Mia");
        activity.findViewById(R.id.girlButton).performClick();
        Screens.click(activity, R.id.doneButton);
        // Without the terms checkbox, done shows the error view and nothing is stored as
        // configured.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error).getVisibility());
        assertFalse(Screens.stored().getSettingsConfigured());

        activity.findViewById(R.id.termsCheckbox).performClick();
        Screens.click(activity, R.id.doneButton);
        assertTrue(activity.findViewById(R.id.tabs).isShown());
        // Heights above zero show that the tabs, the pager and the first tool button were laid
        // out, not only made visible.
        assertTrue(activity.findViewById(R.id.tabs).getHeight() > 0);
        assertTrue(activity.findViewById(R.id.viewpager).getHeight() > 0);
        RecyclerView tools = activity.findViewById(R.id.toolsNavigationRecyclerView);
        assertTrue(tools.isShown() && tools.getChildCount() > 0 && tools.getChildAt(0).getHeight() > 0);
        // The entered name and the girl choice are saved on the repository's current baby.
        Baby baby = BabyRepository.Companion.getInstance().getCurrentBaby();
        assertEquals("Mia", baby.getName());
        assertEquals(Gender.GIRL, baby.getGender());
        assertTrue(Screens.stored().getSettingsConfigured());
        // The shadow AlarmManager records scheduled alarms, so a non-null next alarm shows that
        // setup scheduled one.
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
