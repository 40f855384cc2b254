/*
 * Plots per-day diaper counts in an inflated CombinedChart: wet changes as bars and dirty changes
 * as a smoothed line, one x index per calendar day. The constructor inflates the layout and styles
 * the chart once. setData then fixes the date range, day count and label formatter, walks the
 * range day by day to build entries, and hands the combined data to the chart. The x-axis
 * formatter reads chartStart and dateFormatter when it draws, so its labels follow whatever
 * setData last stored. Views are fetched through a small id-keyed cache.
 */
package com.tormero.babytracker.ui.statistics.diapering;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.ui.statistics.common.StatisticsData;
import com.tormero.babytracker.ui.statistics.common.ChartDescription;
import com.tormero.babytracker.ui.statistics.common.ChartHelper;
import com.tormero.babytracker.ui.statistics.common.CountValueFormatter;
import com.tormero.babytracker.ui.statistics.common.RecordSummary;
import com.tormero.babytracker.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * 尿布统计图表
 */
public final class DiaperingCountChart extends FrameLayout {

    /**
     * Default weekday-name pattern; setData replaces it with a formatter chosen from the range
     * length.
     */
    private DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("EEE");  //日期格式
    private LocalDate chartStart, chartEnd;
    /**
     * Used by getTextSize; keeps the default of 7 until setData computes the real span.
     */
    private int dayCount = 7;

    public DiaperingCountChart(Context context) {
        this(context, null);
    }

