/*
 * Robolectric tests of the leisure tool. The first starts a play session, checks that
 * SessionRepository holds it as active, and finishes it into a saved record. The second edits one
 * of two saved records through its dialog. The editor must refuse a finish before the start and a
 * range that overlaps another record, leaving the stored record unchanged. Valid times are then
 * saved, and the record is deleted.
 */
package com.tormero.babytracker.ui.tools

import android.content.DialogInterface
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.records.SessionRepository
import com.tormero.babytracker.ui.tools.ToolScreens.click
import com.tormero.babytracker.ui.tools.ToolScreens.dialog
import com.tormero.babytracker.ui.tools.ToolScreens.records
import com.tormero.babytracker.ui.tools.leisure.LeisureFragment
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LeisureToolTest {

    @Test
    fun playStartedAndFinishedBecomesARecordInTheList() {
        val screen = ToolScreens.open(::LeisureFragment).requireView()
        click(screen, R.id.playButton)
        // Starting play creates an active LEISURE session rather than a finished record.
        assertEquals(RecordSubtype.LEISURE_PLAY, SessionRepository.getInstance().findActiveRecord(RecordType.LEISURE)!!.subtype)
        // The toolbar add button is hidden while a session is running.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.fabInToolbar).visibility)

        // The finishing action button is looked up inside the sub-frame.
        click(screen.findViewById(R.id.subFrame), R.id.actionButton)
        assertNull(SessionRepository.getInstance().findActiveRecord(RecordType.LEISURE))
        val record = records(RecordType.LEISURE).single()
        assertEquals(RecordSubtype.LEISURE_PLAY, record.subtype)
        // Finishing clears the active session and saves the record with a finish time.
        assertNotNull(record.toDate)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.subFrame).visibility)
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.recordsList).adapter!!.itemCount) // day header + record
    }

    @Test
    fun editorRefusesFinishBeforeStartAndOverlapThenEditsAndDeletes() {
        val screen = ToolScreens.open(::LeisureFragment).requireView()
        val day = LocalDate().minusDays(1)
        // Yesterday's walk runs from 10:00 to 10:30 and the bath from 12:00 to 12:30. Row 0 is the
        // bath.
        val walk = BabyRecord(RecordType.LEISURE, day.toLocalDateTime(LocalTime(10, 0)), day.toLocalDateTime(LocalTime(10, 30)), RecordSubtype.LEISURE_WALK)
        ToolScreens.save(walk)
        ToolScreens.save(BabyRecord(RecordType.LEISURE, day.toLocalDateTime(LocalTime(12, 0)), day.toLocalDateTime(LocalTime(12, 30)), RecordSubtype.LEISURE_BATH))
        ToolScreens.tapRow(screen, 0) // the bath, newest first
        val editor = dialog()
        val error = editor.findViewById<TextView>(R.id.error)

        // A finish at 11:00 with the start still at 12:00 is rejected as finishing before the
        // start.
        ToolScreens.setTime(editor, R.id.finishTime, 11, 0)
        ToolScreens.press(editor, DialogInterface.BUTTON_POSITIVE)
        assertEquals(editor.context.getString(R.string.record_error_finish_before_start), error.text.toString())

        // 10:15 to 11:00 overlaps the walk's 10:00 to 10:30, so the intersection error names the
        // walk.
        ToolScreens.setTime(editor, R.id.startTime, 10, 15)
        ToolScreens.press(editor, DialogInterface.BUTTON_POSITIVE)
        // The expected text is built from the walk's own format with the context's 24-hour
        // setting, so it matches the clock format in use.
        val overlap = walk.format(DateFormat.is24HourFormat(editor.context))
        assertEquals(editor.context.getString(R.string.record_error_intersects, overlap), error.text.toString())
        assertTrue(editor.isShowing)
        // The refused edits leave the stored bath at 12:00.
        assertEquals(LocalTime(12, 0), records(RecordType.LEISURE).single { it.subtype == RecordSubtype.LEISURE_BATH }.fromDate.toLocalTime())

        // 12:00 to 12:45 overlaps nothing, so it is saved.
        ToolScreens.setTime(editor, R.id.startTime, 12, 0)
        ToolScreens.setTime(editor, R.id.finishTime, 12, 45)
        ToolScreens.press(editor, DialogInterface.BUTTON_POSITIVE)
        assertEquals(LocalTime(12, 45), records(RecordType.LEISURE).single { it.subtype == RecordSubtype.LEISURE_BATH }.toDate!!.toLocalTime())
        ToolScreens.tapRow(screen, 0)
        click(dialog().window!!.decorView, R.id.removeButton)
        // Deleting the bath leaves only the walk.
        assertEquals(listOf(RecordSubtype.LEISURE_WALK), records(RecordType.LEISURE).map { it.subtype })
    }
}
