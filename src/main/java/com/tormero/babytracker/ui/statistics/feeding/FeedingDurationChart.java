/*
 * Builds a stacked bar chart of feeding time per calendar day, from the chart start through the
 * chart end. Each bar is split into left breast, right breast and bottle totals. The constructor
 * inflates the layout and configures the axes, legend and no-data text once. setData recomputes
 * the date range and label formatter, builds the bar data, and attaches a FeedingMarkerView and a
 * selection handler. The x-axis formatter reads chartStart and dateTimeFormatter, so setData must
 * run before labels are drawn, because chartStart is null until then. Y-axis labels and marker
 * values both go through formatSeconds.
 */
package com.tormero.babytracker.ui.statistics.feeding;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.ui.statistics.common.ChartHelper;
import com.tormero.babytracker.ui.statistics.common.ChartSelectionHandler;
import com.tormero.babytracker.ui.statistics.common.RecordSummary;
import com.tormero.babytracker.ui.statistics.common.StatisticsData;
import com.tormero.babytracker.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Custom view, that includes the chart and displaying the feeding duration.
 */
public final class FeedingDurationChart extends FrameLayout {

  private LocalDate chartStart;
  private LocalDate chartEnd;
  /**
   * Placeholder pattern that prints the abbreviated weekday name; setData replaces it with a
   * formatter chosen from the day count.
   */
  private DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("EEE");
  /**
   * Number of days in the range, counted inclusively; it is only used to pick the day formatter.
   */
  private int days = 7;
  /**
   * Maps view id to View and is created on first use; a lookup that found nothing is stored as
   * null, which reads back as a miss, so it is retried on the next call.
   */
  private HashMap viewCache;

