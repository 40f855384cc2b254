/*
 * Draws a day-by-day timeline of baby records as a stacked bar chart, one vertical bar per day
 * with midnight at the top and the next midnight at the bottom. setChartData stores the range and
 * options in fields, then builds one BarDataSet per day (or four per day when the chart covers all
 * record types) and a custom legend. Each bar is a stack of alternating transparent gaps and
 * coloured record segments measured in negative hours. The constructor inflates the layout and
 * configures axes once, and the axis formatters read chartData and dayFormatter later, when the
 * chart draws.
 */
package com.tormero.babytracker.ui.statistics.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class ScheduleChart extends FrameLayout {
    /**
     * Maps view ids to views found under this layout; created on first lookup.
     */
    private HashMap viewCache;
    /**
     * Null until setChartData runs; createDataSets, getRecordColor, setupLegend and the x-axis
     * formatter all dereference it.
     */
    private StatisticsData chartData;
    private LocalDate chartEnd;
    private LocalDate chartStart;
    private boolean compactBars;
    /**
     * Days covered, counting both ends; getBarWidth uses it to pick a width.
     */
    private int dayCount = 7;
    /**
     * Default short weekday pattern, replaced in setChartData by a formatter chosen for dayCount.
     */
    private DateTimeFormatter dayFormatter = DateTimeFormat.forPattern("EEE");

    /**
     * A hit returns the stored view; a miss falls back to findViewById and stores the result, so a
     * null result is looked up again next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public ScheduleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before setupChart, because setupChart finds chartView
        // through findCachedView.
        LayoutInflater.from(context).inflate(R.layout.schedule_bar_chart, this, true);
        setupChart();
    }

    public ScheduleChart(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker marker) {
        // When bit 2 of mask is set, attrs is replaced by null.
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attributeSet);
    }

    public static /* synthetic */ void setChartData$default(ScheduleChart scheduleChart, StatisticsData chartData, boolean compactBars, int mask, Object unused) {
        // Bit 2 of mask means compactBars was not supplied, so it defaults to false.
        if ((mask & 2) != 0) {
            compactBars = false;
        }
        scheduleChart.setChartData(chartData, compactBars);
    }

    /**
     * The fields must be set before createBarData, because createDataSets and the clamping helpers
     * read chartStart, chartEnd, compactBars and dayFormatter. Example: a Monday-to-Sunday range
     * gives daysBetween 6, so dayCount is 7.
     */
    public final void setChartData(StatisticsData chartData, boolean compactBars) {
        this.chartData = chartData;
        this.chartStart = chartData.getChartStart();
        this.chartEnd = ChartHelper.INSTANCE.getChartEnd(chartData);
        this.compactBars = compactBars;
        this.dayCount = TimeUtils.INSTANCE.daysBetween(chartData.getChartStart(), chartData.getChartEnd()) + 1;
        this.dayFormatter = TimeUtils.INSTANCE.getDayFormatter(this.dayCount);
        BarChart barChart = (BarChart) findCachedView(R.id.chartView);
        barChart.setData(createBarData(chartData.getRecords()));
        // The legend is built from the same record list, so it only names kinds that appear in
        // this data.
        setupLegend(chartData.getRecords());
        ((BarChart) findCachedView(R.id.chartView)).invalidate();
        BarChart barChart2 = (BarChart) findCachedView(R.id.chartView);
        barChart2.setDoubleTapToZoomEnabled(false);
    }

    public final void setScaleYEnabled(boolean enabled) {
        BarChart barChart = (BarChart) findCachedView(R.id.chartView);
        barChart.setScaleYEnabled(enabled);
    }

    public final void setYAxisGridLinesEnabled(boolean enabled) {
        BarChart barChart = (BarChart) findCachedView(R.id.chartView);
        YAxis axisLeft = barChart.getAxisLeft();
        axisLeft.setDrawGridLines(enabled);
        // The grid colour is set whenever this is called, even when lines are being turned off.
        axisLeft.setGridColor(ContextCompat.getColor(getContext(), R.color.tools_round_button));
    }

    private final float getBarWidth() {
        // More than 8 days doubles the width to 0.5; 7 days keeps 0.25.
        return this.dayCount > 8 ? 0.25f * 2 : 0.25f;
    }

    private final BarData createBarData(List<BabyRecord> records) {
        BarData barData = new BarData(createDataSets(records));
        barData.setBarWidth(getBarWidth());
        return barData;
    }

    /**
     * Walks each day from chartStart to chartEnd inclusive, giving day n the x index n. An empty
     * range (start after end) returns an empty list.
     */
    private final List<IBarDataSet> createDataSets(List<BabyRecord> records) {
        ArrayList dataSets = new ArrayList();
        ArrayList dayLabels = new ArrayList();
        RecordType chartType = this.chartData.getType();
        LocalDate day = this.chartStart;
        int dayIndex = 0;
        while (true) {
            if (!day.isAfter(this.chartEnd)) {
                // RecordType.NONE means a combined chart: four sets per day share the same x
                // index, and their transparent gaps let the other sets' segments show through.
                if (chartType == RecordType.NONE) {
                    dataSets.addAll(createDaySets(records, day, dayIndex));
                } else {
                    dataSets.add(createDataSet(records, chartType, day, dayIndex));
                }
                dayLabels.add(this.dayFormatter.print(day));
                dayIndex++;
                day = day.plusDays(1);
            } else {
                return dataSets;
            }
        }
    }

    private final List<BarDataSet> createDaySets(List<BabyRecord> records, LocalDate day, int dayIndex) {
        // The order of this list is the order in which the day's four sets are added.
        Iterable types = CollectionsKt.listOf(RecordType.SLEEPING, RecordType.LEISURE, RecordType.FEEDING, RecordType.DIAPERING);
        Collection dataSets = new ArrayList(CollectionsKt.collectionSizeOrDefault(types, 10));
        Iterator it = types.iterator();
        while (it.hasNext()) {
            dataSets.add(createDataSet(records, (RecordType) it.next(), day, dayIndex));
        }
        return (List) dataSets;
    }

    // Each record adds a transparent gap down to its start and a coloured segment down to its end;
    // values are negative hours so the day runs from the top (0) to the bottom (-24).
    private final BarDataSet createDataSet(List<BabyRecord> records, RecordType recordType, LocalDate day, int dayIndex) {
        ArrayList values = new ArrayList();
        ArrayList<Integer> colors = new ArrayList<>();
        List<BabyRecord> dayRecords = filterRecords(records, recordType, day);
        LocalDateTime previousEnd = (LocalDateTime) null;
        for (BabyRecord babyRecord : dayRecords) {
            LocalDateTime fromDate = babyRecord.getFromDate();
            // values holds the negative lengths stacked so far; passing their sum lets the gap be
            // measured from where the previous segment stopped rather than from midnight.
            values.add(Float.valueOf(computeBarValue(fromDate, CollectionsKt.sumOfFloat(values), previousEnd)));
            colors.add(0);
            previousEnd = computeEndTime(babyRecord.getToDate(), babyRecord.getFromDate());
            // Example: a 02:00–03:00 record with an empty stack gives a gap of -(2 + 0) = -2, then
            // a segment of -(3 + -2) = -1. A following 05:00–05:30 record sees a sum of -3, so its
            // gap is -2 and its segment -0.5.
            values.add(Float.valueOf(-toHourValue(CollectionsKt.sumOfFloat(values), previousEnd)));
            colors.add(Integer.valueOf(getRecordColor(babyRecord)));
        }
        // The trailing transparent -24 fills the rest of the day; the stack can then run below
        // -24, which is outside the axis range set in setupYAxis.
        values.add(Float.valueOf(-24.0f));
        colors.add(0);
        // All values go into a single stacked BarEntry at x = dayIndex, and colors pairs with it
        // one-to-one, with 0 (fully transparent) for each gap.
        return createBarDataSet(CollectionsKt.arrayListOf(new BarEntry(dayIndex, CollectionsKt.toFloatArray((Collection<Float>) CollectionsKt.toList(values)))), colors);
    }

    private final List<BabyRecord> filterRecords(List<BabyRecord> records, RecordType recordType, LocalDate day) {
        // The day window runs from midnight of day to midnight of the next day, and RecordSummary
        // then narrows the records to recordType.
        RecordSummary summary = new RecordSummary(records).from(day.toLocalDateTime(LocalTime.MIDNIGHT));
        LocalDateTime dayEnd = day.plusDays(1).toLocalDateTime(LocalTime.MIDNIGHT);
        return CollectionsKt.toList(summary.until(dayEnd).ofType(recordType).getRecords());
    }

    private final float computeBarValue(LocalDateTime start, float stackedHours, LocalDateTime previousEnd) {
        // A record that starts before the previous one ended gets a zero-length gap, so its
        // segment is stacked straight after the previous one.
        if (previousEnd == null || !start.isBefore(previousEnd)) {
            return -toHourValue(stackedHours, start);
        }
        return 0.0f;
    }

    private final int getRecordColor(BabyRecord babyRecord) {
        // A combined chart colours by record type alone, with subtype NONE; a single-type chart
        // colours by the record's own subtype.
        return this.chartData.getType() == RecordType.NONE ? ContextCompat.getColor(getContext(), ChartHelper.INSTANCE.getPrimaryColor(babyRecord.getType(), RecordSubtype.NONE)) : ContextCompat.getColor(getContext(), ChartHelper.INSTANCE.getPrimaryColor(babyRecord.getType(), babyRecord.getSubtype()));
    }

    private final LocalDateTime computeEndTime(LocalDateTime toDate, LocalDateTime fromDate) {
        // A record with no end time is drawn as 10 minutes long.
        if (toDate == null) {
            return fromDate.plusMinutes(10);
        }
        return clampEndTime(fromDate, clampToSameDay(fromDate, toDate));
    }

    private final LocalDateTime clampEndTime(LocalDateTime fromDate, LocalDateTime toDate) {
        // 23:59:59 on the start day bounds the minimum length, so a forced minimum never pushes
        // the end past that moment. Example: a start at 23:50 allows at most 9 minutes, not 15.
        LocalDateTime dayEnd = fromDate.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        int minMinutes = Math.min(15, Minutes.minutesBetween(fromDate, dayEnd).getMinutes());
        // Compact bars only enforce a 1-minute minimum, so very short records still show as a thin
        // line.
        if (this.compactBars && Minutes.minutesBetween(fromDate, toDate).getMinutes() < 1) {
            return fromDate.plusMinutes(1);
        }
        if (!this.compactBars && Minutes.minutesBetween(fromDate, toDate).getMinutes() < minMinutes) {
            return fromDate.plusMinutes(minMinutes);
        }
        return toDate;
    }

    private final LocalDateTime clampToSameDay(LocalDateTime fromDate, LocalDateTime toDate) {
        // Days are compared by day of week only; when they differ, the end is cut to 23:59:59.999
        // of the start day so the segment stays inside its own bar.
        if (!fromDate.dayOfWeek().equals(toDate.dayOfWeek())) {
            return fromDate.withTime(23, 59, 59, 999);
        }
        return toDate;
    }

    private final float toHourValue(float stackedHours, LocalDateTime time) {
        // Converts a time to fractional hours and adds the stacked offset. Example: 13:30:00 with
        // an offset of 0 gives 13.5.
        return time.getHourOfDay() + ((float) time.getMinuteOfHour() / 60) + ((float) time.getSecondOfMinute() / 3600) + stackedHours;
    }

    private final BarDataSet createBarDataSet(ArrayList<BarEntry> entries, ArrayList<Integer> colors) {
        BarDataSet barDataSet = new BarDataSet((List<BarEntry>) entries, "");
        // A data set with no colours gets a transparent one; createDataSet's lists always hold at
        // least the filler entry.
        if (colors.isEmpty()) {
            colors.add(0);
        }
        barDataSet.setColors(CollectionsKt.toList(colors));
        barDataSet.setDrawValues(false);
        // Value labels and tap highlighting are turned off, so the transparent gaps never show
        // text or react to taps.
        barDataSet.setHighlightEnabled(false);
        return barDataSet;
    }

    private final void setupChart() {
        setupXAxis();
        setupYAxis();
        ((BarChart) findCachedView(R.id.chartView)).setScaleEnabled(false);
        BarChart barChart = (BarChart) findCachedView(R.id.chartView);
        barChart.setDescription(new ChartDescription(""));
        ((BarChart) findCachedView(R.id.chartView)).setNoDataText(getContext().getString(R.string.records_no_data));
        BarChart barChart2 = (BarChart) findCachedView(R.id.chartView);
        Legend legend = barChart2.getLegend();
        legend.setEnabled(true);
        BarChart barChart3 = (BarChart) findCachedView(R.id.chartView);
        Legend legend2 = barChart3.getLegend();
        legend2.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
        BarChart barChart4 = (BarChart) findCachedView(R.id.chartView);
        // Caps vertical zoom at 120x, which matters once setScaleYEnabled turns Y scaling back on
        // after setScaleEnabled(false).
        barChart4.getViewPortHandler().setMaximumScaleY(120.0f);
    }

    private final void setupYAxis() {
        BarChart barChart = (BarChart) findCachedView(R.id.chartView);
        YAxis axisLeft = barChart.getAxisLeft();
        axisLeft.setDrawZeroLine(false);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawLabels(true);
        // The axis runs from -24 at the bottom to 0 at the top, matching the negative hours in
        // createDataSet.
        axisLeft.setAxisMinimum(-24.0f);
        axisLeft.setAxisMaximum(0.0f);
        // 13 forced labels over 24 hours put one label every 2 hours, from 00:00 at the top to
        // 24:00, shown as 00:00, at the bottom.
        axisLeft.setLabelCount(13, true);
        axisLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
        axisLeft.setValueFormatter(createYAxisFormatter());
        BarChart barChart2 = (BarChart) findCachedView(R.id.chartView);
        YAxis axisRight = barChart2.getAxisRight();
        axisRight.setEnabled(false);
    }

    private final void setupXAxis() {
        BarChart barChart = (BarChart) findCachedView(R.id.chartView);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(createXAxisFormatter());
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
        xAxis.setTextSize(9.0f);
    }

    private final void setupLegend(List<BabyRecord> records) {
        ArrayList<LegendEntry> legendEntries;
        // Each record type lists its own subtypes in a fixed order; any type not listed here
        // throws IllegalStateException.
        switch (this.chartData.getType()) {
            case SLEEPING:
                legendEntries = buildSubtypeLegend(records, new RecordSubtype[]{RecordSubtype.NONE});
                break;
            case FEEDING:
                legendEntries = buildSubtypeLegend(records, new RecordSubtype[]{RecordSubtype.LEFT_BREAST, RecordSubtype.RIGHT_BREAST, RecordSubtype.BOTTLE, RecordSubtype.MEAL});
                break;
            case DIAPERING:
                legendEntries = buildSubtypeLegend(records, new RecordSubtype[]{RecordSubtype.PEE, RecordSubtype.POO, RecordSubtype.PEEPOO});
                break;
            case LEISURE:
                legendEntries = buildSubtypeLegend(records, new RecordSubtype[]{RecordSubtype.LEISURE_TUMMY, RecordSubtype.LEISURE_WALK, RecordSubtype.LEISURE_PLAY, RecordSubtype.LEISURE_BATH});
                break;
            case PUMP:
                legendEntries = buildSubtypeLegend(records, new RecordSubtype[]{RecordSubtype.PUMP_LEFT, RecordSubtype.PUMP_RIGHT, RecordSubtype.PUMP_BOTH});
                break;
            case NONE:
                // A combined chart gets one entry per record type instead of per subtype.
                legendEntries = buildTypeLegend(records, new RecordType[]{RecordType.FEEDING, RecordType.SLEEPING, RecordType.LEISURE, RecordType.DIAPERING});
                break;
            default:
                throw new IllegalStateException();
        }
        BarChart barChart = (BarChart) findCachedView(R.id.chartView);
        barChart.getLegend().setCustom(legendEntries);
    }

    // Only subtypes that occur in the records get a legend entry.
    private final ArrayList<LegendEntry> buildSubtypeLegend(List<BabyRecord> records, RecordSubtype[] subtypes) {
        ArrayList<LegendEntry> entries = new ArrayList<>();
        for (RecordSubtype recordSubtype : subtypes) {
            boolean found = false;
            for (BabyRecord babyRecord : records) {
                if (babyRecord.getSubtype() == recordSubtype) {
                    found = true;
                    break;
                }
            }
            if (found) {
                entries.add(createSubtypeLegendEntry(recordSubtype));
            }
        }
        return entries;
    }

    private final LegendEntry createSubtypeLegendEntry(RecordSubtype recordSubtype) {
        Resources resources = getResources();
        // Labels and colours are looked up for the chart's type paired with the subtype, matching
        // the colours getRecordColor uses in single-type charts.
        String label = resources.getString(ChartHelper.INSTANCE.getActivityLabelRes(this.chartData.getType(), recordSubtype));
        Context context = getContext();
        return createLegendEntry(label, ContextCompat.getColor(context, ChartHelper.INSTANCE.getPrimaryColor(this.chartData.getType(), recordSubtype)));
    }

    // Only record types that occur in the records get a legend entry.
    private final ArrayList<LegendEntry> buildTypeLegend(List<BabyRecord> records, RecordType[] types) {
        ArrayList<LegendEntry> entries = new ArrayList<>();
        for (RecordType recordType : types) {
            boolean found = false;
            for (BabyRecord babyRecord : records) {
                if (babyRecord.getType() == recordType) {
                    found = true;
                    break;
                }
            }
            if (found) {
                entries.add(createTypeLegendEntry(recordType));
            }
        }
        return entries;
    }

    private final LegendEntry createTypeLegendEntry(RecordType recordType) {
        String label = getResources().getString(ChartHelper.INSTANCE.getActivityLabelRes(recordType, RecordSubtype.NONE));
        return createLegendEntry(label, ContextCompat.getColor(getContext(), ChartHelper.INSTANCE.getPrimaryColor(recordType, RecordSubtype.NONE)));
    }

    private final LegendEntry createLegendEntry(String label, int color) {
        // NaN form size and line width leave those to the legend's own defaults; only the label
        // and colour are set.
        return new LegendEntry(label, Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN, null, color);
    }

    private final IAxisValueFormatter createYAxisFormatter() {
        return new IAxisValueFormatter() {
            @Override
            public final String getFormattedValue(float value, AxisBase axisBase) {
                // Values outside the -24 to 0 range get no label.
                if (value < -24 || value > 0) {
                    return "";
                }
                float hours = -value;
                // Maps the bottom edge, 24 hours, back to midnight so it formats as 00:00 instead
                // of an invalid hour. Example: -6.5 becomes 6.5 hours, hour 6 and minute 30, shown
                // as 06:30.
                if (hours == 24.0f) {
                    hours = 0.0f;
                }
                int hour = (int) hours;
                LocalTime time = new LocalTime().withHourOfDay(hour).withMinuteOfHour((int) ((hours - hour) * 60));
                Context context = ScheduleChart.this.getContext();
                return TimeUtils.INSTANCE.formatLocalTime(context, time);
            }
        };
    }

    private final IAxisValueFormatter createXAxisFormatter() {
        return new IAxisValueFormatter() {
            @Override
            public final String getFormattedValue(float value, AxisBase axisBase) {
                // The x value is the day index from createDataSets, so adding it to chartStart
                // recovers that bar's date; (int) truncates any fractional axis position.
                LocalDate day = ScheduleChart.getChartData(ScheduleChart.this).getChartStart().plusDays((int) value);
                return ScheduleChart.getDayFormatter(ScheduleChart.this).print(day);
            }
        };
    }

    /**
     * Lets the anonymous formatters read private state; the value is whatever setChartData last
     * stored.
     */
    public static final /* synthetic */ StatisticsData getChartData(ScheduleChart scheduleChart) {
        return scheduleChart.chartData;
    }

    public static final /* synthetic */ DateTimeFormatter getDayFormatter(ScheduleChart scheduleChart) {
        return scheduleChart.dayFormatter;
    }
}
