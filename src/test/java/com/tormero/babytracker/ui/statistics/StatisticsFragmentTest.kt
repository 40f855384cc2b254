/*
 * Robolectric tests that drive the statistics screen end to end. setUp starts a bare
 * AppCompatActivity, prepares Joda-Time, the database, settings, locales and analytics, and gives
 * the activity a container view. Each test seeds records through RecordRepository, then attaches
 * StatisticsFragment with showTab and reads the cards it puts in cardsContainer. chooseType
 * switches the chart type and card<T> looks a card up by class. Records are saved before showTab,
 * or a recordChanged event is published after saving, so that the cards reflect them. Expanded
 * charts are found by fragment tag after the main looper is idled.
 */
package com.tormero.babytracker.ui.statistics

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import android.view.ViewGroup
import androidx.startup.AppInitializer
import com.tormero.babytracker.R
import com.tormero.babytracker.db.AppDatabase
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.LocalesManager
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.ui.statistics.diapering.DiaperingCountChart
import com.tormero.babytracker.ui.statistics.diapering.DiaperingTableView
import com.tormero.babytracker.ui.statistics.growth.EditChildDataCard
import com.tormero.babytracker.ui.statistics.growth.GrowthProjectionChart
import com.tormero.babytracker.ui.settings.baby.Gender
import com.tormero.babytracker.ui.statistics.feeding.FeedingDurationChart
import com.tormero.babytracker.ui.statistics.feeding.FeedingTableView
import net.danlew.android.joda.JodaTimeInitializer
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatisticsFragmentTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var fragment: StatisticsFragment
    private lateinit var today: LocalDate

    @Before
    fun setUp() {
        // setup() takes the activity through create, start and resume, so fragments can be
        // committed to it straight away.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Joda-Time is initialised before today is read on the next line, so LocalDate() has its
        // time-zone data available.
        AppInitializer.getInstance(activity).initializeComponent(JodaTimeInitializer::class.java)
        today = LocalDate()
        AppDatabase.getDatabase(activity).open()
        AppSettings.factory.createInstance()
        LocalesManager.init(activity)
        AnalyticsTracker.init(activity)
        // Provides the full_screen_container that showTab adds the fragment to.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.full_screen_container })
    }

    private fun showTab() {
        fragment = StatisticsFragment()
        // commitNow attaches the fragment synchronously, so fragment.view exists as soon as
        // showTab returns.
        activity.supportFragmentManager.beginTransaction().add(R.id.full_screen_container, fragment).commitNow()
    }

    /**
     * The record type is derived from the subtype: diapering subtypes give DIAPERING and anything
     * else gives FEEDING. The start is hour:00 on the day daysAgo before today. A positive minutes
     * value sets the finish that many minutes later, otherwise the finish is null. For example,
     * save(LEFT_BREAST, 1, 12, 15) covers yesterday from 12:00 to 12:15.
     */
    private fun save(subtype: RecordSubtype, daysAgo: Int, hour: Int, minutes: Int = 0) {
        val type = if (subtype in BabyRecord.DIAPERING_SUBTYPE_VALUES) RecordType.DIAPERING else RecordType.FEEDING
        val from = today.minusDays(daysAgo).toLocalDateTime(LocalTime(hour, 0))
        RecordRepository.getInstance().save(BabyRecord(type, from, if (minutes > 0) from.plusMinutes(minutes) else null, subtype))
    }

    private fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }

    /**
     * The radio button is matched by its visible text against the string resource. first throws if
     * no button carries that label.
     */
    private fun chooseType(label: Int) {
        children(fragment.view!!.findViewById<RadioGroup>(R.id.typeSelector))
            .first { (it as RadioButton).text == activity.getString(label) }.performClick()
    }

    /**
     * Returns null when cardsContainer holds no child of type T, which lets tests assert that a
     * card is absent.
     */
    private inline fun <reified T : View> card(): T? =
        children(fragment.view!!.findViewById<LinearLayout>(R.id.cardsContainer)).filterIsInstance<T>().firstOrNull()

    @Test
    fun choosingTheTypeShowsItsCardsWithThePastAveragesAndToday() {
        save(RecordSubtype.PEE, 2, 8)
        save(RecordSubtype.PEEPOO, 2, 12)
        save(RecordSubtype.POO, 1, 8)
        save(RecordSubtype.PEE, 1, 10)
        save(RecordSubtype.PEE, 1, 14)
        save(RecordSubtype.PEEPOO, 1, 18)
        save(RecordSubtype.PEE, 0, 0)
        // Two bottles at 09:00 hold 125 ml two days ago and 100 ml yesterday, so their average is
        // (125 + 100) / 2 = 112.5.
        for ((daysAgo, ml) in listOf(2 to 125.0, 1 to 100.0)) RecordRepository.getInstance().save(
            BabyRecord(RecordType.FEEDING, today.minusDays(daysAgo).toLocalDateTime(LocalTime(9, 0)), null, RecordSubtype.BOTTLE).apply { amount = ml })
        showTab()
        // Before any type is chosen, the feeding table is already shown, and its third row average
        // carries the unit suffix.
        assertEquals("112.5ml", card<FeedingTableView>()!!.findViewById<TextView>(R.id.row3ValueAvg).text.toString())

        chooseType(R.string.activity_diapering)

        // Choosing a type is persisted as lastOpenedChart in the settings.
        assertEquals(RecordType.DIAPERING, AppSettings.factory.getInstance().lastOpenedChart)
        assertNull(card<FeedingTableView>())
        assertTrue(card<DiaperingCountChart>() != null)
        val table = card<DiaperingTableView>()!!
        // The averages are (2 + 4) / 2 = 3, (2 + 3) / 2 = 2.5 and (1 + 2) / 2 = 1.5. Today has no
        // poo, so that cell shows "-" rather than 0.
        val ids = listOf(R.id.row1ValueAvg, R.id.row1ValueToday, R.id.row2ValueAvg, R.id.row2ValueToday, R.id.row3ValueAvg, R.id.row3ValueToday)
        // past days: 2 and 4 changes, 2 and 3 pees, 1 and 2 poos; today: one pee
        assertEquals(listOf("3", "1", "2.5", "1", "1.5", "-"), ids.map { table.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun feedingDurationCardHidesWithoutDurationsAndFollowsNewRecords() {
        // A bottle saved with this helper has no finish, so no duration exists and the duration
        // card's cardView is GONE.
        save(RecordSubtype.BOTTLE, 1, 9)
        showTab()
        // The card is looked up again on each call, so it reads whatever card is in the container
        // after a refresh.
        val durationCard = { card<FeedingDurationChart>()!!.findViewById<View>(R.id.cardView).visibility }
        assertEquals(View.GONE, durationCard())

        save(RecordSubtype.LEFT_BREAST, 1, 12, minutes = 15)
        // The fragment is already attached, so only the recordChanged event makes it pick up the
        // new 15-minute feed.
        EventBus.getInstance().publish(AppEvent.EventNames.recordChanged())
        assertEquals(View.VISIBLE, durationCard())
    }

    @Test
    fun scheduleChartExpandsAndComesBack() {
        showTab()
        fragment.view!!.findViewById<View>(R.id.explore_button).performClick()
        // The expanding transaction runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        // No type has been chosen, so the expanded schedule chart has the feeding title.
        val expanded = activity.supportFragmentManager.findFragmentByTag("ScheduleChartExpanded")!!
        assertEquals(activity.getString(R.string.statistics_schedule_chart_feeding),
            expanded.view!!.findViewById<TextView>(R.id.titleView).text.toString())

        // Back pops the expanded chart, and the statistics fragment must be visible again.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("ScheduleChartExpanded"))
        assertTrue(fragment.isVisible)
    }

    @Test
    fun growthChartsExpandAndTheChildDataIsSaved() {
        showTab()
        chooseType(R.string.statistics_type_growth)
        val charts = children(fragment.view!!.findViewById(R.id.cardsContainer)).filterIsInstance<GrowthProjectionChart>()
        // The growth type shows three projection charts, and the first one expands to the weight
        // chart.
        assertEquals(3, charts.size)
        charts.first().findViewById<View>(R.id.explore_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val expanded = activity.supportFragmentManager.findFragmentByTag("GrowthProjectionExpanded")!!
        assertEquals(activity.getString(R.string.statistics_growth_weight), expanded.view!!.findViewById<TextView>(R.id.titleView).text.toString())
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val childCard = card<EditChildDataCard>()!!
        // Setting the selection by Gender.GIRL.ordinal relies on the spinner entries following the
        // enum order. The idle afterwards lets the selection callback run before done is pressed.
        childCard.findViewById<Spinner>(R.id.gender).setSelection(Gender.GIRL.ordinal)
        shadowOf(Looper.getMainLooper()).idle()
        // Done writes the chosen gender to the current baby in BabyRepository.
        childCard.findViewById<View>(R.id.done).performClick()
        assertEquals(Gender.GIRL, BabyRepository.getInstance().currentBaby.gender)
    }
}
