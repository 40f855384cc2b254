/*
 * Robolectric tests that drive the sleeping, pump and feeding tool screens through their views and
 * check what a finished session leaves behind: stored records, posted notifications and the next
 * scheduled alarm. Each test opens a fragment through ToolScreens, clicks views, answers the
 * dialog a click opens, and types with type(), which advances the main looper before the next
 * step. Active sessions are read from SessionRepository, finished ones through
 * ToolScreens.records, and notifications and alarms from Robolectric shadows of the system
 * services.
 */
package com.tormero.babytracker.ui.tools

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.MeasureUnit
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.records.SessionRepository
import com.tormero.babytracker.services.repository.AlarmRepository
import com.tormero.babytracker.ui.tools.ToolScreens.click
import com.tormero.babytracker.ui.tools.ToolScreens.dialog
import com.tormero.babytracker.ui.tools.ToolScreens.press
import com.tormero.babytracker.ui.tools.ToolScreens.records
import com.tormero.babytracker.ui.tools.feeding.FeedingFragment
import com.tormero.babytracker.ui.tools.pump.PumpFragment
import com.tormero.babytracker.ui.tools.sleeping.SleepingFragment
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimedToolsTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Lists the notifications currently posted, so the list empties once an ongoing notification
     * is cancelled at the end of a session.
     */
    private fun notifications() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /** Types into a field and lets its debounced autosave run. */
    private fun type(root: View, id: Int, text: String) {
        root.findViewById<EditText>(id).setText(text)
        // Moves the paused main-looper clock 300 ms ahead and runs the tasks due in that window; a
        // save delayed longer than this would not have happened before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    @Test
    fun sleepRunsWithItsNotificationAndFinishesIntoARecordAndAReminder() {
        val screen = ToolScreens.open(::SleepingFragment).requireView()
        // Enables the sleeping reminder with an interval of 90 before the session starts, which is
        // what makes finishing the sleep schedule the alarm checked at the end.
        AlarmRepository.getInstance().save(AlarmRepository.getInstance().getAlarm(AlarmType.SLEEPING).apply { enabled = true; interval = 90 })
        click(screen, R.id.actionButton)
        assertNotNull(SessionRepository.getInstance().findActiveRecord(RecordType.SLEEPING))
        assertTrue(notifications().single().flags and Notification.FLAG_ONGOING_EVENT != 0)

        val start = LocalDateTime().minusHours(1)
        // Tapping the timer opens a time picker for the start; setting it to an hour ago and
        // confirming moves the session's start back.
        click(screen, R.id.timerTextView)
        (dialog() as TimePickerDialog).updateTime(start.hourOfDay, start.minuteOfHour)
        press(dialog(), DialogInterface.BUTTON_POSITIVE)
        type(screen, R.id.detailsEditText, "in the pram")
        click(screen, R.id.actionButton)

        val sleep = records(RecordType.SLEEPING).single()
        // The picker carries only hour and minute, so the stored start has zero seconds and
        // milliseconds.
        assertEquals(start.withSecondOfMinute(0).withMillisOfSecond(0), sleep.fromDate)
        assertEquals("in the pram", sleep.details)
        assertNotNull(sleep.toDate)
        assertTrue(notifications().isEmpty())
        val reminder = shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // The trigger time must be toDate plus 90 minutes, within one second; a sleep ending at
        // 10:00:00 expects 11:30:00, compared as epoch milliseconds in doubles.
        assertEquals(sleep.toDate!!.plusMinutes(90).toDate().time.toDouble(), reminder.triggerAtTime.toDouble(), 1000.0)
    }

    @Test
    fun pumpLeftTakesAVolumeInOuncesAndFinishesIntoARecord() {
        val screen = ToolScreens.open(::PumpFragment).requireView()
        click(screen, R.id.leftBreast)
        assertEquals(RecordSubtype.PUMP_LEFT, SessionRepository.getInstance().findActiveRecord(RecordType.PUMP)!!.subtype)
        assertEquals(1, notifications().size)

        val active = screen.findViewById<View>(R.id.subframe)
        click(active, R.id.volumeUnits)
        (dialog() as AlertDialog).listView.performItemClick(null, 1, 1) // oz
        // Runs the work queued by the item click before the units field is read.
        ToolScreens.idle()
        assertEquals(context.getString(R.string.units_oz), active.findViewById<EditText>(R.id.volumeUnits).text.toString())
        type(active, R.id.volumeNumber, "2")
        click(active, R.id.actionButton)

        val pumped = records(RecordType.PUMP).single()
        // Amounts are stored in millilitres whatever unit was picked: 2 oz × 29.5735 = 59.147 mL,
        // checked to 0.01.
        assertEquals(2 * 29.5735, pumped.amount, 0.01)
        assertEquals(MeasureUnit.MILLILITRES, pumped.unit)
        assertTrue(notifications().isEmpty())
        // After finishing, the subframe that held the active session's controls is hidden.
        assertEquals(View.GONE, active.visibility)
    }

    @Test
    fun breastFeedingTimerFinishesIntoARecord() {
        val screen = ToolScreens.open(::FeedingFragment).requireView()
        click(screen, R.id.rightBreast)
        assertEquals(RecordSubtype.RIGHT_BREAST, SessionRepository.getInstance().findActiveRecord(RecordType.FEEDING)!!.subtype)
        assertEquals(1, notifications().size)
        val active = screen.findViewById<View>(R.id.subframe)
        type(active, R.id.breastDetailsView, "sleepy")
        click(active, R.id.actionButton)

        val feeding = records(RecordType.FEEDING).single()
        assertEquals(RecordSubtype.RIGHT_BREAST, feeding.subtype)
        assertEquals("sleepy", feeding.details)
        assertTrue(notifications().isEmpty())
        assertEquals(View.GONE, active.visibility)
    }

    @Test
    fun bottleIsEnteredThroughTheFeedingEditor() {
        val screen = ToolScreens.open(::FeedingFragment).requireView()
        click(screen, R.id.bottleButton)
        val editor = dialog()
        // Set directly, with no looper idling: the value only has to be in the field when the
        // positive button is pressed.
        editor.findViewById<EditText>(R.id.amountNumber).setText("120")
        press(editor, DialogInterface.BUTTON_POSITIVE)

        val bottle = records(RecordType.FEEDING).single()
        assertEquals(RecordSubtype.BOTTLE, bottle.subtype)
        assertEquals(120.0, bottle.amount, 0.01)
        // A bottle entry is saved as a finished record and leaves no active feeding session.
        assertNull(SessionRepository.getInstance().findActiveRecord(RecordType.FEEDING))
    }
}
