/*
 * A Robolectric test of the growth tool with imperial weight. The pick helper fills the pound and
 * ounce pickers of the open dialog and confirms it. The test checks that weights are stored in
 * kilograms, that editing shows pounds again, and that removing the record empties the list. 8 lb
 * 8 oz is 8.5 lb, which is stored as 8.5 / 2.20462262 ≈ 3.8555 kg.
 */
package com.tormero.babytracker.ui.tools

import android.content.DialogInterface
import android.widget.NumberPicker
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.MeasureUnit
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.ui.tools.ToolScreens.click
import com.tormero.babytracker.ui.tools.ToolScreens.records
import com.tormero.babytracker.ui.tools.growth.GrowthFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GrowthToolTest {

    @Test
    fun weightInPoundsAndOuncesStoredInKilogramsThenEditedAndDeleted() {
        val screen = ToolScreens.open(::GrowthFragment).requireView()
        // The imperial setting is switched on after the screen opens. The weight dialog opened
        // next still uses pounds and ounces.
        AppSettings.factory.getInstance().weightImperial = true
        click(screen, R.id.weightButton)
        pick(8, 8) // 8 lb 8 oz
        val weight = records(RecordType.GROWTH).single()
        assertEquals(RecordSubtype.GROWTH_WEIGHT, weight.subtype)
        assertEquals(MeasureUnit.KILOGRAMS, weight.unit)
        assertEquals(8.5 / 2.20462262, weight.amount, 0.0001)

        ToolScreens.tapRow(screen, 0)
        // The editor converts the stored kilograms back to pounds, so its main picker shows 8
        // again.
        assertEquals(8, ToolScreens.dialog().findViewById<NumberPicker>(R.id.mainNumberPicker).value)
        // 9 lb 0 oz is stored as 9 / 2.20462262 ≈ 4.0823 kg.
        pick(9, 0)
        assertEquals(9 / 2.20462262, records(RecordType.GROWTH).single().amount, 0.0001)

        ToolScreens.tapRow(screen, 0)
        click(ToolScreens.dialog().window!!.decorView, R.id.removeView)
        assertTrue(records(RecordType.GROWTH).isEmpty())
    }

    /**
     * main goes to the main picker and fraction to the secondary picker, which here are pounds and
     * ounces. The positive button saves the entry.
     */
    private fun pick(main: Int, fraction: Int) {
        val dialog = ToolScreens.dialog()
        dialog.findViewById<NumberPicker>(R.id.mainNumberPicker).value = main
        dialog.findViewById<NumberPicker>(R.id.secondaryNumberPicker).value = fraction
        ToolScreens.press(dialog, DialogInterface.BUTTON_POSITIVE)
    }
}
