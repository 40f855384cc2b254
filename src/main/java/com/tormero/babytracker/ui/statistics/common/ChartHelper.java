/*
 * Maps activity record types and subtypes to chart resources (drawables, label strings, color and
 * string resource ids) and derives the date spans that statistics charts cover. It keeps no state
 * and is used through the single shared INSTANCE. Most public methods switch on RecordType and,
 * where the subtype matters, hand off to a private helper of chained subtype comparisons. Each
 * public method with object parameters checks them for null before doing anything else. Types a
 * method does not handle raise IllegalArgumentException carrying the type's name; unhandled
 * leisure subtypes in the duration label and color lookups raise IllegalStateException.
 */
package com.tormero.babytracker.ui.statistics.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Stateless lookup helper: each result depends only on its arguments and, where resources are
 * read, on the given Context.
 */
public final class ChartHelper {

    /**
     * Shared singleton; since there are no fields, any thread can call it without coordination.
     */
    public static final ChartHelper INSTANCE = new ChartHelper();

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private ChartHelper() {
    }

    /**
     * Returns every calendar day the range touches, from the start day through the end day
     * inclusive. Example: from day D at 22:00 to day D+2 at 00:00, the end day is pulled back to
     * D+1, giving {D, D+1}. A range starting and ending on day D gives {D} even at midnight,
     * because the pull-back applies only across different days.
     */
    public final Set<LocalDate> getDatesInRange(LocalDateTime fromDateTime, LocalDateTime toDateTime) {
        Intrinsics.checkNotNullParameter(fromDateTime, "fromDateTime");
        Intrinsics.checkNotNullParameter(toDateTime, "toDateTime");
        // A HashSet has no order, so callers needing days in sequence must sort them.
        Set<LocalDate> dates = new HashSet<>();
        LocalDate fromDate = fromDateTime.toLocalDate();
        LocalDate toDate = toDateTime.toLocalDate();
        // A range that ends exactly at midnight does not include that last day
        if (!Intrinsics.areEqual(fromDate, toDate) && Intrinsics.areEqual(toDateTime.toLocalTime(), LocalTime.MIDNIGHT)) {
            toDate = toDate.minusDays(1);
        }
        // An end before the start returns the empty set rather than failing.
        if (fromDate.isAfter(toDate)) {
            return dates;
        }
        // Walks one day at a time, so the loop runs once per day in the span.
        while (!fromDate.isAfter(toDate)) {
            dates.add(fromDate);
            fromDate = fromDate.plusDays(1);
        }
        return dates;
    }

    /**
     * Formats with at most one fraction digit and no trailing zero, e.g. 2.0 gives "2" and 2.46
     * gives "2.5". The decimal separator follows the default locale's symbols.
     */
    public final String formatDecimal(double value) {
        // A new formatter on each call, so no DecimalFormat instance is shared between threads.
        DecimalFormat format = new DecimalFormat("#.#");
        String stringValue = format.format(value);
        Intrinsics.checkNotNullExpressionValue(stringValue, "DecimalFormat(\"#.#\").format(value)");
        return stringValue;
    }

    /**
     * Resolves the chart drawable for a type; several types reuse a color (FEEDING and LEISURE
     * both orange, DIAPERING and GROWTH both green).
     */
    public final Drawable getActivityDrawable(Context context, RecordType type) {
        Drawable drawable;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(type, "type");
        switch (type) {
            case FEEDING:
                drawable = ContextCompat.getDrawable(context, R.drawable.chart_orange);
                break;
            case DIAPERING:
                drawable = ContextCompat.getDrawable(context, R.drawable.chart_green);
                break;
            case GROWTH:
                drawable = ContextCompat.getDrawable(context, R.drawable.chart_green);
                break;
            case LEISURE:
                drawable = ContextCompat.getDrawable(context, R.drawable.chart_orange);
                break;
            case PUMP:
                drawable = ContextCompat.getDrawable(context, R.drawable.chart_yellow);
                break;
            case SLEEPING:
                drawable = ContextCompat.getDrawable(context, R.drawable.chart_blue);
                break;
            case NONE:
                drawable = ContextCompat.getDrawable(context, R.drawable.chart_blue_light);
                break;
            default:
                throw new IllegalArgumentException(type.name());
        }
        // ContextCompat.getDrawable can return null, so a missing drawable surfaces here as an
        // IllegalStateException naming the type.
        if (drawable != null) {
            return drawable;
        }
        throw new IllegalStateException("No drawable for " + type);
    }

