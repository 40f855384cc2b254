/*
 * Builds a leisure statistics card with two value columns, an average and today, for tummy, play
 * and walk durations. setData first calls updatePeriodLabel, which makes every value view visible,
 * sets the title and hides the column the chart range does not need. setData then splits the
 * records into those that start today and the rest, and fills each row through averageDuration.
 * averageDuration divides one subtype's summed duration by the number of distinct dates its
 * records cover. Views are reached through findCachedView, which keeps each view it finds in a
 * map.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.Seconds;

public final class ExperimentalStatisticsTableCard
extends FrameLayout {
    /**
     * Maps view ids to views found by findCachedView; it stays null until the first lookup creates
     * it.
     */
    private HashMap _$_findViewCache;

    // Default-argument constructor: bit 2 of the mask means attributeSet was left out.
    public ExperimentalStatisticsTableCard(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet)null : attributeSet);
    }

    /**
     * The layout is inflated into this card itself, so findViewById on this finds its rows. Only
     * the three duration labels are set here; the values wait for setData.
     */
    public ExperimentalStatisticsTableCard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkParameterIsNotNull(context, "context");
        LayoutInflater.from(context).inflate(R.layout.experimental_statistics_table_card, this, true);
        ((TextView)this.findCachedView(R.id.row1Label)).setText(R.string.statistics_table_tummy_duration_short);
        ((TextView)this.findCachedView(R.id.row2Label)).setText(R.string.statistics_table_play_duration_short);
        ((TextView)this.findCachedView(R.id.row3Label)).setText(R.string.statistics_table_walk_duration_short);
    }

    /**
     * Returns the average per date of the time spent in records of one subtype, or "-" when no
     * record matches. Each matching record adds its from-to span in seconds to a total and adds
     * the dates that ChartHelper.getDatesInRange returns to a set, so a date shared by several
     * records counts once. Example: if 10-minute and 20-minute tummy records yield the same single
     * date, 1800 seconds over 1 date gives 30 minutes.
     */
    private final String averageDuration(List<BabyRecord> records, RecordSubtype subtype) {
        HashSet hashSet = new HashSet();
        Seconds seconds = Seconds.ZERO;
        for (BabyRecord babyRecord : records) {
            if (subtype != babyRecord.getSubtype()) continue;
            LocalDateTime localDateTime = babyRecord.getFromDate();
            LocalDateTime localDateTime2 = babyRecord.getToDate();
            ChartHelper chartHelper = ChartHelper.INSTANCE;
            // A matching record must have an end time; a null toDate throws and aborts the whole
            // setData call.
            if (localDateTime2 == null) {
                Intrinsics.throwNpe();
            }
            hashSet.addAll(chartHelper.getDatesInRange(localDateTime, localDateTime2));
            seconds = seconds.plus(Seconds.secondsBetween(localDateTime, localDateTime2));
        }
        // The total duration is averaged over the distinct days collected above.
        int dayCount = hashSet.size();
        // With no matching records the set is empty, and returning here also avoids dividing by
        // zero.
        if (dayCount == 0) {
            return "-";
        }
        // Seconds.dividedBy truncates, so 100 seconds over 3 dates gives 33. normalizedStandard
        // then splits the seconds into larger units, for example 5400 seconds into 1 hour 30
        // minutes.
        Period period = seconds.dividedBy(dayCount).toPeriod().normalizedStandard();
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        Intrinsics.checkExpressionValueIsNotNull(period, "period");
        return TimeUtils.INSTANCE.formatPeriod(context, period, true);
    }

    /**
     * Hides the average cell of rows 0 to 3; the next updatePeriodLabel call makes them visible
     * again.
     */
    private final void hideAverageValues() {
        TextView textView = (TextView)this.findCachedView(R.id.row0ValueAvg);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row0ValueAvg");
        textView.setVisibility(View.GONE);
        textView = (TextView)this.findCachedView(R.id.row1ValueAvg);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row1ValueAvg");
        textView.setVisibility(View.GONE);
        textView = (TextView)this.findCachedView(R.id.row2ValueAvg);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row2ValueAvg");
        textView.setVisibility(View.GONE);
        textView = (TextView)this.findCachedView(R.id.row3ValueAvg);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row3ValueAvg");
        textView.setVisibility(View.GONE);
    }

    private final void hideTodayValues() {
        TextView textView = (TextView)this.findCachedView(R.id.row0ValueToday);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row0ValueToday");
        textView.setVisibility(View.GONE);
        textView = (TextView)this.findCachedView(R.id.row1ValueToday);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row1ValueToday");
        textView.setVisibility(View.GONE);
        textView = (TextView)this.findCachedView(R.id.row2ValueToday);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row2ValueToday");
        textView.setVisibility(View.GONE);
        textView = (TextView)this.findCachedView(R.id.row3ValueToday);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row3ValueToday");
        textView.setVisibility(View.GONE);
    }

    /**
     * Sets the title and picks the visible columns. A one-day range on today gets the today title
     * and no average column. Any other range gets a plural title with a count n, where the end
     * plus one day makes daysBetween inclusive. Example: a 7-day range ending today gives 7, and n
     * becomes 6 because today has its own column. The same range ending yesterday keeps n at 7 and
     * hides the today column.
     */
    private final void updatePeriodLabel(StatisticsData chartData) {
        LocalDate today = new LocalDate();
        LocalDate chartStart = chartData.getChartStart();
        LocalDate chartEnd = chartData.getChartEnd();
        // a new period shows both columns again; the branches below hide the one it lacks
        for (int id : new int[]{R.id.row0ValueAvg, R.id.row1ValueAvg, R.id.row2ValueAvg, R.id.row3ValueAvg,
                R.id.row0ValueToday, R.id.row1ValueToday, R.id.row2ValueToday, R.id.row3ValueToday}) this.findCachedView(id).setVisibility(VISIBLE);
        // Both checks are needed: a one-day range on a past date falls through, giving n equal to
        // 1 and no today column.
        if (Intrinsics.areEqual(chartStart, chartEnd) && Intrinsics.areEqual(chartEnd, today)) {
            TextView textView = (TextView)this.findCachedView(R.id.periodLabelText);
            Intrinsics.checkExpressionValueIsNotNull(textView, "periodLabelText");
            textView.setText(this.getContext().getString(R.string.statistics_table_for_today));
            this.hideAverageValues();
            return;
        }
        Days days = Days.daysBetween(chartData.getChartStart(), chartData.getChartEnd().plusDays(1));
        Intrinsics.checkExpressionValueIsNotNull(days, "Days.daysBetween(chartDa\u2026ata.chartEnd.plusDays(1))");
        int n = days.getDays();
        // A range ending before today has no today column; otherwise today is not counted in the average.
        if (chartEnd.compareTo(today) < 0) {
            this.hideTodayValues();
        } else {
            n = days.getDays() - 1;
        }
        TextView periodLabel = (TextView)this.findCachedView(R.id.periodLabelText);
        Intrinsics.checkExpressionValueIsNotNull(periodLabel, "periodLabelText");
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        periodLabel.setText(context.getResources().getQuantityString(R.plurals.statistics_table_title, n, new Object[]{n}));
    }

    /**
     * Looks up the view with findViewById only when the map has no entry for the id. A null result
     * is stored but reads back as null, so a missing id is looked up again on every call.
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

    /**
     * updatePeriodLabel runs first so that visibility is reset before any values are written.
     * Records are split by the date of their fromDate, so a record that starts yesterday and ends
     * today goes to the average column. Each row's average cell gets averageDuration over the
     * other records, and its today cell gets it over today's records.
     */
    public final void setData(StatisticsData chartData) {
        Intrinsics.checkParameterIsNotNull(chartData, "chartData");
        this.updatePeriodLabel(chartData);
        List<BabyRecord> records = chartData.getRecords();
        LocalDate today = new LocalDate();
        Iterable<BabyRecord> iterable = records;
        List<BabyRecord> todayRecords = new ArrayList<BabyRecord>();
        for (BabyRecord record : iterable) {
            if (!Intrinsics.areEqual(record.getFromDate().toLocalDate(), today)) continue;
            todayRecords.add(record);
        }
        List<BabyRecord> otherRecords = new ArrayList<BabyRecord>();
        for (BabyRecord record : iterable) {
            if (Intrinsics.areEqual(record.getFromDate().toLocalDate(), today)) continue;
            otherRecords.add(record);
        }
        TextView textView = (TextView)this.findCachedView(R.id.row1ValueAvg);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row1ValueAvg");
        textView.setText(this.averageDuration(otherRecords, RecordSubtype.LEISURE_TUMMY));
        textView = (TextView)this.findCachedView(R.id.row1ValueToday);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row1ValueToday");
        textView.setText(this.averageDuration(todayRecords, RecordSubtype.LEISURE_TUMMY));
        textView = (TextView)this.findCachedView(R.id.row2ValueAvg);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row2ValueAvg");
        textView.setText(this.averageDuration(otherRecords, RecordSubtype.LEISURE_PLAY));
        textView = (TextView)this.findCachedView(R.id.row2ValueToday);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row2ValueToday");
        textView.setText(this.averageDuration(todayRecords, RecordSubtype.LEISURE_PLAY));
        textView = (TextView)this.findCachedView(R.id.row3ValueAvg);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row3ValueAvg");
        textView.setText(this.averageDuration(otherRecords, RecordSubtype.LEISURE_WALK));
        textView = (TextView)this.findCachedView(R.id.row3ValueToday);
        Intrinsics.checkExpressionValueIsNotNull(textView, "row3ValueToday");
        textView.setText(this.averageDuration(todayRecords, RecordSubtype.LEISURE_WALK));
    }
}
