package com.tormero.babytracker.ui.statistics.common

import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.MilkType
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import org.joda.time.LocalDateTime

/** Narrows a list of records step by step and sums up what is left. */
class RecordSummary(val records: List<BabyRecord>) {

    /** Records that start at [time] or later. */
    fun from(time: LocalDateTime) = RecordSummary(records.filter { !it.fromDate.isBefore(time) })

    /** Records that start before [time]. */
    fun until(time: LocalDateTime) = RecordSummary(records.filter { it.fromDate.isBefore(time) })

    fun ofType(type: RecordType) = RecordSummary(records.filter { it.type == type })

    fun withSubtype(subtype: RecordSubtype) = RecordSummary(records.filter { it.subtype == subtype })

    fun withMilkType(milkType: MilkType) = RecordSummary(records.filter { it.category == milkType })

    val count: Int get() = records.size

    val totalAmount: Double get() = records.sumOf { it.amount }

    /** Seconds; records without an end count zero. */
    val totalDuration: Float get() = records.sumOf { it.duration() / 1000 }.toFloat()
}
