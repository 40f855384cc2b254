/*
 * A Robolectric test of the diapering tool, driven through ToolScreens helpers. It saves a pee at
 * the current time and a both at a time entered in the time picker. It then changes the older
 * row's subtype in its editor and deletes the other row. The stored DIAPERING records are checked
 * after each step.
 */
package com.tormero.babytracker.ui.tools

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.Spinner
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.ui.tools.ToolScreens.click
import com.tormero.babytracker.ui.tools.ToolScreens.records
import com.tormero.babytracker.ui.tools.diapering.DiaperingFragment
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiaperingToolTest {

    @Test
    fun peeNowAndBothAtAChosenTimeThenEditedAndDeleted() {
        val screen = ToolScreens.open(::DiaperingFragment).requireView()
        click(screen, R.id.peeButton)
        // Three hours back gives a time that differs from the pee saved just before.
        val earlier = LocalDateTime().minusHours(3)
        click(screen, R.id.timeView)
        val picker = ToolScreens.dialog() as TimePickerDialog
        picker.updateTime(earlier.hourOfDay, earlier.minuteOfHour)
        ToolScreens.press(picker, DialogInterface.BUTTON_POSITIVE)
        click(screen, R.id.bothButton)

        val both = records(RecordType.DIAPERING).single { it.subtype == RecordSubtype.PEEPOO }
        // The picker sets only hours and minutes, so the stored start has zero seconds and
        // milliseconds.
        assertEquals(earlier.withSecondOfMinute(0).withMillisOfSecond(0), both.fromDate)
        assertEquals(2, records(RecordType.DIAPERING).size)

        ToolScreens.tapRow(screen, 1) // the older one: both
        val editor = ToolScreens.dialog()
        // Spinner position 1 is the POO subtype, as the assertion below confirms.
        editor.findViewById<Spinner>(R.id.subtype).setSelection(1)
        ToolScreens.press(editor, DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(RecordSubtype.PEE, RecordSubtype.POO), records(RecordType.DIAPERING).map { it.subtype })

        ToolScreens.tapRow(screen, 0)
        // The remove button is looked up through the dialog window's decor view.
        click(ToolScreens.dialog().window!!.decorView, R.id.removeButton)
        assertEquals(listOf(RecordSubtype.POO), records(RecordType.DIAPERING).map { it.subtype })
    }
}
