/*
 * Shows a card with a stacked bar chart of daily amounts: bottle feeds split into breast milk and
 * formula, or pumping split into left, right and both breasts. The constructor inflates the layout
 * and sets up the axes. setData stores the date range, records and feed type, then calls
 * updateChart. updateChart builds one bar per day through buildChartData, dailyAmounts and
 * getAmounts. The popup filter menu writes filterIndex and rebuilds the chart, zeroing every stack
 * except the chosen one. The switches on feedType must all keep the same stack order so that
 * colors, labels, filters and amounts line up.
 */
package com.tormero.babytracker.ui.statistics.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.MilkType;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.ui.statistics.feeding.FeedingMarkerView;
import com.tormero.babytracker.util.TimeUtils;
import com.tormero.babytracker.util.UnitConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Inflates its layout into itself, so every child view used below belongs to this frame and is
 * looked up through getViewCached.
 */
public final class AmountBarChartView extends FrameLayout {
   /**
    * Date of bar x = 0; the X axis formatter and the marker turn a bar index n back into
    * chartStart plus n days.
    */
   private LocalDate chartStart;
   private LocalDate chartEnd;
   /**
    * The full record list; dailyAmounts narrows it to one day at a time, and setData sums it to
    * decide whether the card is shown.
    */
   private List<BabyRecord> records;
   /**
    * Stays null until setData runs, and showFilterMenu does nothing while it is null.
    */
   private List<String> filters;
   /**
    * Created lazily on first lookup and keyed by view id.
    */
   private HashMap viewCache;
   /**
    * Replaced in setData with a formatter chosen from the number of days shown.
    */
   private DateTimeFormatter weekdayFormatter = DateTimeFormat.forPattern("EEE");
   private FeedType feedType = FeedType.BOTTLE;
   // -1 means no filter; otherwise the index of the only stack that is shown
   private int filterIndex = -1;
   /**
    * Inclusive day count of the range; value labels above bars are drawn only when it is 14 or
    * less.
    */
   private int dayCount = 7;

