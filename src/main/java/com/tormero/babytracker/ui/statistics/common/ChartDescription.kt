package com.tormero.babytracker.ui.statistics.common

import com.github.mikephil.charting.components.Description

/** A chart description with the given text (the charts pass "" to show none). */
class ChartDescription(text: String) : Description() {
    init {
        this.text = text
    }
}