  public FeedingDurationChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context)
        .inflate(R.layout.feeding_duration_chart, this, true);
    // Must run after inflation, because every setup step looks up chartView inside the inflated
    // layout.
    setupChart();
  }

  // Default-argument constructor: bit 2 of the mask means attrs was left out.
  public FeedingDurationChart(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
    this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs);
  }

  /**
   * Replaces the chart contents; the marker is rebuilt on each call so it takes the new chartStart
   * for its date labels.
   */
  public final void setData(StatisticsData chartData) {
    chartStart = chartData.getChartStart();
    chartEnd = ChartHelper.INSTANCE.getChartEnd(chartData);
    // The +1 makes the count include both ends, so a difference of 6 gives 7 days. It uses the raw
    // chart end from chartData, not the chartEnd computed above.
    days = TimeUtils.INSTANCE.daysBetween(chartData.getChartStart(), chartData.getChartEnd()) + 1;
    dateTimeFormatter = TimeUtils.INSTANCE.getDayFormatter(days);
    BarData data = buildBarData(chartData.getRecords());
    BarChart chartView = (BarChart) findCachedView(R.id.chartView);
    chartView.setData(data);
    ((BarChart) findCachedView(R.id.chartView)).invalidate();
    updateCardVisibility(data);
    ((BarChart) findCachedView(R.id.chartView)).setMarker(new FeedingMarkerView(getContext(), chartStart, getBarColors(), this::formatSeconds));
    ((BarChart) findCachedView(R.id.chartView)).setOnChartValueSelectedListener(new ChartSelectionHandler((Chart) findCachedView(R.id.chartView)));
    ((BarChart) findCachedView(R.id.chartView)).setHighlightPerDragEnabled(false);
    ((BarChart) findCachedView(R.id.chartView)).setHighlightFullBarEnabled(true);
  }

  private final void updateCardVisibility(BarData data) {
    CardView cardView = (CardView) findCachedView(R.id.cardView);
    int visibility;
    // For stacked entries the y value is the bar's total, so getYMax is the highest daily total;
    // if every day sums to zero, the whole card is hidden.
    if(data.getYMax() > 0.0F) {
      visibility = View.VISIBLE;
    } else {
      visibility = View.GONE;
    }

    cardView.setVisibility(visibility);
  }

  /**
   * Produces one stacked entry per day at x = 0, 1, 2 and so on, counted from chartStart; the
   * x-axis formatter and the marker turn these indexes back into dates.
   */
  private final BarData buildBarData(List<BabyRecord> records) {
    ArrayList<BarEntry> dataSetEntries = new ArrayList<>();
    ArrayList<String> day_array = new ArrayList<>();
    LocalDate dateIterator = chartStart;
    int index = 0;

    while(true) {
      // The end date is inclusive: for a Monday start and a Wednesday end, the loop emits x = 0,
      // 1, 2 and stops when the iterator reaches Thursday.
      if(dateIterator.isAfter(chartEnd)) {
        break;
      }

      // A new summary is built from the full record list for each day, then bounded by
      // from(dayStart) and until(dayEnd), the midnight that starts the day and the next midnight.
      RecordSummary summary = (new RecordSummary(records));
      LocalDateTime dayStart = dateIterator.toLocalDateTime(LocalTime.MIDNIGHT);
      summary = summary.from(dayStart);
      LocalDateTime dayEnd = dateIterator.plusDays(1).toLocalDateTime(LocalTime.MIDNIGHT);
      summary = summary.until(dayEnd);
      // The stack order is left, right, bottle; it must stay in step with getStackLabels and
      // getBarColors, and with the marker rows built from those colors.
      dataSetEntries.add(new BarEntry((float)index, new float[]{summary.withSubtype(RecordSubtype.LEFT_BREAST).getTotalDuration(), summary.withSubtype(RecordSubtype.RIGHT_BREAST).getTotalDuration(), summary.withSubtype(RecordSubtype.BOTTLE).getTotalDuration()}));
      day_array.add(dateTimeFormatter.print(dateIterator));
      ++index;
      dateIterator = dateIterator.plusDays(1);
    }

    return createBarDataSet(dataSetEntries);
  }

  private final BarData createBarDataSet(ArrayList<BarEntry> dataSetEntries) {
    // The empty set label leaves the legend to the three stack labels.
    BarDataSet barSet = new BarDataSet(dataSetEntries, "");
    barSet.setStackLabels(getStackLabels());
    // The colors are resource ids, so this overload resolves them through the context.
    barSet.setColors(getBarColors(), getContext());
    barSet.setDrawValues(false);
    BarData barData = new BarData(barSet);
    // The width is in x-axis units, and each day occupies one unit, so 0.8 leaves a gap of 0.2
    // between bars.
    barData.setBarWidth(0.8F);
    return barData;
  }

  private final void setupChart() {
    this.setupXAxis();
    this.setupYAxis();
    ((BarChart) this.findCachedView(R.id.chartView)).setScaleEnabled(false);
    BarChart chartView = (BarChart) this.findCachedView(R.id.chartView);
    // An empty description keeps the chart from drawing a description label.
    chartView.setDescription((Description)(new com.tormero.babytracker.ui.statistics.common.ChartDescription("")));
    String noDataText = this.getContext().getString(R.string.records_no_data);
    ((BarChart) this.findCachedView(R.id.chartView)).setNoDataText(noDataText);
    chartView = (BarChart) this.findCachedView(R.id.chartView);
    Legend legend = chartView.getLegend();
    legend.setTextColor(ContextCompat.getColor(this.getContext(), R.color.primary_text));
  }

  private final void setupYAxis() {
    BarChart chartView = (BarChart) this.findCachedView(R.id.chartView);
    YAxis yAxis = chartView.getAxisLeft();
    yAxis.setDrawZeroLine(false);
    yAxis.setDrawAxisLine(true);
    yAxis.setDrawGridLines(true);
    yAxis.enableGridDashedLine(0.3F, 1.0F, 2.0F);
    yAxis.setGridColor(ContextCompat.getColor(this.getContext(), R.color.tools_round_button));
    yAxis.setDrawLabels(true);
    // Pins the axis to start at zero, so stacked durations grow from the baseline.
    yAxis.setAxisMinimum(0.0F);
    yAxis.setValueFormatter(this.createYAxisFormatter());
    yAxis.setTextColor(ContextCompat.getColor(this.getContext(), R.color.primary_text));
    chartView = (BarChart) this.findCachedView(R.id.chartView);
    YAxis rightAxis = chartView.getAxisRight();
    // Only the left axis shows duration labels.
    rightAxis.setEnabled(false);
  }

  private final void setupXAxis() {
    BarChart chartView = (BarChart) this.findCachedView(R.id.chartView);
    XAxis xAxis = chartView.getXAxis();
    xAxis.setDrawAxisLine(true);
    xAxis.setDrawGridLines(false);
    xAxis.setValueFormatter(this.createXAxisFormatter());
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setTextColor(ContextCompat.getColor(this.getContext(), R.color.primary_text));
    xAxis.setTextSize(9.0F);
  }

  private final IAxisValueFormatter createYAxisFormatter() {
    return (new IAxisValueFormatter() {
      @Override
      public final String getFormattedValue(float value, AxisBase axis) {
        // Y values are shown as time spans through the same formatter the marker uses.
        return FeedingDurationChart.this.formatSeconds(value);
      }
    });
  }

  private final IAxisValueFormatter createXAxisFormatter() {
    return (new IAxisValueFormatter() {
      @Override
      public final String getFormattedValue(float date, AxisBase axis) {
        // The axis value is a day index, so 2.0 maps to chartStart plus two days, printed with the
        // formatter chosen in setData.
        LocalDate day = FeedingDurationChart.this.chartStart.plusDays((int)date);
        return FeedingDurationChart.this.dateTimeFormatter.print(day);
      }
    });
  }

  private final String formatSeconds(float value) {
    // The cast drops the fraction: 3725.9 becomes 3725 seconds, which normalizedStandard turns
    // into 1 hour, 2 minutes and 5 seconds before TimeUtils formats it.
    Seconds seconds = Seconds.seconds((int)value);
    Period period = (seconds.toPeriod()).normalizedStandard();
    Context context = this.getContext();
    return TimeUtils.INSTANCE.formatPeriod(context, period);
  }

  /**
   * Memoizes findViewById per id, so repeated lookups of chartView during setup and setData reuse
   * one reference.
   */
  public View findCachedView(int id) {
    if(this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(Integer.valueOf(id));
    if(view == null) {
      view = this.findViewById(id);
      this.viewCache.put(Integer.valueOf(id), view);
    }

    return view;
  }

  private final String[] getStackLabels() {
    return new String[]{this.getContext().getString(R.string.feeding_left_breast), this.getContext().getString(R.string.feeding_right_breast), this.getContext().getString(R.string.feeding_bottle)};
  }

  private final int[] getBarColors() {
    // Color resource ids in stack order; the marker receives this same array and tints one row per
    // entry.
    return new int[]{R.color.chart_feeding_left, R.color.chart_feeding_right, R.color.chart_feeding_bottle_light};
  }
}
