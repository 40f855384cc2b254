/*
 * RecordFormatter turns BabyRecord entries into localized display text. The label functions map
 * RecordType, RecordSubtype and MilkType values to string resources. describe and describeLast
 * build one-line summaries from those labels, lowercasing them and joining them with ", " to a
 * duration, an amount and the record's free-text details. Durations come from getDuration, which
 * measures fromDate to toDate as a Joda-Time Period and formats it through TimeUtils. Weights go
 * through formatWeight, which reads the growth settings on every call to split a value into whole
 * and fractional units. The object keeps no state of its own, so calls can come in any order.
 */
package com.tormero.babytracker.util

import android.content.Context
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.MilkType
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.ui.tools.growth.units.GrowthConfig
import org.joda.time.LocalDateTime
import org.joda.time.Period
import org.joda.time.PeriodType
import java.util.Locale

object RecordFormatter {
    fun getTypeName(context: Context, record: BabyRecord): String =
        getTypeLabel(context, record.type)

    /**
     * Each listed RecordType maps to one resource; any other value throws IllegalArgumentException
     * carrying the enum name, so a new type needs a branch here before it can be labelled or
     * described.
     */
    fun getTypeLabel(context: Context, type: RecordType): String = when (type) {
        RecordType.FEEDING -> context.getString(R.string.activity_feeding)
        RecordType.SLEEPING -> context.getString(R.string.activity_sleep)
        RecordType.DIAPERING -> context.getString(R.string.activity_diapering)
        RecordType.PUMP -> context.getString(R.string.activity_pump)
        RecordType.GROWTH -> context.getString(R.string.activity_growth)
        RecordType.HEALTH -> context.getString(R.string.activity_health)
        RecordType.LEISURE -> context.getString(R.string.activity_leisure)
        RecordType.GALLERY -> context.getString(R.string.activity_gallery)
        else -> throw IllegalArgumentException(type.name)
    }

    /**
     * There is no else branch, so this when must cover every RecordSubtype value. NONE yields an
     * empty string, so callers that concatenate the label add nothing for it.
     */
    fun getSubtypeLabel(context: Context, subtype: RecordSubtype): String = when (subtype) {
        RecordSubtype.LEFT_BREAST -> context.getString(R.string.feeding_left_breast)
        RecordSubtype.RIGHT_BREAST -> context.getString(R.string.feeding_right_breast)
        RecordSubtype.BOTTLE -> context.getString(R.string.feeding_bottle)
        RecordSubtype.MEAL -> context.getString(R.string.feeding_meal)
        RecordSubtype.PEE -> context.getString(R.string.diapering_pee)
        RecordSubtype.POO -> context.getString(R.string.diapering_poo)
        RecordSubtype.PEEPOO -> context.getString(R.string.diapering_pee_and_poo)
        RecordSubtype.PUMP_LEFT -> context.getString(R.string.pump_left_breast)
        RecordSubtype.PUMP_RIGHT -> context.getString(R.string.pump_right_breast)
        RecordSubtype.PUMP_BOTH -> context.getString(R.string.pump_both_breasts)
        RecordSubtype.GROWTH_WEIGHT -> context.getString(R.string.growth_weight)
        RecordSubtype.GROWTH_HEIGHT -> context.getString(R.string.growth_height)
        RecordSubtype.GROWTH_HEAD -> context.getString(R.string.growth_head)
        RecordSubtype.HEALTH_MEDICATIONS -> context.getString(R.string.health_medications)
        RecordSubtype.HEALTH_TEMPERATURE -> context.getString(R.string.health_temperature)
        RecordSubtype.HEALTH_VACCINATIONS -> context.getString(R.string.health_vaccinations)
        RecordSubtype.LEISURE_PLAY -> context.getString(R.string.leisure_play_time)
        RecordSubtype.LEISURE_TUMMY -> context.getString(R.string.leisure_tummy_time)
        RecordSubtype.LEISURE_WALK -> context.getString(R.string.leisure_walk)
        RecordSubtype.LEISURE_BATH -> context.getString(R.string.leisure_bath)
        RecordSubtype.NONE -> ""
    }

