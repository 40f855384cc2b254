/*
 * Turns chart values into labels.
 */
package com.tormero.babytracker.ui.statistics.common

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

/** Labels a count as a whole number. */
class CountValueFormatter : IValueFormatter {
    /**
     * toInt truncates toward zero: 2.9 gives 2 and -1.5 gives -1.
     */
    override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?) =
        value.toInt().toString()
}