    public DiaperingCountChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this layout makes chartView a child, so setupChart, which looks the chart
        // up by id, must run after this.
        LayoutInflater.from(context).inflate(R.layout.diapering_count_chart, this, true);
        setupChart();
    }

    public final void setData(StatisticsData chartData) {
        chartStart = chartData.getChartStart();
        chartEnd = ChartHelper.INSTANCE.getChartEnd(chartData);
        // Inclusive day count: a Monday-to-Sunday range gives daysBetween 6, plus 1, so 7.
        dayCount = TimeUtils.INSTANCE.daysBetween(chartData.getChartStart(), chartData.getChartEnd()) + 1;
        // Set before building data so x labels and text size match the span.
        dateFormatter = TimeUtils.INSTANCE.getDayFormatter(dayCount);
        CombinedData data = buildChartData(chartData.getRecords());
        ((CombinedChart) findCachedViewById(R.id.chartView)).setData(data);
        ((CombinedChart) findCachedViewById(R.id.chartView)).invalidate();
    }

    private CombinedData buildChartData(List<BabyRecord> records) {
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<Entry> lineEntries = new ArrayList<>();
        int index = 0;

        // Walks midnight to midnight, including chartEnd's day; each pass covers the window [day,
        // day + 1).
        LocalDateTime dateIterator = chartStart.toLocalDateTime(LocalTime.MIDNIGHT);
        while (true) {
            if (dateIterator.isAfter(chartEnd.toLocalDateTime(LocalTime.MIDNIGHT))) {
                break;
            }

            // A fresh summary over the full record list, narrowed to this one-day window.
            RecordSummary daySummary = new RecordSummary(records).from(dateIterator)
                    .until(dateIterator.plusDays(1));
            float pee = daySummary.withSubtype(RecordSubtype.PEE).getCount();
            float poo = daySummary.withSubtype(RecordSubtype.POO).getCount();
            float both = daySummary.withSubtype(RecordSubtype.PEEPOO).getCount();

            // Combined changes count in both series: 3 PEE, 1 POO and 2 PEEPOO give a bar of 5 and
            // a line point of 3.
            barEntries.add(new BarEntry(index, pee + both));
            lineEntries.add(new Entry(index, poo + both));

            // The index equals days since chartStart, which the x-axis formatter relies on to turn
            // an index back into a date.
            index += 1;
            dateIterator = dateIterator.plusDays(1);
        }

        return combineDatasets(barEntries, lineEntries);
    }

    private CombinedData combineDatasets(ArrayList<BarEntry> barEntries, ArrayList<Entry> lineEntries) {
        LineDataSet pooData = new LineDataSet(lineEntries, getContext().getString(R.string.diapering_poo));
        pooData.setCircleColor(getResources().getColor(R.color.chart_poo));
        pooData.setCircleColorHole(getResources().getColor(R.color.chart_poo));
        // Colors are given as resource ids and resolved through the context.
        pooData.setColors(new int[]{R.color.chart_poo}, getContext());
        pooData.setCircleRadius(3f);
        pooData.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        pooData.setCubicIntensity(0.2f);
        pooData.setValueFormatter(new CountValueFormatter());
        // One text color per entry, in entry order, so zero counts get an invisible label.
        pooData.setValueTextColors(lineValueColors(lineEntries));
        pooData.setDrawHighlightIndicators(false);
        pooData.setValueTextSize(getTextSize());
        pooData.setLineWidth(2f);
        LineData lineData = new LineData(pooData);


        BarDataSet peeData = new BarDataSet(barEntries, getContext().getString(R.string.diapering_pee));
        peeData.setColors(new int[]{R.color.chart_pee}, getContext());
        peeData.setValueFormatter(new CountValueFormatter());
        peeData.setValueTextColors(barValueColors(barEntries));
        peeData.setValueTextSize(getTextSize());
        peeData.setHighlightEnabled(false);
        BarData barData = new BarData(peeData);

        // Width 0.8 in x units leaves a 0.2 gap between neighbouring days.
        barData.setBarWidth(0.8f);

        CombinedData data = new CombinedData();
        // A dataset is attached only if it has entries; if chartStart is after chartEnd the loop
        // adds none and neither set is attached.
        if (barData.getEntryCount() > 0) {
            data.setData(barData);
        }
        if (lineData.getEntryCount() > 0) {
            data.setData(lineData);
        }

        // Axis limits come from the bar x range, which matches the line range because both use the
        // same indices.
        setXAxisOffset(barData);

        return data;
    }

    private float getTextSize() {
        // 30 or more days shrinks value labels from 12 to 6 so they fit.
        return dayCount >= 30 ? 6 : 12;
    }

    private void setXAxisOffset(BarData data) {
        XAxis xAxis = ((CombinedChart) findCachedViewById(R.id.chartView)).getXAxis();
        // 最小看的点为第一个x值减0.25f的偏移量。
        xAxis.setAxisMinimum(data.getXMin() - 0.25f);
        // 最大看的点为最后一个x的值（标识最大几组）加0.25f的偏移量。
        xAxis.setAxisMaximum(data.getXMax() + 0.25f);
    }

    private List<Integer> lineValueColors(ArrayList<Entry> lineEntries) {
        ArrayList<Integer> colors = new ArrayList<>();
        for (Entry e : lineEntries) {
            //zero values get a transparent label
            if (e.getY() < .001f) {
                // Color 0 is fully transparent ARGB; counts are whole numbers, so the .001
                // threshold catches only zero.
                colors.add(0);
            } else {
                colors.add(ContextCompat.getColor(getContext(), R.color.primary_text));
            }
        }
        return colors;
    }

    /**
     * Same rule as lineValueColors, applied to the bars.
     */
    private List<Integer> barValueColors(ArrayList<BarEntry> barEntries) {
        ArrayList<Integer> colors = new ArrayList<>();
        for (BarEntry e : barEntries) {
            //zero values get a transparent label
            if (e.getY() < .001f) {
                colors.add(0);
            } else {
                colors.add(ContextCompat.getColor(getContext(), R.color.primary_text));
            }
        }
        return colors;
    }

    private void setupChart() {
        // Runs from the constructor, before any data exists; the formatter it installs reads the
        // fields only when labels are drawn.
        styleXAxis();
        styleYAxes();

        ((CombinedChart) findCachedViewById(R.id.chartView)).setScaleEnabled(false);

        ((CombinedChart) findCachedViewById(R.id.chartView)).setDescription(new ChartDescription(""));
        ((CombinedChart) findCachedViewById(R.id.chartView)).setNoDataText(getContext().getString(R.string.records_no_data));

        ((CombinedChart) findCachedViewById(R.id.chartView)).getLegend()
                .setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
    }

    private void styleYAxes() {
        YAxis yAxis = ((CombinedChart) findCachedViewById(R.id.chartView)).getAxisLeft();
        // Bars start from zero; left-axis labels, line and grid are hidden, since counts are
        // printed on the entries.
        yAxis.setAxisMinimum(0);
        yAxis.setDrawZeroLine(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawLabels(false);

        yAxis = ((CombinedChart) findCachedViewById(R.id.chartView)).getAxisRight();
        yAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));

        // The right axis is hidden entirely, so its text color does not show.
        yAxis.setEnabled(false);
    }

    private void styleXAxis() {
        XAxis xAxis = ((CombinedChart) findCachedViewById(R.id.chartView)).getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(createXAxisFormatter());
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
        xAxis.setTextSize(8f);
    }

    private IAxisValueFormatter createXAxisFormatter() {
        return new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The value is cut to an int: index 2 from a Monday start prints Wednesday, and
                // -0.25 at the axis edge becomes 0, the start day.
                LocalDate date = chartStart.plusDays(((int) value));
                return dateFormatter.print(date);
            }
        };
    }

    private HashMap viewCache;

    /**
     * Fills the cache lazily on first use; ids are boxed as map keys, and a null lookup is stored,
     * so a missing view is searched again on each call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