    /**
     * Compact variant: breast and pump sides both collapse to the plain left/right strings, PEEPOO
     * uses diapering_both and PUMP_BOTH uses pump_both. All other subtypes return the same
     * resource as getSubtypeLabel.
     */
    fun getSubtypeShortLabel(context: Context, subtype: RecordSubtype): String = when (subtype) {
        RecordSubtype.LEFT_BREAST -> context.getString(R.string.activity_left)
        RecordSubtype.RIGHT_BREAST -> context.getString(R.string.activity_right)
        RecordSubtype.BOTTLE -> context.getString(R.string.feeding_bottle)
        RecordSubtype.MEAL -> context.getString(R.string.feeding_meal)
        RecordSubtype.PEE -> context.getString(R.string.diapering_pee)
        RecordSubtype.POO -> context.getString(R.string.diapering_poo)
        RecordSubtype.PEEPOO -> context.getString(R.string.diapering_both)
        RecordSubtype.PUMP_LEFT -> context.getString(R.string.activity_left)
        RecordSubtype.PUMP_RIGHT -> context.getString(R.string.activity_right)
        RecordSubtype.PUMP_BOTH -> context.getString(R.string.pump_both)
        RecordSubtype.GROWTH_WEIGHT -> context.getString(R.string.growth_weight)
        RecordSubtype.GROWTH_HEIGHT -> context.getString(R.string.growth_height)
        RecordSubtype.GROWTH_HEAD -> context.getString(R.string.growth_head)
        RecordSubtype.HEALTH_MEDICATIONS -> context.getString(R.string.health_medications)
        RecordSubtype.HEALTH_TEMPERATURE -> context.getString(R.string.health_temperature)
        RecordSubtype.HEALTH_VACCINATIONS -> context.getString(R.string.health_vaccinations)
        RecordSubtype.LEISURE_PLAY -> context.getString(R.string.leisure_play_time)
        RecordSubtype.LEISURE_TUMMY -> context.getString(R.string.leisure_tummy_time)
        RecordSubtype.LEISURE_WALK -> context.getString(R.string.leisure_walk)
        RecordSubtype.LEISURE_BATH -> context.getString(R.string.leisure_bath)
        RecordSubtype.NONE -> ""
    }

    fun getSubtypeLabelForRecord(context: Context, record: BabyRecord): String =
        getSubtypeLabel(context, record.subtype)

    /**
     * There is no else branch, so every MilkType must be handled. NONE gives an empty string;
     * getBottleDetails only calls this when the category is not NONE.
     */
    fun getCategoryLabel(context: Context, record: BabyRecord): String = when (record.category) {
        MilkType.FORMULA -> context.getString(R.string.feeding_bottle_formula)
        MilkType.BREAST_MILK -> context.getString(R.string.feeding_bottle_breast)
        MilkType.NONE -> ""
    }

