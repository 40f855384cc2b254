/*
 * Holds one timed baby-care entry, with its type, subtype, milk category, measured amount and free
 * text, and renders it as text. The companion object holds subtype groupings and the date
 * formatters that both toString and format use. toString builds a brace-enclosed debug summary.
 * format builds a short date and time range. duration, equals and hashCode are derived from the
 * dates, the id and the type.
 */
package com.tormero.babytracker.db.model

import com.tormero.babytracker.util.TimeUtils
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import java.util.Objects

/**
 * Defines a baby record of certain type and subtype.
 */
class BabyRecord @JvmOverloads constructor(
    var type: RecordType = RecordType.NONE,
    var fromDate: LocalDateTime = LocalDateTime(),
    var toDate: LocalDateTime? = null,
    var subtype: RecordSubtype = RecordSubtype.NONE,
    var category: MilkType = MilkType.NONE,
    var amount: Double = 0.0,
    var unit: MeasureUnit = MeasureUnit.NONE,
    var details: String = "") : BaseEntity() {

    companion object {
        /**
         * These arrays group RecordSubtype and MilkType values by activity; nothing in this class
         * checks a record's own subtype or category against them.
         */
        val FEEDING_SUBTYPE_VALUES = arrayOf(
            RecordSubtype.LEFT_BREAST,
            RecordSubtype.RIGHT_BREAST,
            RecordSubtype.BOTTLE,
            RecordSubtype.MEAL)

        val DIAPERING_SUBTYPE_VALUES = arrayOf(
            RecordSubtype.PEE,
            RecordSubtype.POO,
            RecordSubtype.PEEPOO)

        val PUMP_SUBTYPE_VALUES = arrayOf(
            RecordSubtype.PUMP_LEFT,
            RecordSubtype.PUMP_RIGHT,
            RecordSubtype.PUMP_BOTH)

        val GROWTH_SUBTYPE_VALUES = arrayOf(
            RecordSubtype.GROWTH_WEIGHT,
            RecordSubtype.GROWTH_HEIGHT,
            RecordSubtype.GROWTH_HEAD)

        val FEEDING_BOTTLE_CATEGORY_VALUES = arrayOf(
            MilkType.FORMULA,
            MilkType.BREAST_MILK)

        val HEALTH_SUBTYPE_VALUES = arrayOf(
            RecordSubtype.HEALTH_MEDICATIONS,
            RecordSubtype.HEALTH_TEMPERATURE,
            RecordSubtype.HEALTH_VACCINATIONS)

        val LEISURE_SUBTYPE_VALUES = arrayOf(
            RecordSubtype.LEISURE_TUMMY,
            RecordSubtype.LEISURE_PLAY,
            RecordSubtype.LEISURE_WALK,
            RecordSubtype.LEISURE_BATH)

        /**
         * In this Joda pattern, YYYY is the year of era, so a date prints like "05 Mar 2020".
         */
        val DAY_MONTH_YEAR_FORMATTER = DateTimeFormat.forPattern("dd MMM YYYY")
        val DAY_MONTH_FORMATTER = DateTimeFormat.forPattern("dd MMM")
    }

    /**
     * A range that ends on the same local date as it starts shows only the end clock after a dash;
     * otherwise the end date is printed again.
     */
    override fun toString() = with(StringBuilder()) {
        append("{")
        append(type.name.toLowerCase())
        append(", ")
        append(DAY_MONTH_YEAR_FORMATTER.print(fromDate))
        append(" ")
        append(TimeUtils.formatClock(fromDate.toLocalTime(), true))

        if (toDate != null) {
            if (toDate!!.toLocalDate() == fromDate.toLocalDate()) {
                append("-")
                append(TimeUtils.formatClock(toDate!!.toLocalTime(), true))
            } else {
                append(" - ")
                append(DAY_MONTH_YEAR_FORMATTER.print(toDate))
                append(" ")
                append(TimeUtils.formatClock(toDate!!.toLocalTime(), true))
            }
        }

        // Subtype, category, details, amount and babyId are each appended only when set, so a
        // default record prints just its type and start.
        if (subtype !== RecordSubtype.NONE) {
            append(", ")
            append(subtype.name.toLowerCase())
        }

        if (category !== MilkType.NONE) {
            append(", ")
            append(category.name.toLowerCase())
        }

        if (details.isNotEmpty()) {
            append(", ")
            append(details)
        }

        if (unit !== MeasureUnit.NONE) {
            append(", ")
            // The amount is printed only when the unit is not NONE, even if it is 0.0. It uses one
            // decimal and the default locale, so 2.5 may print as "2,5" in some locales.
            val amountValue = String.format("%.1f", amount)
            append("$amountValue $unit")
        }

        if (babyId != null) {
            append(", ")
            append(babyId)
        }
        append("}")
    }.toString()

    /**
     * Builds a user-facing range without the year, using the caller's choice of 12- or 24-hour
     * clock.
     */
    fun format(use24HourFormat: Boolean) = with(StringBuilder()) {
        append(DAY_MONTH_FORMATTER.print(fromDate))
        append(", ")
        append(TimeUtils.formatClock(fromDate.toLocalTime(), use24HourFormat))

        if (toDate != null) {
            if (toDate!!.toLocalDate() == fromDate.toLocalDate()) {
                append(" - ")
                append(TimeUtils.formatClock(toDate!!.toLocalTime(), use24HourFormat))
            } else {
                append(" - ")
                append(DAY_MONTH_FORMATTER.print(toDate))
                append(", ")
                append(TimeUtils.formatClock(toDate!!.toLocalTime(), use24HourFormat))
            }
        }
        // Inside with, this calls StringBuilder.toString on the receiver, so it returns the built
        // text and not BabyRecord.toString.
        toString()
    }

    /**
     * Returns 0 for an open record with no toDate; otherwise it returns the milliseconds from
     * fromDate to toDate.
     */
    fun duration() = if (toDate != null) TimeUtils.millisBetweenLocal(fromDate, toDate!!) else 0L

    /**
     * Equality uses only id, fromDate and type, so records that differ in amount or details still
     * compare equal; hashCode uses the same three fields.
     */
    override fun equals(other: Any?) = other is BabyRecord && id == other.id && fromDate == other.fromDate && type == other.type

    override fun hashCode(): Int {
        return Objects.hash(id, fromDate, type)
    }
}
