package com.tormero.babytracker.ui.statistics.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class ScheduleChart extends FrameLayout {
    private HashMap _$_findViewCache;
    private StatisticsData chartData;
    private LocalDate chartEnd;
    private LocalDate chartStart;
    private boolean compactBars;
    private int dayCount = 7;
    private DateTimeFormatter dayFormatter = DateTimeFormat.forPattern("EEE");

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public ScheduleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.schedule_bar_chart, (ViewGroup) this, true);
        setupChart();
    }

    public ScheduleChart(Context context, AttributeSet attributeSet, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i & 2) != 0 ? (AttributeSet) null : attributeSet);
    }

    public static /* synthetic */ void setChartData$default(ScheduleChart scheduleChart, StatisticsData chartData, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        scheduleChart.setChartData(chartData, z);
    }

    public final void setChartData(StatisticsData chartData, boolean z) {
        this.chartData = chartData;
        this.chartStart = chartData.getChartStart();
        this.chartEnd = ChartHelper.INSTANCE.getChartEnd(chartData);
        this.compactBars = z;
        this.dayCount = TimeUtils.INSTANCE.daysBetween(chartData.getChartStart(), chartData.getChartEnd()) + 1;
        this.dayFormatter = TimeUtils.INSTANCE.getDayFormatter(this.dayCount);
        BarChart barChart = (BarChart) _$_findCachedViewById(R.id.chartView);
        barChart.setData(createBarData(chartData.getRecords()));
        setupLegend(chartData.getRecords());
        ((BarChart) _$_findCachedViewById(R.id.chartView)).invalidate();
        BarChart barChart2 = (BarChart) _$_findCachedViewById(R.id.chartView);
        barChart2.setDoubleTapToZoomEnabled(false);
    }

    public final void setScaleYEnabled(boolean z) {
        BarChart barChart = (BarChart) _$_findCachedViewById(R.id.chartView);
        barChart.setScaleYEnabled(z);
    }

    public final void setYAxisGridLinesEnabled(boolean z) {
        BarChart barChart = (BarChart) _$_findCachedViewById(R.id.chartView);
        YAxis axisLeft = barChart.getAxisLeft();
        axisLeft.setDrawGridLines(z);
        axisLeft.setGridColor(ContextCompat.getColor(getContext(), R.color.tools_round_button));
    }

    private final float getBarWidth() {
        return this.dayCount > 8 ? 0.25f * 2 : 0.25f;
    }

    private final BarData createBarData(List<BabyRecord> list) {
        BarData barData = new BarData(createDataSets(list));
        barData.setBarWidth(getBarWidth());
        return barData;
    }

    private final List<IBarDataSet> createDataSets(List<BabyRecord> list) {
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        LocalDate localDate = this.chartStart;
        RecordType recordTypeA = this.chartData.getType();
        LocalDate localDate2 = localDate;
        int i = 0;
        while (true) {
            LocalDate localDate3 = this.chartEnd;
            if (!localDate2.isAfter(localDate3)) {
                if (recordTypeA == RecordType.NONE) {
                    arrayList.addAll(createDaySets(list, localDate2, i));
                } else {
                    arrayList.add(createDataSet(list, recordTypeA, localDate2, i));
                }
                arrayList2.add(this.dayFormatter.print((ReadablePartial) localDate2));
                i++;
                localDate2 = localDate2.plusDays(1);
            } else {
                return arrayList;
            }
        }
    }

    private final List<BarDataSet> createDaySets(List<BabyRecord> list, LocalDate localDate, int i) {
        Iterable iterableB = CollectionsKt.listOf(RecordType.SLEEPING, RecordType.LEISURE, RecordType.FEEDING, RecordType.DIAPERING);
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterableB, 10));
        Iterator it = iterableB.iterator();
        while (it.hasNext()) {
            arrayList.add(createDataSet(list, (RecordType) it.next(), localDate, i));
        }
        return (List) arrayList;
    }

    // Each record adds a transparent gap down to its start and a coloured segment down to its end;
    // values are negative hours so the day runs from the top (0) to the bottom (-24).
    private final BarDataSet createDataSet(List<BabyRecord> list, RecordType recordType, LocalDate localDate, int i) {
        ArrayList arrayList = new ArrayList();
        ArrayList<Integer> arrayList2 = new ArrayList<>();
        List<BabyRecord> listFilterRecords = filterRecords(list, recordType, localDate);
        LocalDateTime localDateTime = (LocalDateTime) null;
        for (BabyRecord babyRecord : listFilterRecords) {
            LocalDateTime fromDate = babyRecord.getFromDate();
            arrayList.add(Float.valueOf(computeBarValue(fromDate, CollectionsKt.sumOfFloat(arrayList), localDateTime)));
            arrayList2.add(0);
            localDateTime = computeEndTime(babyRecord.getToDate(), babyRecord.getFromDate());
            arrayList.add(Float.valueOf(-toHourValue(CollectionsKt.sumOfFloat(arrayList), localDateTime)));
            arrayList2.add(Integer.valueOf(getRecordColor(babyRecord)));
        }
        arrayList.add(Float.valueOf(-24.0f));
        arrayList2.add(0);
        return createBarDataSet(CollectionsKt.arrayListOf(new BarEntry(i, CollectionsKt.toFloatArray((Collection<Float>) CollectionsKt.toList(arrayList)))), arrayList2);
    }

    private final List<BabyRecord> filterRecords(List<BabyRecord> list, RecordType recordType, LocalDate localDate) {
        RecordSummary recordSummaryA = new RecordSummary(list).from(localDate.toLocalDateTime(LocalTime.MIDNIGHT));
        LocalDateTime localDateTime = localDate.plusDays(1).toLocalDateTime(LocalTime.MIDNIGHT);
        return CollectionsKt.toList(recordSummaryA.until(localDateTime).ofType(recordType).getRecords());
    }

    private final float computeBarValue(LocalDateTime localDateTime, float f, LocalDateTime localDateTime2) {
        if (localDateTime2 == null || !localDateTime.isBefore(localDateTime2)) {
            return -toHourValue(f, localDateTime);
        }
        return 0.0f;
    }

    private final int getRecordColor(BabyRecord babyRecord) {
        return this.chartData.getType() == RecordType.NONE ? ContextCompat.getColor(getContext(), ChartHelper.INSTANCE.getPrimaryColor(babyRecord.getType(), RecordSubtype.NONE)) : ContextCompat.getColor(getContext(), ChartHelper.INSTANCE.getPrimaryColor(babyRecord.getType(), babyRecord.getSubtype()));
    }

    private final LocalDateTime computeEndTime(LocalDateTime localDateTime, LocalDateTime localDateTime2) {
        if (localDateTime == null) {
            return localDateTime2.plusMinutes(10);
        }
        return clampEndTime(localDateTime2, clampToSameDay(localDateTime2, localDateTime));
    }

    private final LocalDateTime clampEndTime(LocalDateTime localDateTime, LocalDateTime localDateTime2) {
        LocalDateTime localDateTimeWithSecondOfMinute = localDateTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        int iMin = Math.min(15, Minutes.minutesBetween((ReadablePartial) localDateTime, (ReadablePartial) localDateTimeWithSecondOfMinute).getMinutes());
        if (this.compactBars && Minutes.minutesBetween((ReadablePartial) localDateTime, (ReadablePartial) localDateTime2).getMinutes() < 1) {
            return localDateTime.plusMinutes(1);
        }
        if (!this.compactBars && Minutes.minutesBetween((ReadablePartial) localDateTime, (ReadablePartial) localDateTime2).getMinutes() < iMin) {
            return localDateTime.plusMinutes(iMin);
        }
        return localDateTime2;
    }

    private final LocalDateTime clampToSameDay(LocalDateTime localDateTime, LocalDateTime localDateTime2) {
        if (!localDateTime.dayOfWeek().equals(localDateTime2.dayOfWeek())) {
            return localDateTime.withTime(23, 59, 59, 999);
        }
        return localDateTime2;
    }

    private final float toHourValue(float f, LocalDateTime localDateTime) {
        return localDateTime.getHourOfDay() + ((float) localDateTime.getMinuteOfHour() / 60) + ((float) localDateTime.getSecondOfMinute() / 3600) + f;
    }

    private final BarDataSet createBarDataSet(ArrayList<BarEntry> arrayList, ArrayList<Integer> arrayList2) {
        BarDataSet barDataSet = new BarDataSet((List<BarEntry>) arrayList, "");
        if (arrayList2.isEmpty()) {
            arrayList2.add(0);
        }
        barDataSet.setColors(CollectionsKt.toList(arrayList2));
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(false);
        return barDataSet;
    }

    private final void setupChart() {
        setupXAxis();
        setupYAxis();
        ((BarChart) _$_findCachedViewById(R.id.chartView)).setScaleEnabled(false);
        BarChart barChart = (BarChart) _$_findCachedViewById(R.id.chartView);
        barChart.setDescription(new ChartDescription(""));
        ((BarChart) _$_findCachedViewById(R.id.chartView)).setNoDataText(getContext().getString(R.string.records_no_data));
        BarChart barChart2 = (BarChart) _$_findCachedViewById(R.id.chartView);
        Legend legend = barChart2.getLegend();
        legend.setEnabled(true);
        BarChart barChart3 = (BarChart) _$_findCachedViewById(R.id.chartView);
        Legend legend2 = barChart3.getLegend();
        legend2.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
        BarChart barChart4 = (BarChart) _$_findCachedViewById(R.id.chartView);
        barChart4.getViewPortHandler().setMaximumScaleY(120.0f);
    }

    private final void setupYAxis() {
        BarChart barChart = (BarChart) _$_findCachedViewById(R.id.chartView);
        YAxis axisLeft = barChart.getAxisLeft();
        axisLeft.setDrawZeroLine(false);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawLabels(true);
        axisLeft.setAxisMinimum(-24.0f);
        axisLeft.setAxisMaximum(0.0f);
        axisLeft.setLabelCount(13, true);
        axisLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
        axisLeft.setValueFormatter(createYAxisFormatter());
        BarChart barChart2 = (BarChart) _$_findCachedViewById(R.id.chartView);
        YAxis axisRight = barChart2.getAxisRight();
        axisRight.setEnabled(false);
    }

    private final void setupXAxis() {
        BarChart barChart = (BarChart) _$_findCachedViewById(R.id.chartView);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(createXAxisFormatter());
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
        xAxis.setTextSize(9.0f);
    }

    private final void setupLegend(List<BabyRecord> list) {
        ArrayList<LegendEntry> arrayListBuildTypeLegend;
        switch (this.chartData.getType()) {
            case SLEEPING:
                arrayListBuildTypeLegend = buildSubtypeLegend(list, new RecordSubtype[]{RecordSubtype.NONE});
                break;
            case FEEDING:
                arrayListBuildTypeLegend = buildSubtypeLegend(list, new RecordSubtype[]{RecordSubtype.LEFT_BREAST, RecordSubtype.RIGHT_BREAST, RecordSubtype.BOTTLE, RecordSubtype.MEAL});
                break;
            case DIAPERING:
                arrayListBuildTypeLegend = buildSubtypeLegend(list, new RecordSubtype[]{RecordSubtype.PEE, RecordSubtype.POO, RecordSubtype.PEEPOO});
                break;
            case LEISURE:
                arrayListBuildTypeLegend = buildSubtypeLegend(list, new RecordSubtype[]{RecordSubtype.LEISURE_TUMMY, RecordSubtype.LEISURE_WALK, RecordSubtype.LEISURE_PLAY, RecordSubtype.LEISURE_BATH});
                break;
            case PUMP:
                arrayListBuildTypeLegend = buildSubtypeLegend(list, new RecordSubtype[]{RecordSubtype.PUMP_LEFT, RecordSubtype.PUMP_RIGHT, RecordSubtype.PUMP_BOTH});
                break;
            case NONE:
                arrayListBuildTypeLegend = buildTypeLegend(list, new RecordType[]{RecordType.FEEDING, RecordType.SLEEPING, RecordType.LEISURE, RecordType.DIAPERING});
                break;
            default:
                throw new IllegalStateException();
        }
        BarChart barChart = (BarChart) _$_findCachedViewById(R.id.chartView);
        barChart.getLegend().setCustom(arrayListBuildTypeLegend);
    }

    // Only subtypes that occur in the records get a legend entry.
    private final ArrayList<LegendEntry> buildSubtypeLegend(List<BabyRecord> list, RecordSubtype[] recordSubtypeArr) {
        ArrayList<LegendEntry> arrayList = new ArrayList<>();
        for (RecordSubtype recordSubtype : recordSubtypeArr) {
            boolean found = false;
            for (BabyRecord babyRecord : list) {
                if (babyRecord.getSubtype() == recordSubtype) {
                    found = true;
                    break;
                }
            }
            if (found) {
                arrayList.add(createSubtypeLegendEntry(recordSubtype));
            }
        }
        return arrayList;
    }

    private final LegendEntry createSubtypeLegendEntry(RecordSubtype recordSubtype) {
        Resources resources = getResources();
        ChartHelper chartHelper = ChartHelper.INSTANCE;
        String string = resources.getString(chartHelper.getActivityLabelRes(this.chartData.getType(), recordSubtype));
        Context context = getContext();
        ChartHelper chartHelper2 = ChartHelper.INSTANCE;
        return createLegendEntry(string, ContextCompat.getColor(context, chartHelper2.getPrimaryColor(this.chartData.getType(), recordSubtype)));
    }

    // Only record types that occur in the records get a legend entry.
    private final ArrayList<LegendEntry> buildTypeLegend(List<BabyRecord> list, RecordType[] recordTypeArr) {
        ArrayList<LegendEntry> arrayList = new ArrayList<>();
        for (RecordType recordType : recordTypeArr) {
            boolean found = false;
            for (BabyRecord babyRecord : list) {
                if (babyRecord.getType() == recordType) {
                    found = true;
                    break;
                }
            }
            if (found) {
                arrayList.add(createTypeLegendEntry(recordType));
            }
        }
        return arrayList;
    }

    private final LegendEntry createTypeLegendEntry(RecordType recordType) {
        String string = getResources().getString(ChartHelper.INSTANCE.getActivityLabelRes(recordType, RecordSubtype.NONE));
        return createLegendEntry(string, ContextCompat.getColor(getContext(), ChartHelper.INSTANCE.getPrimaryColor(recordType, RecordSubtype.NONE)));
    }

    private final LegendEntry createLegendEntry(String str, int i) {
        return new LegendEntry(str, Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN, null, i);
    }

    private final IAxisValueFormatter createYAxisFormatter() {
        return (IAxisValueFormatter) new IAxisValueFormatter() {
            @Override
            public final String getFormattedValue(float f, AxisBase axisBase) {
                if (f < -24 || f > 0) {
                    return "";
                }
                float f2 = -f;
                if (f2 == 24.0f) {
                    f2 = 0.0f;
                }
                int i = (int) f2;
                LocalTime localTimeWithMinuteOfHour = new LocalTime().withHourOfDay(i).withMinuteOfHour((int) ((f2 - i) * 60));
                TimeUtils timeUtils = TimeUtils.INSTANCE;
                Context context = ScheduleChart.this.getContext();
                return timeUtils.formatLocalTime(context, localTimeWithMinuteOfHour);
            }
        };
    }

    private final IAxisValueFormatter createXAxisFormatter() {
        return (IAxisValueFormatter) new IAxisValueFormatter() {
            @Override
            public final String getFormattedValue(float f, AxisBase axisBase) {
                LocalDate localDatePlusDays = ScheduleChart.getChartData(ScheduleChart.this).getChartStart().plusDays((int) f);
                return ScheduleChart.getDayFormatter(ScheduleChart.this).print((ReadablePartial) localDatePlusDays);
            }
        };
    }

    public static final /* synthetic */ StatisticsData getChartData(ScheduleChart scheduleChart) {
        return scheduleChart.chartData;
    }

    public static final /* synthetic */ DateTimeFormatter getDayFormatter(ScheduleChart scheduleChart) {
        return scheduleChart.dayFormatter;
    }
}
