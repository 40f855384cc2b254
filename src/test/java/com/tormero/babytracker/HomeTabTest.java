/*
 * Tests the home tab of MainActivity. Each tool button opens its fragment, and the welcome view
 * gives way to today's summary, the latest activity and the in-progress list once data exists. The
 * survey card opens the survey, and the action-bar popup switches the current baby.
 * Screens.configured prepares a set-up app, and repositories are filled before Screens.launch so
 * the home screen reads them. One test fixes the Joda clock, so the @After hook returns it to
 * system time for later tests.
 */
package com.tormero.babytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.baby.BabyRepository;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.services.records.RecordRepository;
import com.tormero.babytracker.services.records.SessionRepository;
import com.tormero.babytracker.ui.SurveyFragment;
import com.tormero.babytracker.ui.home.AllLogsFragment;
import com.tormero.babytracker.ui.tools.feeding.FeedingFragment;
import com.tormero.babytracker.ui.tools.gallery.MonthlyPhotosFragment;
import com.tormero.babytracker.ui.tools.growth.GrowthFragment;
import com.tormero.babytracker.ui.tools.healthinput.HealthFragment;
import com.tormero.babytracker.ui.tools.leisure.LeisureFragment;
import com.tormero.babytracker.ui.tools.pump.PumpFragment;
import com.tormero.babytracker.ui.tools.sleeping.SleepingFragment;
import com.tormero.babytracker.ui.tools.diapering.DiaperingFragment;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Returns whatever fragment currently fills the full-screen container, or null if none.
     */
    private static Fragment fullScreen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_container);
    }

    @After
    public void systemClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void eachToolButtonOpensItsTool() {
        Screens.configured();
        MainActivity activity = Screens.launch();
        // Expected fragment for each adapter position of the tools RecyclerView, in button order.
        Class<?>[] tools = {FeedingFragment.class, SleepingFragment.class, DiaperingFragment.class, LeisureFragment.class,
                GrowthFragment.class, PumpFragment.class, HealthFragment.class, MonthlyPhotosFragment.class};
        RecyclerView buttons = activity.findViewById(R.id.toolsNavigationRecyclerView);
        for (int i = 0; i < tools.length; i++) {
            // findViewHolderForAdapterPosition returns null for items not laid out, so the list is
            // scrolled and idled before each lookup.
            buttons.scrollToPosition(i);
            Screens.idle();
            buttons.findViewHolderForAdapterPosition(i).itemView.performClick();
            Screens.idle();
            // Each tool fragment is added with its class's canonical name as its tag.
            assertEquals(tools[i], activity.getSupportFragmentManager().findFragmentByTag(tools[i].getCanonicalName()).getClass());
            // Popping the whole back stack closes the tool, so the next button is clicked from the
            // bare home tab.
            activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Screens.idle();
        }
    }

    @Test
    public void theWelcomeShowsUntilTheFirstRecordThenTodayLatestAndInProgressOpenTheirTools() {
        // at noon a record 1h ago is one of today's: before 01:00 it would be yesterday's and leave the today card empty
        DateTimeUtils.setCurrentMillisFixed(new LocalDate().toDateTime(new LocalTime(12, 0)).getMillis());
        Screens.configured();
        MainActivity activity = Screens.launch();
        assertTrue(activity.findViewById(R.id.welcomeView).isShown());
        assertFalse(activity.findViewById(R.id.allLogsButton).isShown());

        // A diaper record one hour before the fixed noon, plus a started sleep session that fills
        // the in-progress list.
        RecordRepository.Companion.getInstance().save(new BabyRecord(RecordType.DIAPERING, new LocalDateTime().minusHours(1), null, RecordSubtype.PEE));
        SessionRepository.Companion.getInstance().startRecord(RecordType.SLEEPING);
        // Launching again builds the home screen with the saved record and the open session.
        activity = Screens.launch();
        assertFalse(activity.findViewById(R.id.welcomeView).isShown());
        assertTrue(activity.findViewById(R.id.todaySummaryCard).isShown());
        // With the clock fixed, the latest record is exactly one hour old, hence "1h ago".
        assertTrue(Screens.texts(activity.findViewById(R.id.latestActivityView)).contains("1h ago"));
        // The first in-progress item is the sleep session, and clicking it opens SleepingFragment
        // full screen.
        View inProgress = ((android.view.ViewGroup) activity.findViewById(R.id.activities_list)).getChildAt(0);
        inProgress.performClick();
        Screens.idle();
        assertEquals(SleepingFragment.class, fullScreen(activity).getClass());

        // Closing the sleeping tool at once leaves AllLogsFragment as the fragment that fills the
        // container next.
        activity.getSupportFragmentManager().popBackStackImmediate();
        Screens.click(activity, R.id.allLogsButton);
        assertEquals(AllLogsFragment.class, fullScreen(activity).getClass());
    }

    @Test
    public void theSurveyCardOpensTheSurveyOnce() {
        Screens.configured();
        // The survey card is expected here after a last session three days back and one stored
        // record.
        Screens.stored().setLastSessionDate(new LocalDate().minusDays(3));
        RecordRepository.Companion.getInstance().save(new BabyRecord(RecordType.DIAPERING, new LocalDateTime(), null, RecordSubtype.PEE));
        MainActivity activity = Screens.launch();
        // the home screen refreshes on any event: the survey stays until it is answered
        EventBus.Companion.getInstance().publish(AppEvent.EventNames.recordChanged());
        assertTrue(activity.findViewById(R.id.surveyView).isShown());
        // Taking the survey opens SurveyFragment and stores that it was given, which keeps the
        // card from showing again.
        Screens.click(activity, R.id.takeSurvey);
        assertEquals(SurveyFragment.class, fullScreen(activity).getClass());
        assertTrue(Screens.stored().getIsSurveyGiven());
    }

    @Test
    public void theActionBarSwitchesTheBaby() {
        Screens.configured();
        BabyRepository babies = BabyRepository.Companion.getInstance();
        // Leo is added as a second baby and is picked below as the popup's second item.
        babies.addBaby("Leo");
        MainActivity activity = Screens.launch();
        Screens.click(activity, R.id.babyInfoContainer);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow exposes the popup's click listener, which is called directly with the item
        // instead of clicking the shown menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        Screens.idle();
        assertEquals("Leo", babies.getCurrentBaby().getName());
        // Leo's name among the screen's texts shows the action bar was refreshed after the switch.
        assertTrue(Screens.texts(activity).contains("Leo"));
    }
}
