/*
 * Robolectric tests of the health tool. One test saves a medication note and a temperature entered
 * in Fahrenheit. It checks that the temperature is stored in Celsius, that the list filters by the
 * selected subtype, and that rows show the chosen unit. The other test checks that the editor
 * refuses a zero temperature and keeps its dialog open, then saves an edit and deletes the record.
 */
package com.tormero.babytracker.ui.tools

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.MeasureUnit
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.ui.tools.ToolScreens.click
import com.tormero.babytracker.ui.tools.ToolScreens.records
import com.tormero.babytracker.ui.tools.healthinput.HealthFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HealthToolTest {

    @Test
    fun entriesSavedTemperatureInCelsiusShownInTheChosenFahrenheitListFilteredBySubtype() {
        val screen = ToolScreens.open(::HealthFragment).requireView()
        val list = screen.findViewById<RecyclerView>(R.id.recordsList)
        click(screen, R.id.medicationButton)
        screen.findViewById<EditText>(R.id.details).setText("syrup")
        click(screen, R.id.actionButton)
        // Saving an entry hides the input sub-frame.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.subFrame).visibility)

        click(screen, R.id.temperatureButton)
        // Choosing temperature filters the list, and the only record so far is a medication, so
        // the count is 0.
        assertEquals(0, list.adapter!!.itemCount) // only temperatures are listed
        click(screen, R.id.value_units)
        val units = ToolScreens.dialog() as AlertDialog
        // List position 1 of the units dialog is Fahrenheit. The idle that follows lets its click
        // handling finish before the unit field is read.
        units.listView.performItemClick(null, 1, 1) // °F
        ToolScreens.idle()
        assertEquals(screen.context.getString(R.string.units_F), screen.findViewById<EditText>(R.id.value_units).text.toString())
        screen.findViewById<EditText>(R.id.value).setText("99.5")
        click(screen, R.id.actionButton)

        val temperature = records(RecordType.HEALTH).single { it.subtype == RecordSubtype.HEALTH_TEMPERATURE }
        // 99.5 °F is stored as (99.5 − 32) × 5 / 9 = 37.5 °C.
        assertEquals(37.5, temperature.amount, 0.001)
        assertEquals(MeasureUnit.CELSIUS, temperature.unit)
        assertEquals("syrup", records(RecordType.HEALTH).single { it.subtype == RecordSubtype.HEALTH_MEDICATIONS }.details)
        assertEquals(3, list.adapter!!.itemCount) // all subtypes again: day header + 2
        // The row shows 99.5 rather than the stored 37.5, because display follows the chosen unit.
        assertTrue(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.recordText).text.contains("99.5"))
    }

    @Test
    fun editorRefusesZeroTemperatureThenEditsAndDeletes() {
        val screen = ToolScreens.open(::HealthFragment).requireView()
        click(screen, R.id.temperatureButton)
        screen.findViewById<EditText>(R.id.value).setText("37")
        click(screen, R.id.actionButton)
        ToolScreens.tapRow(screen, 0)
        val editor = ToolScreens.dialog()
        val amount = editor.findViewById<EditText>(R.id.amountNumber)

        // Zero is rejected: the field gets an error and the dialog stays open, so the same editor
        // can be corrected and confirmed again.
        amount.setText("0")
        ToolScreens.press(editor, DialogInterface.BUTTON_POSITIVE)
        assertNotNull(amount.error)
        assertTrue(editor.isShowing)
        amount.setText("38.2")
        ToolScreens.press(editor, DialogInterface.BUTTON_POSITIVE)
        // Only the edited value is left, and no second record is created.
        assertEquals(38.2, records(RecordType.HEALTH).single().amount, 0.001)

        ToolScreens.tapRow(screen, 0)
        click(ToolScreens.dialog().window!!.decorView, R.id.removeButton)
        assertTrue(records(RecordType.HEALTH).isEmpty())
    }
}