    /**
     * Dispatches on type, then on subtype. Under FEEDING, PUMP and LEISURE an unlisted subtype
     * throws, and GALLERY yields an empty string. Example: a left-breast feed from 10:00 to 10:15
     * with details "fussy" becomes the formatted 15-minute duration, then ", ", the lowercased
     * left-breast label, then ", fussy".
     */
    fun describe(context: Context, record: BabyRecord): String = when (record.type) {
        RecordType.FEEDING -> when (record.subtype) {
            RecordSubtype.LEFT_BREAST ->
                getDuration(context, record.fromDate, record.toDate, true) +
                    ", " + context.getString(R.string.feeding_left_breast).lowercase(Locale.getDefault()) +
                    getDetailsSuffix(record)
            RecordSubtype.RIGHT_BREAST ->
                getDuration(context, record.fromDate, record.toDate, true) +
                    ", " + context.getString(R.string.feeding_right_breast).lowercase(Locale.getDefault()) +
                    getDetailsSuffix(record)
            // No separator is added here because every piece getBottleDetails returns already
            // starts with ", ".
            RecordSubtype.BOTTLE ->
                getDuration(context, record.fromDate, record.toDate, true) +
                    getBottleDetails(context, record)
            // Meals show no duration, only the label and any details.
            RecordSubtype.MEAL ->
                context.getString(R.string.feeding_meal).lowercase(Locale.getDefault()) +
                    getDetailsSuffix(record)
            else -> throw IllegalArgumentException("Subtype: ${record.subtype.name}")
        }
        RecordType.SLEEPING ->
            getDuration(context, record.fromDate, record.toDate, true) + " " +
                context.getString(R.string.activity_sleep).lowercase(Locale.getDefault()) +
                getDetailsSuffix(record)
        // Diaper text is just the full subtype label, so pee, poo and both read the same way they
        // do in lists.
        RecordType.DIAPERING ->
            getSubtypeLabelForRecord(context, record).lowercase(Locale.getDefault()) +
                getDetailsSuffix(record)
        // Pump text comes out in this order: duration, amount, details, then the side label. This
        // is because getPumpAmount appends the details before the side is concatenated.
        RecordType.PUMP -> when (record.subtype) {
            RecordSubtype.PUMP_LEFT ->
                getDuration(context, record.fromDate, record.toDate, true) +
                    getPumpAmount(context, record) + ", " +
                    context.getString(R.string.pump_left_breast).lowercase(Locale.getDefault())
            RecordSubtype.PUMP_RIGHT ->
                getDuration(context, record.fromDate, record.toDate, true) +
                    getPumpAmount(context, record) + ", " +
                    context.getString(R.string.pump_right_breast).lowercase(Locale.getDefault())
            RecordSubtype.PUMP_BOTH ->
                getDuration(context, record.fromDate, record.toDate, true) +
                    getPumpAmount(context, record) + ", " +
                    context.getString(R.string.pump_both_breasts).lowercase(Locale.getDefault())
            else -> throw IllegalArgumentException("Subtype: ${record.subtype.name}")
        }
        // The label and value are separated by one space; for weight the value comes from
        // formatWeight rather than the record's own unit.
        RecordType.GROWTH ->
            getSubtypeLabelForRecord(context, record).lowercase(Locale.getDefault()) +
                " " + getGrowthValue(context, record)
        RecordType.HEALTH -> when (record.subtype) {
            // getAmountText starts with its own space, so the temperature text begins with a space
            // before the reading, then ", " and the label.
            RecordSubtype.HEALTH_TEMPERATURE ->
                getAmountText(context, record) + ", " +
                    getSubtypeLabelForRecord(context, record).lowercase(Locale.getDefault()) +
                    getDetailsSuffix(record)
            else ->
                getSubtypeLabelForRecord(context, record).lowercase(Locale.getDefault()) +
                    getDetailsSuffix(record)
        }
        RecordType.LEISURE -> when (record.subtype) {
            RecordSubtype.LEISURE_TUMMY ->
                getDuration(context, record.fromDate, record.toDate, true) + " " +
                    context.getString(R.string.leisure_tummy_time).lowercase(Locale.getDefault()) +
                    getDetailsSuffix(record)
            RecordSubtype.LEISURE_PLAY ->
                getDuration(context, record.fromDate, record.toDate, true) + " " +
                    context.getString(R.string.leisure_play_time).lowercase(Locale.getDefault()) +
                    getDetailsSuffix(record)
            RecordSubtype.LEISURE_WALK ->
                getDuration(context, record.fromDate, record.toDate, true) + " " +
                    context.getString(R.string.leisure_walk).lowercase(Locale.getDefault()) +
                    getDetailsSuffix(record)
            RecordSubtype.LEISURE_BATH ->
                getDuration(context, record.fromDate, record.toDate, true) + " " +
                    context.getString(R.string.leisure_bath).lowercase(Locale.getDefault()) +
                    getDetailsSuffix(record)
            else -> throw IllegalArgumentException("Subtype: ${record.subtype.name}")
        }
        // Gallery records produce no description text.
        RecordType.GALLERY -> ""
        else -> throw IllegalArgumentException(record.type.name)
    }