   public AmountBarChartView(Context context, AttributeSet attrs) {
      super(context, attrs);
      LayoutInflater.from(context).inflate(R.layout.amount_bar_chart, this, true);
      ((ImageView) this.getViewCached(R.id.filterButton)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            AmountBarChartView.this.showFilterMenu();
         }
      });
      // Only styles the axes, the legend and the empty-data text; bars appear once setData
      // supplies records.
      this.setupChart();
   }

   public final void setData(StatisticsData chartData) {
      // A feeding record type selects the bottle layout; any other type selects the pump layout.
      this.feedType = chartData.getType() == RecordType.FEEDING ? FeedType.BOTTLE : FeedType.PUMP;
      // Must run after feedType is set, because getFilters switches on it to pick the menu
      // entries.
      this.filters = this.getFilters();
      this.chartStart = chartData.getChartStart();
      // The bar loop stops at this end date from ChartHelper, while dayCount below is computed
      // from the raw end date of chartData.
      this.chartEnd = ChartHelper.INSTANCE.getChartEnd(chartData);
      this.records = chartData.getRecords();
      // A range from one Monday to the next Sunday gives daysBetween 6, so dayCount is 7.
      this.dayCount = TimeUtils.INSTANCE.daysBetween(chartData.getChartStart(), chartData.getChartEnd()) + 1;
      this.weekdayFormatter = TimeUtils.INSTANCE.getDayFormatter(this.dayCount);
      TextView titleView = (TextView) this.getViewCached(R.id.titleView);
      titleView.setText(this.getTitle());
      BarChart chart = (BarChart) this.getViewCached(R.id.chartView);
      Context context = this.getContext();
      // The renderer and the marker are built again on each call, because the marker captures
      // chartStart and the color set of the current feed type.
      chart.setRenderer(new AmountChartRenderer(context, chart, chart.getAnimator(), chart.getViewPortHandler()));
      chart.setMarker(new FeedingMarkerView(context, this.chartStart, this.getColors(), this::formatUnits));
      chart.setOnChartValueSelectedListener(new ChartSelectionHandler(chart));
      chart.setHighlightPerDragEnabled(false);
      // Highlighting the full bar selects the whole stacked column rather than one segment.
      chart.setHighlightFullBarEnabled(true);
      CardView cardView = (CardView) this.getViewCached(R.id.cardView);

      // Each amount is cut to an int before it is added, so two records of 0.4 add up to 0 and the
      // card is hidden.
      int sum = 0;
      for (BabyRecord record : this.records) {
         sum += (int) record.getAmount();
      }

      cardView.setVisibility(sum <= 0 ? View.GONE : View.VISIBLE);
      this.updateChart();
   }

   /**
    * Walks from chartStart to chartEnd inclusive and adds one stacked BarEntry per day, with x
    * equal to the day index. If chartStart is after chartEnd it returns data with no entries.
    */
   private final BarData buildChartData() {
      ArrayList<BarEntry> entries = new ArrayList<>();
      LocalDate dateIterator = this.chartStart;
      int dayIdx = 0;

      while (true) {
         if (dateIterator.isAfter(this.chartEnd)) {
            return this.createBarData(entries);
         }

         float[] amounts = this.dailyAmounts(dateIterator);
         // Filtering keeps the array length and zeroes the other stacks, so colors and labels stay
         // aligned. For example, {120, 60} with filterIndex 1 becomes {0, 60}.
         if (this.filterIndex >= 0) {
            Collection<Float> filtered = new ArrayList<>(amounts.length);

            for (int index = 0; index < amounts.length; ++index) {
               float amount = amounts[index];
               if (this.filterIndex != index) {
                  amount = 0.0F;
               }

               filtered.add(amount);
            }

            amounts = CollectionsKt.toFloatArray(filtered);
         }

         entries.add(new BarEntry(dayIdx, amounts));
         ++dayIdx;
         dateIterator = dateIterator.plusDays(1);
      }
   }

   /**
    * Builds a summary over all records, keeps the part from this midnight until the next midnight,
    * and hands it to getAmounts for the per-stack totals.
    */
   private final float[] dailyAmounts(LocalDate date) {
      RecordSummary recordSummary = new RecordSummary(this.records);
      LocalDateTime dayStart = date.toLocalDateTime(LocalTime.MIDNIGHT);
      RecordSummary fromDayStart = recordSummary.from(dayStart);
      LocalDateTime nextDayStart = date.plusDays(1).toLocalDateTime(LocalTime.MIDNIGHT);
      return this.getAmounts(fromDayStart.until(nextDayStart));
   }

   private final BarData createBarData(ArrayList<BarEntry> entries) {
      BarDataSet dataSet = new BarDataSet(entries, "");
      dataSet.setStackLabels(this.getStackLabels());
      // This overload treats the ints as color resource ids and resolves them through the context.
      dataSet.setColors(this.getColors(), this.getContext());
      dataSet.setValueFormatter(this.createValueFormatter());
      dataSet.setValueTextSize(9.0F);
      // Value labels would crowd together on longer ranges, so they are turned off above 14 days.
      dataSet.setDrawValues(this.dayCount <= 14);
      dataSet.setValueTextColors(CollectionsKt.listOf(Integer.valueOf(ContextCompat.getColor(this.getContext(), R.color.primary_text))));
      BarData barData = new BarData(dataSet);
      // Bars take 0.8 of each x unit, which leaves a gap between days.
      barData.setBarWidth(0.8F);
      return barData;
   }

   private final void setupChart() {
      this.setupXAxis();
      this.setupYAxis();
      ((BarChart) this.getViewCached(R.id.chartView)).setScaleEnabled(false);
      BarChart chart = (BarChart) this.getViewCached(R.id.chartView);
      chart.setDescription(new ChartDescription(""));
      ((BarChart) this.getViewCached(R.id.chartView)).setNoDataText(this.getContext().getString(R.string.records_no_data));
      BarChart legendChart = (BarChart) this.getViewCached(R.id.chartView);
      Legend legend = legendChart.getLegend();
      legend.setTextColor(ContextCompat.getColor(this.getContext(), R.color.primary_text));
   }

   private final void setupYAxis() {
      BarChart chart = (BarChart) this.getViewCached(R.id.chartView);
      YAxis yAxis = chart.getAxisLeft();
      yAxis.setDrawZeroLine(false);
      yAxis.setDrawAxisLine(true);
      yAxis.setDrawGridLines(true);
      // Arguments are dash length, gap length and phase.
      yAxis.enableGridDashedLine(0.3F, 1.0F, 2.0F);
      yAxis.setGridColor(ContextCompat.getColor(this.getContext(), R.color.tools_round_button));
      yAxis.setDrawLabels(true);
      // Pinning the minimum to zero makes every bar start from the baseline.
      yAxis.setAxisMinimum(0.0F);
      yAxis.setValueFormatter(this.createYAxisFormatter());
      yAxis.setTextColor(ContextCompat.getColor(this.getContext(), R.color.primary_text));
      chart = (BarChart) this.getViewCached(R.id.chartView);
      yAxis = chart.getAxisRight();
      // Only the left axis carries labels.
      yAxis.setEnabled(false);
   }

   private final void setupXAxis() {
      BarChart chart = (BarChart) this.getViewCached(R.id.chartView);
      XAxis xAxis = chart.getXAxis();
      xAxis.setDrawAxisLine(true);
      xAxis.setDrawGridLines(false);
      xAxis.setValueFormatter(this.createXAxisFormatter());
      xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
      xAxis.setTextColor(ContextCompat.getColor(this.getContext(), R.color.primary_text));
      xAxis.setTextSize(9.0F);
   }

   private final void showFilterMenu() {
      Context context = this.getContext();
      // Both checks have to pass; before setData the filters are null and no menu opens.
      if (context != null && this.filters != null) {
         PopupMenu popupMenu = new PopupMenu(context, (ImageView) this.getViewCached(R.id.filterButton));
         int index = 0;

         for (String filter : this.filters) {
            int next = index + 1;
            // Guards against the index wrapping past Integer.MAX_VALUE.
            if (index < 0) {
               CollectionsKt.throwIndexOverflow();
            }

            // item ids are shifted by one, so the "no filter" entry gets id -1
            popupMenu.getMenu().add(0, index - 1, index, filter);
            index = next;
         }

         popupMenu.setOnMenuItemClickListener(this.createFilterListener());
         popupMenu.show();
      }
   }

   /**
    * The item id is used directly as filterIndex. In the bottle menu, "formula" is entry 2, so its
    * id is 1, which is stack 1 in getAmounts.
    */
   private final PopupMenu.OnMenuItemClickListener createFilterListener() {
      return new PopupMenu.OnMenuItemClickListener() {
         @Override
         public final boolean onMenuItemClick(MenuItem item) {
            AmountBarChartView.this.filterIndex = item.getItemId();
            // Rebuilds the whole data set so the filter applies to every day.
            AmountBarChartView.this.updateChart();
            return true;
         }
      };
   }

   private final void updateChart() {
      BarChart chart = (BarChart) this.getViewCached(R.id.chartView);
      chart.setData(this.buildChartData());
      ((BarChart) this.getViewCached(R.id.chartView)).invalidate();
   }

   private final IValueFormatter createValueFormatter() {
      return new IValueFormatter() {
         @Override
         public final String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return AmountBarChartView.this.formatUnits(value);
         }
      };
   }

   /**
    * Shared by the bar value labels and the marker, so both show volumes in the same units.
    */
   private final String formatUnits(float value) {
      Context context = this.getContext();
      return UnitConverter.INSTANCE.formatVolume(context, value, true);
   }

   private final IAxisValueFormatter createYAxisFormatter() {
      return new IAxisValueFormatter() {
         @Override
         public final String getFormattedValue(float value, AxisBase axis) {
            Context context = AmountBarChartView.this.getContext();
            return UnitConverter.INSTANCE.formatVolume(context, value, true);
         }
      };
   }

   private final IAxisValueFormatter createXAxisFormatter() {
      return new IAxisValueFormatter() {
         @Override
         public final String getFormattedValue(float xValue, AxisBase axis) {
            // The float x value is cut to whole days. With chartStart on a Monday, x = 3 prints
            // the Thursday date in the current day pattern.
            return AmountBarChartView.this.weekdayFormatter.print(AmountBarChartView.this.chartStart.plusDays((int) xValue));
         }
      };
   }

   private final String getTitle() {
      String title;
      switch (this.feedType) {
         case BOTTLE:
            title = this.getContext().getString(R.string.statistics_amount_chart_feeding);
            break;
         case PUMP:
            title = this.getContext().getString(R.string.statistics_amount_chart_pump);
            break;
         default:
            throw new NoWhenBranchMatchedException();
      }

      return title;
   }

   /**
    * Color resource ids in stack order; the order must match getStackLabels and getAmounts.
    */
   private final int[] getColors() {
      int[] colors;
      switch (this.feedType) {
         case BOTTLE:
            colors = new int[]{R.color.chart_feeding_bottle_milk, R.color.chart_feeding_bottle_formula};
            break;
         case PUMP:
            colors = new int[]{R.color.chart_pump_left, R.color.chart_pump_right, R.color.chart_pump_both};
            break;
         default:
            throw new NoWhenBranchMatchedException();
      }

      return colors;
   }

   /**
    * The legend labels follow the same stack order as the colors and the amounts.
    */
   private final String[] getStackLabels() {
      String[] labels;
      switch (this.feedType) {
         case BOTTLE:
            labels = new String[2];
            labels[0] = this.getContext().getString(R.string.feeding_bottle_breast);
            labels[1] = this.getContext().getString(R.string.feeding_bottle_formula);
            break;
         case PUMP:
            labels = new String[3];
            labels[0] = this.getContext().getString(R.string.pump_left_breast);
            labels[1] = this.getContext().getString(R.string.pump_right_breast);
            labels[2] = this.getContext().getString(R.string.pump_both_breasts);
            break;
         default:
            throw new NoWhenBranchMatchedException();
      }

      return labels;
   }

   /**
    * Entry 0 is "no filter" and the rest follow the stack order, which is why showFilterMenu
    * shifts item ids by one.
    */
   private final List<String> getFilters() {
      List filterList;
      switch (this.feedType) {
         case BOTTLE:
            filterList = CollectionsKt.listOf(new String[]{this.getContext().getString(R.string.statistics_no_filter), this.getContext().getString(R.string.feeding_bottle_breast), this.getContext().getString(R.string.feeding_bottle_formula)});
            break;
         case PUMP:
            filterList = CollectionsKt.listOf(new String[]{this.getContext().getString(R.string.statistics_no_filter), this.getContext().getString(R.string.pump_left_breast), this.getContext().getString(R.string.pump_right_breast), this.getContext().getString(R.string.pump_both_breasts)});
            break;
         default:
            throw new NoWhenBranchMatchedException();
      }

      return filterList;
   }

   /**
    * Returns the totals in stack order. Bottle mode keeps only bottle records and splits them into
    * breast milk (index 0) and formula (index 1). Pump mode splits by left, right and both.
    */
   private final float[] getAmounts(RecordSummary summary) {
      float[] amounts;
      switch (this.feedType) {
         case BOTTLE:
            RecordSummary bottleSummary = summary.withSubtype(RecordSubtype.BOTTLE);
            float formula = (float) bottleSummary.withMilkType(MilkType.FORMULA).getTotalAmount();
            amounts = new float[]{(float) bottleSummary.withMilkType(MilkType.BREAST_MILK).getTotalAmount(), formula};
            break;
         case PUMP:
            amounts = new float[]{(float) summary.withSubtype(RecordSubtype.PUMP_LEFT).getTotalAmount(), (float) summary.withSubtype(RecordSubtype.PUMP_RIGHT).getTotalAmount(), (float) summary.withSubtype(RecordSubtype.PUMP_BOTH).getTotalAmount()};
            break;
         default:
            throw new NoWhenBranchMatchedException();
      }

      return amounts;
   }

   // looks a child view up once and caches it by id
   public View getViewCached(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View) this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * Selects the title, colors, stack labels, filters and amount split used by the chart.
    */
   public enum FeedType {
      BOTTLE,
      PUMP
   }
}
