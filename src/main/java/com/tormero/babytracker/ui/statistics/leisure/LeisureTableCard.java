/*
 * Shows a card with one value per leisure subtype (tummy, play, walk): the average daily duration
 * over the whole chart range. The constructor finds the three value views once and keeps them in
 * fields. setData writes a plural title with the inclusive day count, then fills each value
 * through averageDuration. averageDuration sums a subtype's record durations and divides the total
 * by the distinct dates those records cover.
 */
package com.tormero.babytracker.ui.statistics.leisure;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.ui.statistics.common.StatisticsData;
import com.tormero.babytracker.ui.statistics.common.ChartHelper;
import com.tormero.babytracker.util.TimeUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.Seconds;

public final class LeisureTableCard
extends FrameLayout {
    /**
     * Id-to-view map that findCachedView creates and fills lazily.
     */
    private HashMap _$_findViewCache;
    private final TextView playValueView;
    private final TextView tummyValueView;
    private final TextView walkValueView;

    // Default-argument constructor: bit 2 of the mask means attributeSet was left out.
    public LeisureTableCard(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet)null : attributeSet);
    }

    /**
     * Value views are found once here and held in final fields, so setData writes to them without
     * further lookups.
     */
    public LeisureTableCard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkParameterIsNotNull(context, "context");
        LayoutInflater.from(context).inflate(R.layout.statistics_table_card, this, true);
        ((TextView)this.findCachedView(R.id.row_1_label)).setText(R.string.statistics_table_tummy_duration);
        this.tummyValueView = (TextView)this.findCachedView(R.id.row_1_value);
        ((TextView)this.findCachedView(R.id.row_2_label)).setText(R.string.statistics_table_play_duration);
        this.playValueView = (TextView)this.findCachedView(R.id.row_2_value);
        ((TextView)this.findCachedView(R.id.row_3_label)).setText(R.string.statistics_table_walk_duration);
        this.walkValueView = (TextView)this.findCachedView(R.id.row_3_value);
    }

    /**
     * Every record of the chart counts, today's included. A matching record with a null toDate
     * throws. Dates with no record of the subtype do not lower the average: 3600 seconds of walks
     * on 2 dates in a 7-day range give 30 minutes, not about 8.5.
     */
    private final String averageDuration(StatisticsData chartData, RecordSubtype subtype) {
        List<BabyRecord> records = chartData.getRecords();
        HashSet recordDays = new HashSet();
        Seconds seconds = Seconds.ZERO;
        for (BabyRecord babyRecord : records) {
            if (subtype != babyRecord.getSubtype()) continue;
            LocalDateTime fromDate = babyRecord.getFromDate();
            LocalDateTime toDate = babyRecord.getToDate();
            if (toDate == null) {
                Intrinsics.throwNpe();
            }
            recordDays.addAll(ChartHelper.INSTANCE.getDatesInRange(fromDate, toDate));
            seconds = seconds.plus(Seconds.secondsBetween(fromDate, toDate));
        }
        // The total duration is averaged over the distinct days collected above.
        int dayCount = recordDays.size();
        // No match leaves the set empty; returning "-" here also avoids dividing by zero.
        if (dayCount == 0) {
            return "-";
        }
        // Integer division truncates leftover seconds before the period is normalized into hours,
        // minutes and seconds.
        Period period = seconds.dividedBy(dayCount).toPeriod().normalizedStandard();
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        Intrinsics.checkExpressionValueIsNotNull(period, "period");
        return TimeUtils.INSTANCE.formatPeriod(context, period, true);
    }

    /**
     * Looks up views by id and caches the results; a null result reads back as null, so a missing
     * id is searched again each time.
     */
    public View findCachedView(int n) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View)this._$_findViewCache.get(n);
        View view2 = view;
        if (view != null) return view2;
        view2 = this.findViewById(n);
        this._$_findViewCache.put(n, view2);
        return view2;
    }

    public final void setData(StatisticsData chartData) {
        Intrinsics.checkParameterIsNotNull(chartData, "chartData");
        // Adding one day to the end makes the count inclusive, so a range whose start equals its
        // end gives 1, not 0. The count only feeds the title; the averages divide by record dates
        // instead.
        Days days = Days.daysBetween(chartData.getChartStart(), chartData.getChartEnd().plusDays(1));
        Intrinsics.checkExpressionValueIsNotNull(days, "Days.daysBetween(chartDa\u2026ata.chartEnd.plusDays(1))");
        int n = days.getDays();
        TextView periodLabel = (TextView)this.findCachedView(R.id.periodLabelText);
        Intrinsics.checkExpressionValueIsNotNull(periodLabel, "periodLabelText");
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        periodLabel.setText(context.getResources().getQuantityString(R.plurals.statistics_table_title, n, new Object[]{n}));
        this.tummyValueView.setText(this.averageDuration(chartData, RecordSubtype.LEISURE_TUMMY));
        this.playValueView.setText(this.averageDuration(chartData, RecordSubtype.LEISURE_PLAY));
        this.walkValueView.setText(this.averageDuration(chartData, RecordSubtype.LEISURE_WALK));
    }
}
