/*
 * Describes how one growth measure is picked and labelled: a whole-unit range, a default amount,
 * and how many fraction steps make one whole unit. of picks the config by subtype and by the
 * imperial settings; the stored unit stays kilograms or centimeters in every case, while labels,
 * range, default and fraction split change.
 */
package com.tormero.babytracker.ui.tools.growth.units

import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.MeasureUnit
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.services.AppSettings

/**
 * How a growth value is entered and shown: whole units and a fraction of them (kg and g, lb and oz, cm and mm,
 * inches and tenths), within the picker's range.
 */
class GrowthConfig(
    val subtype: RecordSubtype,
    val unit: MeasureUnit,
    val nameResource: Int,
    val mainLabel: Int,
    val secondaryLabel: Int,
    val minValue: Int,
    val maxValue: Int,
    val defaultAmount: Double,
    val fractionDivisions: Int,
    val fractionStep: Int
) {
    /**
     * One whole unit holds fractionDivisions fraction units, e.g. 16 for lb and oz or 1000 for kg
     * and g; fractionStep is the picker's increment inside it.
     */
    fun stepsPerUnit() = fractionDivisions
    fun wholeLabelRes() = mainLabel
    fun fractionLabelRes() = secondaryLabel

    companion object {
        @JvmStatic
        fun of(subtype: RecordSubtype, settings: AppSettings): GrowthConfig = when (subtype) {
            RecordSubtype.GROWTH_WEIGHT -> if (settings.weightImperial)
                // Imperial weight gives 0 to 60 with 16 fraction units stepped by 1 and default
                // 7.5; metric gives 0 to 30 with 1000 units stepped by 10 and default 3.5.
                GrowthConfig(subtype, MeasureUnit.KILOGRAMS, R.string.growth_weight, R.string.units_lb, R.string.units_oz, 0, 60, 7.5, 16, 1)
            else GrowthConfig(subtype, MeasureUnit.KILOGRAMS, R.string.growth_weight, R.string.units_kg, R.string.units_g, 0, 30, 3.5, 1000, 10)
            // Any subtype other than weight, height and head throws IllegalArgumentException.
            RecordSubtype.GROWTH_HEIGHT -> length(subtype, settings, R.string.growth_height, 150, 50.0)
            RecordSubtype.GROWTH_HEAD -> length(subtype, settings, R.string.growth_head, 70, 35.0)
            else -> throw IllegalArgumentException(subtype.name)
        }

        @JvmStatic
        fun create(subtype: RecordSubtype, settings: AppSettings) = of(subtype, settings)

        private fun length(subtype: RecordSubtype, settings: AppSettings, name: Int, maxCm: Int, defaultCm: Double) =
            if (settings.lengthImperial)
                /**
                 * Imperial limits are the cm values divided by 2.54 and truncated: height 150
                 * gives 59 and head 70 gives 27; the defaults become 50 / 2.54 ≈ 19.69 and 35 /
                 * 2.54 ≈ 13.78, not truncated.
                 */
                GrowthConfig(subtype, MeasureUnit.CENTIMETERS, name, R.string.units_in, R.string.units_in_tenths, 0, (maxCm / 2.54).toInt(), defaultCm / 2.54, 10, 1)
            else GrowthConfig(subtype, MeasureUnit.CENTIMETERS, name, R.string.units_cm, R.string.units_mm, 0, maxCm, defaultCm, 10, 1)
    }
}