    /**
     * Only FEEDING is formatted differently here; every other type falls through to describe.
     * Duration and amount come first, each with a trailing ", ". The feeding_last prefix appears
     * only for the two breast sides, just before the short side label. Example: a right-breast
     * feed lasting 20 minutes with amount 0 gives "<20 min>, <last>: right".
     */
    fun describeLast(context: Context, record: BabyRecord): String {
        val lastPrefix = context.getString(R.string.feeding_last) + ": "
        return when (record.type) {
            RecordType.FEEDING -> when (record.subtype) {
                RecordSubtype.LEFT_BREAST ->
                    getDurationPrefix(context, record.fromDate, record.toDate, true) +
                        getAmountPrefix(context, record) + lastPrefix +
                        context.getString(R.string.activity_left).lowercase(Locale.getDefault())
                RecordSubtype.RIGHT_BREAST ->
                    getDurationPrefix(context, record.fromDate, record.toDate, true) +
                        getAmountPrefix(context, record) + lastPrefix +
                        context.getString(R.string.activity_right).lowercase(Locale.getDefault())
                RecordSubtype.BOTTLE ->
                    getDurationPrefix(context, record.fromDate, record.toDate, true) +
                        getAmountPrefix(context, record) +
                        context.getString(R.string.feeding_bottle).lowercase(Locale.getDefault())
                RecordSubtype.MEAL ->
                    getDurationPrefix(context, record.fromDate, record.toDate, true) +
                        getAmountPrefix(context, record) +
                        context.getString(R.string.feeding_meal).lowercase(Locale.getDefault())
                else -> throw IllegalArgumentException("Subtype: ${record.subtype.name}")
            }
            else -> describe(context, record)
        }
    }

    /**
     * A zero or negative amount is dropped entirely; otherwise the amount carries a trailing ", "
     * so the next piece can follow directly.
     */
    private fun getAmountPrefix(context: Context, record: BabyRecord): String =
        if (record.amount > 0)
            UnitConverter.formatWithUnit(context, record.amount, record.unit) + ", "
        else ""

    /**
     * Builds ", amount, bottle, category, details", where each present part starts with ", " so
     * the result can attach straight after the duration. The amount is omitted when it is 0 or
     * less.
     */
    private fun getBottleDetails(context: Context, record: BabyRecord): String {
        val amountPart = if (record.amount > 0)
            ", " + UnitConverter.formatWithUnit(context, record.amount, record.unit)
        else ""
        var result = amountPart + ", " + context.getString(R.string.feeding_bottle).lowercase(Locale.getDefault())
        // Skipping NONE avoids emitting ", " followed by an empty label.
        if (record.category != MilkType.NONE) {
            result += ", " + getCategoryLabel(context, record).lowercase(Locale.getDefault())
        }
        return result + getDetailsSuffix(record)
    }

    /**
     * Unlike getBottleDetails, this adds no label, only the optional amount and the details.
     */
    private fun getPumpAmount(context: Context, record: BabyRecord): String {
        val amountPart = if (record.amount > 0)
            ", " + UnitConverter.formatWithUnit(context, record.amount, record.unit)
        else ""
        return amountPart + getDetailsSuffix(record)
    }

    /**
     * There is no amount > 0 check, so a zero reading is still formatted. The leading space is
     * part of the result.
     */
    private fun getAmountText(context: Context, record: BabyRecord): String =
        " " + UnitConverter.formatWithUnit(context, record.amount, record.unit)

    /**
     * Weight ignores record.unit and uses the display unit chosen in settings. Height and head
     * values use the unit stored on the record.
     */
    private fun getGrowthValue(context: Context, record: BabyRecord): String =
        if (record.subtype == RecordSubtype.GROWTH_WEIGHT)
            formatWeight(context, record.amount)
        else
            UnitConverter.formatWithUnit(context, record.amount, record.unit)