    /**
     * Returns the localized schedule chart title for a type; NONE yields the summary label. GROWTH
     * has no case here and falls to the default branch.
     */
    public final String getScheduleChartLabel(Context context, RecordType type) {
        String label;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(type, "type");
        // Any type without a case throws IllegalArgumentException with the type's name.
        switch (type) {
            case FEEDING:
                label = context.getString(R.string.statistics_schedule_chart_feeding);
                Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.stri…s_schedule_chart_feeding)");
                break;
            case DIAPERING:
                label = context.getString(R.string.statistics_schedule_chart_diapering);
                Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.stri…schedule_chart_diapering)");
                break;
            case LEISURE:
                label = context.getString(R.string.statistics_schedule_chart_leisure);
                Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.stri…s_schedule_chart_leisure)");
                break;
            case PUMP:
                label = context.getString(R.string.statistics_schedule_chart_pump);
                Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.stri…tics_schedule_chart_pump)");
                break;
            case SLEEPING:
                label = context.getString(R.string.statistics_schedule_chart_sleep);
                Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.stri…ics_schedule_chart_sleep)");
                break;
            case NONE:
                label = context.getString(R.string.statistics_schedule_chart_summary);
                Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.stri…s_schedule_chart_summary)");
                break;
            default:
                throw new IllegalArgumentException(type.name());
        }
        return label;
    }

    /**
     * Returns the localized duration chart title. The subtype matters only for LEISURE, yet it
     * must be non-null for every type because of the check above. DIAPERING yields the amount
     * label rather than a duration one.
     */
    public final String getDurationChartLabel(Context context, RecordType type, RecordSubtype subtype) {
        String label;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(subtype, "subtype");
        switch (type) {
            case DIAPERING:
                label = context.getString(R.string.statistics_amount_diapering);
                Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.stri…tistics_amount_diapering)");
                break;
            case FEEDING:
                label = context.getString(R.string.statistics_duration_chart_feeding);
                Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.stri…s_duration_chart_feeding)");
                break;
            case SLEEPING:
                label = context.getString(R.string.statistics_duration_chart_sleep);
                Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.stri…ics_duration_chart_sleep)");
                break;
            case PUMP:
                label = context.getString(R.string.statistics_duration_chart_pump);
                Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.stri…tics_duration_chart_pump)");
                break;
            case LEISURE:
                // Only the four leisure subtypes have labels; any other subtype paired with
                // LEISURE throws IllegalStateException.
                switch (subtype) {
                    case LEISURE_TUMMY:
                        label = context.getString(R.string.statistics_duration_chart_tummy);
                        break;
                    case LEISURE_PLAY:
                        label = context.getString(R.string.statistics_duration_chart_play);
                        break;
                    case LEISURE_WALK:
                        label = context.getString(R.string.statistics_duration_chart_walk);
                        break;
                    case LEISURE_BATH:
                        label = context.getString(R.string.statistics_duration_chart_bath);
                        break;
                    default:
                        throw new IllegalStateException();
                }
                Intrinsics.checkNotNullExpressionValue(label, "when (subtype) {\n       …Exception()\n            }");
                break;
            default:
                throw new IllegalArgumentException(type.name());
        }
        return label;
    }

    /**
     * Returns color resource ids, not resolved color values, so callers must resolve them through
     * a Context. FEEDING gives three entries; every other handled type gives one.
     */
    public final int[] getChartColors(RecordType type, RecordSubtype subtype) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(subtype, "subtype");
        switch (type) {
            case FEEDING:
                // Three colors, ordered left, right, bottle.
                return new int[]{R.color.chart_feeding_left, R.color.chart_feeding_right, R.color.chart_feeding_bottle_light};
            case PUMP:
                return new int[]{R.color.chart_pump};
            case SLEEPING:
                return new int[]{R.color.chart_sleep_duration};
            // Same subtype mapping as getLeisureColor, except that an unlisted subtype throws here
            // instead of falling back to the tummy color.
            case LEISURE: {
                if (subtype == RecordSubtype.LEISURE_TUMMY) {
                    return new int[]{R.color.chart_feeding_left};
                } else if (subtype == RecordSubtype.LEISURE_PLAY) {
                    return new int[]{R.color.chart_feeding_right};
                } else if (subtype == RecordSubtype.LEISURE_WALK) {
                    return new int[]{R.color.chart_walk};
                } else if (subtype == RecordSubtype.LEISURE_BATH) {
                    return new int[]{R.color.chart_bath};
                } else {
                    throw new IllegalStateException();
                }
            }
            default:
                throw new IllegalArgumentException(type.name());
        }
    }

    /**
     * Returns a color resource id for one record; each helper ends in a fallback color, so an
     * unexpected subtype never throws once the type is handled.
     */
    public final int getPrimaryColor(RecordType type, RecordSubtype subtype) {
        int colorRes;
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(subtype, "subtype");
        switch (type) {
            case FEEDING:
                colorRes = getFeedingColor(subtype);
                break;
            case DIAPERING:
                colorRes = getDiaperingColor(subtype);
                break;
            case LEISURE:
                colorRes = getLeisureColor(subtype);
                break;
            case PUMP:
                colorRes = getPumpColor(subtype);
                break;
            case SLEEPING:
                colorRes = R.color.sleeping_primary;
                break;
            default:
                throw new IllegalArgumentException(type.name());
        }
        return colorRes;
    }

    /**
     * LEFT_BREAST, BOTTLE and MEAL have their own colors; RIGHT_BREAST and any other subtype get
     * the right-breast color.
     */
    private final int getFeedingColor(RecordSubtype subtype) {
        return subtype == RecordSubtype.LEFT_BREAST ? R.color.chart_feeding_left : subtype == RecordSubtype.BOTTLE ? R.color.chart_sleep_duration : subtype == RecordSubtype.MEAL ? R.color.chart_feeding_bottle_dark : R.color.chart_feeding_right;
    }

    /**
     * PEE and POO are matched; PEEPOO and any other subtype fall through to the last color.
     */
    private final int getDiaperingColor(RecordSubtype subtype) {
        return subtype == RecordSubtype.PEE ? R.color.chart_pee : subtype == RecordSubtype.POO ? R.color.chart_feeding_left : R.color.chart_feeding_bottle_dark;
    }

    /**
     * PUMP_RIGHT and PUMP_LEFT are matched; PUMP_BOTH and anything else get the both-breasts
     * color.
     */
    private final int getPumpColor(RecordSubtype subtype) {
        return subtype == RecordSubtype.PUMP_RIGHT ? R.color.chart_pump_right : subtype == RecordSubtype.PUMP_LEFT ? R.color.chart_pump_left : R.color.chart_pump_both;
    }

    /**
     * PLAY, WALK and BATH are matched; LEISURE_TUMMY and any other subtype get the tummy color.
     */
    private final int getLeisureColor(RecordSubtype subtype) {
        return subtype == RecordSubtype.LEISURE_PLAY ? R.color.chart_feeding_right : subtype == RecordSubtype.LEISURE_WALK ? R.color.chart_walk : subtype == RecordSubtype.LEISURE_BATH ? R.color.chart_bath : R.color.chart_feeding_left;
    }

    /**
     * Returns a string resource id; for each handled type an unmatched subtype yields the generic
     * activity label.
     */
    public final int getActivityLabelRes(RecordType type, RecordSubtype subtype) {
        int labelRes;
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(subtype, "subtype");
        switch (type) {
            case FEEDING:
                labelRes = getFeedingLabelRes(subtype);
                break;
            case DIAPERING:
                labelRes = getDiaperingLabelRes(subtype);
                break;
            case LEISURE:
                labelRes = getLeisureLabelRes(subtype);
                break;
            case PUMP:
                labelRes = getPumpLabelRes(subtype);
                break;
            case SLEEPING:
                labelRes = R.string.activity_sleep;
                break;
            default:
                throw new IllegalArgumentException(type.name());
        }
        return labelRes;
    }

    /**
     * Unmatched subtypes give the generic feeding label.
     */
    private final int getFeedingLabelRes(RecordSubtype subtype) {
        return subtype == RecordSubtype.LEFT_BREAST ? R.string.feeding_left_breast : subtype == RecordSubtype.BOTTLE ? R.string.feeding_bottle : subtype == RecordSubtype.RIGHT_BREAST ? R.string.feeding_right_breast : subtype == RecordSubtype.MEAL ? R.string.feeding_meal : R.string.activity_feeding;
    }

    /**
     * Unmatched subtypes give the generic diapering label.
     */
    private final int getDiaperingLabelRes(RecordSubtype subtype) {
        return subtype == RecordSubtype.PEE ? R.string.diapering_pee : subtype == RecordSubtype.POO ? R.string.diapering_poo : subtype == RecordSubtype.PEEPOO ? R.string.diapering_pee_and_poo : R.string.activity_diapering;
    }

    /**
     * Unmatched subtypes give the generic pump label.
     */
    private final int getPumpLabelRes(RecordSubtype subtype) {
        return subtype == RecordSubtype.PUMP_LEFT ? R.string.pump_left_breast : subtype == RecordSubtype.PUMP_RIGHT ? R.string.pump_right_breast : subtype == RecordSubtype.PUMP_BOTH ? R.string.pump_both_breasts : R.string.activity_pump;
    }

    /**
     * Unmatched subtypes give the generic leisure label.
     */
    private final int getLeisureLabelRes(RecordSubtype subtype) {
        return subtype == RecordSubtype.LEISURE_PLAY ? R.string.leisure_play_time : subtype == RecordSubtype.LEISURE_WALK ? R.string.leisure_walk : subtype == RecordSubtype.LEISURE_BATH ? R.string.leisure_bath : subtype == RecordSubtype.LEISURE_TUMMY ? R.string.leisure_tummy_time : R.string.activity_leisure;
    }

    /**
     * Looks only at the subtype; any subtype other than height, head or weight throws
     * IllegalArgumentException with its name.
     */
    public final String getGrowthLabel(Context context, RecordSubtype subtype) {
        String label;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(subtype, "subtype");
        switch (subtype) {
            case GROWTH_HEIGHT:
                label = context.getString(R.string.statistics_growth_height);
                Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.stri…statistics_growth_height)");
                break;
            case GROWTH_HEAD:
                label = context.getString(R.string.statistics_growth_head);
                Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.string.statistics_growth_head)");
                break;
            case GROWTH_WEIGHT:
                label = context.getString(R.string.statistics_growth_weight);
                Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.stri…statistics_growth_weight)");
                break;
            default:
                throw new IllegalArgumentException(subtype.name());
        }
        return label;
    }

    /**
     * Returns the stored end date, extended to start plus six days when it is earlier. Example:
     * start S and end S+3 gives S+6; end S+10 stays S+10.
     */
    public final LocalDate getChartEnd(StatisticsData chartData) {
        Intrinsics.checkNotNullParameter(chartData, "chartData");
        LocalDate chartStart = chartData.getChartStart();
        LocalDate chartEnd = chartData.getChartEnd();
        // The chart covers at least seven days from its start
        if (chartEnd.isBefore(chartStart.plusDays(6))) {
            // Adding six days to the start makes a span of seven days with both ends included.
            chartEnd = chartStart.plusDays(6);
            Intrinsics.checkNotNullExpressionValue(chartEnd, "chartStart.plusDays(MIN_CHART_PERIOD - 1)");
        }
        return chartEnd;
    }
}
