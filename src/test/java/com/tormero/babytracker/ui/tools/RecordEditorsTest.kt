/*
 * Robolectric tests of the record editor dialogs. Each step opens an editor on
 * ToolScreens.activity(), idles, fills fields in dialog(), presses the positive button and reads
 * the stored records. The tests cover a sleep refused for overlap, a pump amount converted from
 * ounces to millilitres, and a bottle turned into a meal that loses its finish and milk type.
 */
package com.tormero.babytracker.ui.tools

import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.MeasureUnit
import com.tormero.babytracker.db.model.MilkType
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.ui.tools.ToolScreens.dialog
import com.tormero.babytracker.ui.tools.ToolScreens.idle
import com.tormero.babytracker.ui.tools.ToolScreens.press
import com.tormero.babytracker.ui.tools.ToolScreens.records
import com.tormero.babytracker.util.QuickAddLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The editors that the add button and the records list open (QuickAddLauncher.open / edit). */
@RunWith(RobolectricTestRunner::class)
class RecordEditorsTest {

    @Test
    fun sleepAddedThenOverlapRefusedThenDeleted() {
        val activity = ToolScreens.activity()
        QuickAddLauncher.open(activity, RecordType.SLEEPING)
        idle()
        dialog().findViewById<EditText>(R.id.details).setText("nap")
        press(dialog(), BUTTON_POSITIVE)
        val sleep = records(RecordType.SLEEPING).single()
        // The details text is stored on the record.
        assertEquals("nap", sleep.details)

        QuickAddLauncher.open(activity, RecordType.SLEEPING)
        idle()
        // A second sleep saved with the editor's default fields is refused. The error text is
        // filled in and the record count stays at 1.
        press(dialog(), BUTTON_POSITIVE)
        assertTrue(dialog().findViewById<TextView>(R.id.error).text.isNotEmpty())
        assertEquals(1, records(RecordType.SLEEPING).size)

        QuickAddLauncher.edit(activity, sleep)
        idle()
        // Removing from the edit dialog deletes the record.
        dialog().findViewById<android.view.View>(R.id.removeButton).performClick()
        assertTrue(records(RecordType.SLEEPING).isEmpty())
    }

    @Test
    fun pumpAmountInOuncesStoredInMillilitres() {
        val activity = ToolScreens.activity()
        // Imperial volume makes the amount field read fluid ounces.
        AppSettings.factory.getInstance().volumeImperial = true
        QuickAddLauncher.open(activity, RecordType.PUMP)
        idle()
        // Spinner position 2 is PUMP_BOTH, as asserted below.
        dialog().findViewById<Spinner>(R.id.subtype).setSelection(2)
        dialog().findViewById<EditText>(R.id.amountNumber).setText("4")
        // Idling lets the spinner and text changes take effect before the dialog is confirmed.
        idle()
        press(dialog(), BUTTON_POSITIVE)
        val pump = records(RecordType.PUMP).single()
        assertEquals(RecordSubtype.PUMP_BOTH, pump.subtype)
        assertEquals(MeasureUnit.MILLILITRES, pump.unit)
        // 4 fl oz is stored as 4 × 29.5735 = 118.294 ml.
        assertEquals(4 * 29.5735, pump.amount, 0.001)
    }

    @Test
    fun bottleSavedWithMilkThenMadeAMealWithoutFinish() {
        val activity = ToolScreens.activity()
        QuickAddLauncher.open(activity, RecordType.FEEDING, RecordSubtype.BOTTLE)
        idle()
        dialog().findViewById<EditText>(R.id.amountNumber).setText("120")
        // Category position 1 is BREAST_MILK.
        dialog().findViewById<Spinner>(R.id.category).setSelection(1)
        press(dialog(), BUTTON_POSITIVE)
        val bottle = records(RecordType.FEEDING).single()
        assertEquals(120.0, bottle.amount, 0.001)
        assertEquals(MilkType.BREAST_MILK, bottle.category)

        QuickAddLauncher.edit(activity, bottle)
        idle()
        // Subtype position 3 is MEAL.
        dialog().findViewById<Spinner>(R.id.subtype).setSelection(3)
        idle()
        press(dialog(), BUTTON_POSITIVE)
        val meal = records(RecordType.FEEDING).single()
        assertEquals(RecordSubtype.MEAL, meal.subtype)
        // Switching the bottle to a meal clears its finish time and resets its milk type to NONE.
        assertNull(meal.toDate)
        assertEquals(MilkType.NONE, meal.category)
    }
}