    /**
     * Empty details add nothing; otherwise they are appended after ", " exactly as stored.
     */
    private fun getDetailsSuffix(record: BabyRecord): String =
        if (record.details.isEmpty()) "" else ", " + record.details

    private fun getDurationPrefix(
        context: Context, fromDate: LocalDateTime, toDate: LocalDateTime?, showSeconds: Boolean
    ): String {
        // Returns empty when there is no end time or the span is zero-length; getDuration itself
        // has no equality check and would format a zero period.
        return if (toDate != null && toDate != fromDate)
            getDuration(context, fromDate, toDate, showSeconds) + ", "
        else ""
    }

    fun getDuration(
        context: Context, fromDate: LocalDateTime, toDate: LocalDateTime?, showSeconds: Boolean
    ): String {
        // An open record with no end time has no duration, so the result is an empty string.
        toDate ?: return ""
        // With no PeriodType given, the Period is split into Joda's standard fields: years,
        // months, weeks, days and smaller.
        val interval = Period(fromDate, toDate)
        // If formatting the standard period throws either of the caught exceptions, it is retried
        // with PeriodType.dayTime(). That type has no year, month or week fields, so the whole
        // span is expressed from days down to milliseconds.
        return try {
            TimeUtils.formatPeriod(context, interval, showSeconds)
        } catch (e: UnsupportedOperationException) {
            TimeUtils.formatPeriod(context, Period(fromDate, toDate, PeriodType.dayTime()), showSeconds)
        } catch (e: ArithmeticException) {
            TimeUtils.formatPeriod(context, Period(fromDate, toDate, PeriodType.dayTime()), showSeconds)
        }
    }

    /** Combines the baby's id with a fixed offset per record type. */
    fun getHashKey(type: RecordType, baby: Baby): Int {
        // Only these four types get distinct offsets; every other type uses 0, so those types
        // share one key per baby.
        val typeOffset = when (type) {
            RecordType.FEEDING -> 6
            RecordType.SLEEPING -> 7
            RecordType.LEISURE -> 8
            RecordType.PUMP -> 9
            else -> 0
        }
        // baby.id must be non-null, or the !! throws. Example: an id hash of 100 with SLEEPING
        // gives 100 * 13 + 7 = 1307. Int overflow wraps silently.
        return baby.id!!.hashCode() * 13 + typeOffset.hashCode()
    }

    /** Formats a weight as whole units plus the configured fractional sub-units. */
    fun formatWeight(context: Context, value: Double): String {
        // Settings are read on every call, so a unit change takes effect on the next formatted
        // weight.
        val settings = AppSettings.factory.getInstance()
        val config = GrowthConfig.of(RecordSubtype.GROWTH_WEIGHT, settings)
        // The stored value is converted to the display unit before it is split into whole and
        // fractional parts.
        val display = UnitConverter.convertForDisplay(value, RecordSubtype.GROWTH_WEIGHT)
        // The whole part is the floor of the display value. The fraction is the remainder scaled
        // by stepsPerUnit and rounded with rint. Example: 3.5 with 16 steps gives 3 and 8.
        var whole = Math.floor(display).toInt()
        var fraction = Math.rint(display % 1 * config.stepsPerUnit()).toInt()
        // Rounding can reach a full unit, for example 3.97 * 16 steps: 0.97 * 16 = 15.52, which
        // rounds to 16. In that case the fraction becomes 0 and carries into the whole part,
        // giving 4 and 0.
        if (fraction == config.stepsPerUnit()) {
            fraction = 0
            whole++
        }
        // A zero whole part is omitted instead of printing 0 with its unit label.
        val wholePart = if (whole == 0) "" else whole.toString() + context.getString(config.wholeLabelRes())
        // A zero fraction is omitted in the same way.
        val fractionPart = if (fraction == 0) ""
            else fraction.toString() + context.getString(config.fractionLabelRes())
        // The two parts are always joined by one space. A whole-only value therefore ends with a
        // space, a fraction-only value starts with one, and 0 becomes a single space.
        return "$wholePart $fractionPart"
    }
}
