/*
 * Drives CalendarFragment inside a plain AppCompatActivity whose content is a FrameLayout carrying
 * the full-screen container id. The tests check day notes, records added through the day dialog,
 * the daily summary, the marks drawn on a month and that a closed day page can be collected.
 * Robolectric's main looper is paused, so every helper that acts ends with idle() to run the
 * posted work before the next lookup. cell turns a date into a touch point inside the pager's
 * current month grid, tap sends a down and an up there, and writeNote builds on tap to open, fill
 * and save a day's note.
 */
package com.tormero.babytracker.ui.calendar

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.tormero.babytracker.R
import com.tormero.babytracker.core.CoreTestApp
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.MeasureUnit
import com.tormero.babytracker.db.model.Note
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.services.repository.NoteRepository
import com.tormero.babytracker.ui.notes.TimelineFactory
import com.tormero.babytracker.util.TimeUtils
import com.tormero.babytracker.util.UnitConverter
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.Period
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLegacyCanvas
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    private lateinit var activity: AppCompatActivity

    @Before
    fun start() {
        CoreTestApp.start()
    }

    private fun openCalendar() {
        // Each call replaces the activity field, so view() always looks in the latest calendar.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.full_screen_container })
        activity.supportFragmentManager.beginTransaction().add(R.id.full_screen_container, CalendarFragment()).commitNow()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** The grid of the shown month, and the centre of [date]'s cell in it. */
    private fun cell(date: LocalDate): Triple<View, Float, Float> {
        // Each pager page tags its grid with "gridView" plus its index, so only the page shown now
        // is measured; the date must lie in that page's month.
        val pager = view<ViewPager>(R.id.calendarViewPager)
        val grid = pager.findViewWithTag<View>("gridView${pager.currentItem}")
        val first = date.withDayOfMonth(1)
        // Maps Calendar's first weekday (Sunday 1 to Saturday 7) onto Joda's numbering (Monday 1
        // to Sunday 7): Sunday gives (1+5)%7+1 = 7 and Monday gives (2+5)%7+1 = 1.
        val weekStart = (Calendar.getInstance().firstDayOfWeek + 5) % 7 + 1
        // lead counts the empty cells before day 1; a month starting on Wednesday (3) with weeks
        // starting Monday (1) gives lead 2.
        val lead = (first.dayOfWeek - weekStart + 7) % 7
        // The weeks needed, rounded up, plus one more band above them: with lead 2 and 31 days,
        // (2+31+6)/7 = 5 weeks, so rows = 6.
        val rows = (lead + first.dayOfMonth().maximumValue + 6) / 7 + 1
        val index = lead + date.dayOfMonth - 1
        // x is the centre of column index%7 and y the centre of week row index/7, shifted down
        // past the extra band; in the example day 5 has index 6, so x = width/7*6.5 and y =
        // height/6*1.5.
        return Triple(grid, grid.width / 7f * (index % 7 + 0.5f), grid.height / rows.toFloat() * (index / 7 + 1.5f))
    }

    private fun tap(date: LocalDate) {
        val (grid, x, y) = cell(date)
        val time = SystemClock.uptimeMillis()
        // Down and up at the same point 10 ms apart, sent to the grid itself rather than the
        // pager, make the tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun writeNote(date: LocalDate, text: String) {
        tap(date)
        // Once the tap has selected the day, clicking the note container opens the editor, whose
        // text field and save button are then looked up in the activity.
        view<View>(R.id.noteContainer).performClick()
        idle()
        view<EditText>(R.id.noteEditText).setText(text)
        view<View>(R.id.saveButton).performClick()
        idle()
    }

    @Test
    fun noteOfADayIsSavedAndShownWhenTheDayIsSelectedAgain() {
        // A day of the current month; the test relies on the calendar opening on that month, so
        // cell can find it without paging.
        val day = LocalDate().withDayOfMonth(5)
        openCalendar()
        writeNote(day, "First smile")
        tap(day.plusDays(1))
        // The next day's note text must be empty, so the note belongs to its day and is not left
        // over in the view.
        assertEquals("", view<TextView>(R.id.noteText).text.toString())
        tap(day)
        assertEquals("First smile", view<TextView>(R.id.noteText).text.toString())

        // After restarting the test app and opening a new calendar the note must still show, so it
        // was saved and not only held by the view.
        CoreTestApp.start()
        openCalendar()
        tap(day)
        assertEquals("First smile", view<TextView>(R.id.noteText).text.toString())
        // Saving an empty text removes the note: the repository then has nothing for the day and
        // the text view is empty.
        writeNote(day, "")
        assertNull(NoteRepository.getInstance().getNote(day))
        assertEquals("", view<TextView>(R.id.noteText).text.toString())
    }

    @Test
    fun recordAddedForADayThroughCalendarDialogShowsInThatDaysLogsSummaryAndTimeline() {
        val day = LocalDate().withDayOfMonth(1)
        // One pee record already exists at 08:00 on day 1 before the calendar opens.
        RecordRepository.getInstance().save(BabyRecord(RecordType.DIAPERING, day.toLocalDateTime(LocalTime(8, 0)), subtype = RecordSubtype.PEE))
        openCalendar()
        tap(day)
        view<View>(R.id.dailySummaryContainer).performClick()
        idle()
        view<View>(R.id.addRecordButton).performClick()
        idle()
        // The third entry of the list dialog is picked and the next dialog confirmed; the summary
        // expected below counts the added record as pee too.
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(2)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        val records = RecordRepository.getInstance().findRecords(RecordType.DIAPERING, 10)
        // Both records, the saved one and the one added through the dialog, fall on the tapped
        // day.
        assertEquals(listOf(day, day), records.map { it.fromDate.toLocalDate() })
        assertEquals(2, view<View>(R.id.logsView).findViewById<RecyclerView>(R.id.babyRecordsList).adapter!!.itemCount)
        val summary = view<View>(R.id.summaryView).findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals("2 times (pee 2, poo 0)", summary.getChildAt(0).findViewById<TextView>(R.id.text).text.toString())

        view<View>(R.id.timelineButton).performClick()
        idle()
        // The timeline fragment is found by the tag of its class's canonical name.
        val timeline = activity.supportFragmentManager.findFragmentByTag(TimelineFactory.TimelineFragment::class.java.canonicalName)!!
        assertEquals(3, timeline.requireView().findViewById<RecyclerView>(R.id.babyRecordsList).adapter!!.itemCount) // day + 2 records
    }

    // in a function of its own, so that no frame of the test holds the fragment
    private fun shownDay() = WeakReference(activity.supportFragmentManager.findFragmentByTag(DailyInfoFragment::class.java.canonicalName)!!)

    /**
     * Opens a day's page, closes it with back, and checks that nothing keeps the page's fragment
     * reachable afterwards.
     */
    @Test
    fun aClosedDayIsLetGo() {
        openCalendar()
        tap(LocalDate().withDayOfMonth(1))
        view<View>(R.id.dailySummaryContainer).performClick()
        idle()
        val day = shownDay()
        view<View>(R.id.backButton).performClick()
        // Advancing the paused looper's clock by one second runs the delayed work posted by
        // closing the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // drawing ends the fade-out, which holds the closed page until then
        repeat(2) { view<View>(R.id.full_screen_container).draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); idle() }
        // System.gc is only a request, so it is retried up to five times and stops as soon as the
        // reference has been cleared.
        for (i in 0 until 5) if (day.get() != null) System.gc()
        assertNull(day.get())
    }

    @Test
    fun daySummaryCountsFeedingSessionsTheirAmountAndTheSleepAfterMidnight() {
        val day = LocalDate().withDayOfMonth(1)
        fun at(date: LocalDate, hour: Int, minute: Int) = date.toLocalDateTime(LocalTime(hour, minute))
        val repository = RecordRepository.getInstance()
        // Left and right breast feeds of 10 minutes each, five minutes apart, then a 5-minute
        // bottle of 90 ml: three records that the expected row shows as 2 times with 25 minutes
        // and 90 ml in all.
        repository.save(BabyRecord(RecordType.FEEDING, at(day, 8, 0), at(day, 8, 10), RecordSubtype.LEFT_BREAST))
        repository.save(BabyRecord(RecordType.FEEDING, at(day, 8, 15), at(day, 8, 25), RecordSubtype.RIGHT_BREAST))
        repository.save(BabyRecord(RecordType.FEEDING, at(day, 12, 0), at(day, 12, 5), RecordSubtype.BOTTLE,
            amount = 90.0, unit = MeasureUnit.MILLILITRES))
        // This sleep runs from 22:00 the evening before until 02:00, across midnight; only its 2
        // hours on the shown day are expected in the summary.
        repository.save(BabyRecord(RecordType.SLEEPING, at(day.minusDays(1), 22, 0), at(day, 2, 0)))
        openCalendar()
        tap(day)
        view<View>(R.id.dailySummaryContainer).performClick()
        idle()

        val rows = view<View>(R.id.summaryView).findViewById<RecyclerView>(R.id.recycler_view)
        // Summary rows are read in order from the recycler's children, feeding first and sleeping
        // second.
        val texts = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.text).text.toString() }
        // Builds the same plural string the app uses for the count, followed by the space that
        // joins it to the rest of the row.
        fun times(count: Int) = activity.resources.getQuantityString(R.plurals.timesAmount, count, count) + " "
        assertEquals(listOf(
            times(2) + TimeUtils.formatPeriod(activity, Period.minutes(25)) + ", " + UnitConverter.formatVolume(activity, 90.0, true),
            times(1) + TimeUtils.formatPeriod(activity, Period.hours(2))), texts)
    }

    @Test
    fun browsingBackMarksTheBirthdayRoundAgesAndNotesAsTheModelSays() {
        // The birthday is the 10th, three months back, so the note two weeks later, on the 24th,
        // lies in the same month.
        val birthday = LocalDate().minusMonths(3).withDayOfMonth(10)
        val baby = BabyRepository.getInstance().currentBaby
        baby.birthday = birthday
        BabyRepository.getInstance().updateBaby(baby)
        NoteRepository.getInstance().save(Note(birthday.plusWeeks(2), "Doctor"))
        openCalendar()
        val pager = view<ViewPager>(R.id.calendarViewPager)
        // Going back three pages brings the birthday's month into view; the test relies on one
        // page per month.
        pager.currentItem = pager.currentItem - 3
        idle()

        // Only the grid of the current page is used here; cell is called with the birthday just to
        // find it.
        val grid = cell(birthday).first
        val canvas = Canvas(Bitmap.createBitmap(grid.width, grid.height, Bitmap.Config.ARGB_8888))
        grid.draw(canvas)
        // ShadowLegacyCanvas records each drawCircle and drawText call, so the colours and labels
        // drawn can be read back.
        val drawn = shadowOf(canvas) as ShadowLegacyCanvas
        val circles = (0 until drawn.circlePaintHistoryCount).map { drawn.getDrawnCircle(it).paint.color }
        val texts = (0 until drawn.textHistoryCount).map { drawn.getDrawnTextEvent(it).text }
        assertTrue(circles.contains(ContextCompat.getColor(activity, R.color.calendar_birthday)))
        assertTrue(circles.contains(ContextCompat.getColor(activity, R.color.calendar_note)))
        // A "2w" label must be drawn somewhere in this month, which includes the day two weeks
        // after the birthday.
        assertTrue(texts.contains("2w"))
    }
}
