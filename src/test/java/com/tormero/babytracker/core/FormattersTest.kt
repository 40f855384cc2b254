/*
 * Checks that the shared formatting helpers follow the unit flags of the shared AppSettings
 * instance. A bottle record and a weight are read in metric first, then in imperial after the
 * volume and weight flags are switched on within the same test. The test also checks that display
 * and storage conversions round-trip, that a comma decimal is parsed, and that lengths stay
 * metric.
 */
package com.tormero.babytracker.core

import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.MeasureUnit
import com.tormero.babytracker.db.model.MilkType
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.util.RecordFormatter
import com.tormero.babytracker.util.TimeUtils
import com.tormero.babytracker.util.UnitConverter
import org.joda.time.LocalDateTime
import org.joda.time.Period
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormattersTest {

    @Test
    fun recordsAndAmountsReadInTheChosenUnits() {
        val context = CoreTestApp.start()
        val settings = AppSettings.factory.getInstance()
        val bottle = BabyRecord(RecordType.FEEDING, LocalDateTime(2024, 3, 10, 10, 0), LocalDateTime(2024, 3, 10, 10, 15),
            RecordSubtype.BOTTLE, MilkType.FORMULA, 120.0, MeasureUnit.MILLILITRES)
        // The 10:00 to 10:15 span comes first as 15m, then amount, subtype and milk type.
        assertEquals("15m, 120ml, bottle, formula", RecordFormatter.describe(context, bottle))
        assertEquals("3kg 250g", RecordFormatter.formatWeight(context, 3.25))
        assertEquals("2h 5m", TimeUtils.formatPeriod(context, Period.hours(2).plusMinutes(5)))

        settings.volumeImperial = true
        settings.weightImperial = true
        // 120 ml shows as 4.1oz, the ounce value cut to one decimal place.
        assertEquals("15m, 4.1oz, bottle, formula", RecordFormatter.describe(context, bottle))
        // 3.5 kg shows as whole pounds and whole ounces: 7lb 11oz.
        assertEquals("7lb 11oz", RecordFormatter.formatWeight(context, 3.5))
        assertEquals(3.5, UnitConverter.convertForStorage(UnitConverter.convertForDisplay(3.5, MeasureUnit.KILOGRAMS), MeasureUnit.KILOGRAMS), 1e-9)
        // The comma in "4,0577" is read as a decimal point, and 4.0577 oz goes back to storage as
        // about 120 ml, within 0.01.
        assertEquals(120.0, UnitConverter.convertForStorage(UnitConverter.parseAmount("4,0577"), MeasureUnit.MILLILITRES), 0.01)
        // lengths follow the length setting, not the weight one
        assertEquals("50.2cm", UnitConverter.formatWithUnit(context, 50.25, MeasureUnit.CENTIMETERS))
    }
}
