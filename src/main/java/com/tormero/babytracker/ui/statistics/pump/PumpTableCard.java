/*
 * Shows pumping statistics as a small table with one column for today and one for the per-day
 * average of the other days in the chart period. setData first lets bindPeriodLabel set the title
 * and choose which column is visible. It then splits the records by whether they start on the
 * current date and reduces each group with summarize into per-day amount, duration and count.
 * Finally it writes the six value cells through formatters that show "-" for empty values. Every
 * view lookup goes through findCachedView, which keeps findViewById results in a lazily created
 * map.
 */
package com.tormero.babytracker.ui.statistics.pump;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.ui.statistics.common.StatisticsData;
import com.tormero.babytracker.ui.statistics.common.ChartHelper;
import com.tormero.babytracker.util.TimeUtils;
import com.tormero.babytracker.util.UnitConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Seconds;

public final class PumpTableCard extends FrameLayout {
   /**
    * Maps a view id to the view found for it; created on first lookup by findCachedView.
    */
   private HashMap viewCache;

   // Default-argument constructor: bit 2 of the mask means no attrs were passed
   public PumpTableCard(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? (AttributeSet)null : attrs);
   }

   /**
    * The layout is inflated with attachToRoot true, so its rows become children of this card and
    * findViewById can reach them; only the three row labels are fixed here, and the values wait
    * for setData.
    */
   public PumpTableCard(Context context, AttributeSet attrs) {
      super(context, attrs);
      Intrinsics.checkParameterIsNotNull(context, "context");
      LayoutInflater.from(context).inflate(R.layout.experimental_statistics_table_card, this, true);
      ((TextView)this.findCachedView(R.id.row1Label)).setText(R.string.statistics_table_pump_amount_short);
      ((TextView)this.findCachedView(R.id.row2Label)).setText(R.string.statistics_table_avg_duration_short);
      ((TextView)this.findCachedView(R.id.row3Label)).setText(R.string.statistics_table_avg_times_short);
   }

   /**
    * Can be called repeatedly with new data, because bindPeriodLabel first makes every value cell
    * visible again before hiding the unused column.
    */
   public final void setData(StatisticsData chartData) {
      Intrinsics.checkParameterIsNotNull(chartData, "chartData");
      this.bindPeriodLabel(chartData);
      List<BabyRecord> records = chartData.getRecords();
      // The date is read once, so both filters below split on the same day and each record lands
      // in exactly one group.
      LocalDate today = new LocalDate();
      Iterable<BabyRecord> recordIterable = records;
      Collection destination = new ArrayList();
      Iterator iterator = recordIterable.iterator();

      Object element;
      // A record counts as today's only by its start time, so a session that begins before
      // midnight and ends today goes to the past group.
      while(iterator.hasNext()) {
         element = iterator.next();
         BabyRecord it = (BabyRecord)element;
         if (Intrinsics.areEqual(it.getFromDate().toLocalDate(), today)) {
            destination.add(element);
         }
      }

      List todayRecords = (List)destination;
      recordIterable = records;
      destination = new ArrayList();
      iterator = recordIterable.iterator();

      while(iterator.hasNext()) {
         element = iterator.next();
         BabyRecord it = (BabyRecord)element;
         if (!Intrinsics.areEqual(it.getFromDate().toLocalDate(), today)) {
            destination.add(element);
         }
      }

      List pastRecords = (List)destination;
      // Both groups use the same per-day averaging, so the today column is the today group's
      // totals divided by the number of distinct dates its records cover, usually 1.
      PumpTableCard.Summary todaySummary = this.summarize(todayRecords);
      PumpTableCard.Summary summary = this.summarize(pastRecords);
      // The Avg cells get the past-group summary and the Today cells the today-group summary, row
      // by row: amount, duration, count.
      TextView timeAvg = (TextView)this.findCachedView(R.id.row1ValueAvg);
      Intrinsics.checkExpressionValueIsNotNull(timeAvg, "row1ValueAvg");
      timeAvg.setText(this.formatAmount(summary.getAmount()));
      TextView valueView = (TextView)this.findCachedView(R.id.row1ValueToday);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row1ValueToday");
      valueView.setText(this.formatAmount(todaySummary.getAmount()));
      valueView = (TextView)this.findCachedView(R.id.row2ValueAvg);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row2ValueAvg");
      valueView.setText(this.formatDuration(summary.getSeconds()));
      valueView = (TextView)this.findCachedView(R.id.row2ValueToday);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row2ValueToday");
      valueView.setText(this.formatDuration(todaySummary.getSeconds()));
      valueView = (TextView)this.findCachedView(R.id.row3ValueAvg);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row3ValueAvg");
      valueView.setText(this.formatAverageCount(summary.getCount()));
      valueView = (TextView)this.findCachedView(R.id.row3ValueToday);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row3ValueToday");
      valueView.setText(this.formatAverageCount(todaySummary.getCount()));
   }

   /**
    * Averages per covered date rather than per calendar day in the period, so days with no records
    * do not lower the result. Example: three sessions of 1200 s and 60 units each over two dates
    * give amount 180/2 = 90, seconds 3600/2 = 1800, count 3/2 = 1.5.
    */
   private final PumpTableCard.Summary summarize(List dataList) {
      double amount = 0.0D;
      Set dates = new HashSet();
      Seconds totalTime = Seconds.ZERO;
      Iterator recordIterator = dataList.iterator();
      while(recordIterator.hasNext()) {
         BabyRecord it = (BabyRecord)recordIterator.next();
         LocalDateTime fromDate = it.getFromDate();
         LocalDateTime toDate = it.getToDate();
         // A record with no end time makes the whole call fail with an exception instead of being
         // skipped.
         if (toDate == null) {
            Intrinsics.throwNpe();
         }
         // The set keeps each date once, so several sessions on one day count that day a single
         // time.
         dates.addAll(ChartHelper.INSTANCE.getDatesInRange(fromDate, toDate));
         Seconds seconds = Seconds.secondsBetween(fromDate, toDate);
         totalTime = totalTime.plus(seconds);
         amount += it.getAmount();
      }

      int dayCount = dates.size();
      if (dayCount == 0) {
         // Mask 7 sets bits 1, 2 and 4, so all three fields are zero, which every formatter below
         // turns into "-".
         return new PumpTableCard.Summary(0.0D, 0, 0.0D, 7, (DefaultConstructorMarker)null);
      }

      // Seconds.dividedBy truncates, so 3601 s over 2 days gives 1800, not 1800.5.
      return new PumpTableCard.Summary(amount / (double)dayCount, totalTime.dividedBy(dayCount).getSeconds(), (double)dataList.size() / (double)dayCount);
   }

   /**
    * Zero and negative amounts both show as "-"; only positive values go through the shared volume
    * formatter.
    */
   private final CharSequence formatAmount(double amount) {
      String formatted;
      if (amount > 0) {
         Context context = this.getContext();
         Intrinsics.checkExpressionValueIsNotNull(context, "context");
         formatted = UnitConverter.INSTANCE.formatVolume(context, amount, true);
      } else {
         formatted = "-";
      }

      return formatted;
   }

   private final CharSequence formatDuration(int seconds) {
      // normalizedStandard spreads the seconds into larger fields, so 5400 becomes 1 hour 30
      // minutes before formatting.
      return seconds == 0 ? "-" : TimeUtils.INSTANCE.formatPeriod(this.getContext(), Seconds.seconds(seconds).toPeriod().normalizedStandard(), true);
   }

   private final CharSequence formatAverageCount(double average) {
      // Uses the same "-" placeholder as the other rows when the average is zero.
      return average > (double)0 ? ChartHelper.INSTANCE.formatDecimal(average) : "-";
   }

   private final void bindPeriodLabel(StatisticsData chartData) {
      LocalDate today = new LocalDate();
      LocalDate chartStart = chartData.getChartStart();
      LocalDate chartEndDate = chartData.getChartEnd();
      int periodDays;
      // a new period shows both columns again; the branches below hide the one it lacks
      for (int id : new int[]{R.id.row0ValueAvg, R.id.row1ValueAvg, R.id.row2ValueAvg, R.id.row3ValueAvg,
              R.id.row0ValueToday, R.id.row1ValueToday, R.id.row2ValueToday, R.id.row3ValueToday}) this.findCachedView(id).setVisibility(VISIBLE);
      // Only a chart covering exactly the current day shows the "for today" title and hides the
      // Avg column, since the past group would be empty.
      if (Intrinsics.areEqual(chartStart, chartEndDate) && Intrinsics.areEqual(chartEndDate, today)) {
         TextView label = (TextView)this.findCachedView(R.id.periodLabelText);
         Intrinsics.checkExpressionValueIsNotNull(label, "periodLabelText");
         label.setText(this.getContext().getString(R.string.statistics_table_for_today));
         this.hideAverageValues();
      } else {
         // Adding a day to the end makes the count inclusive: a start equal to the end gives 1,
         // and a seven-day chart gives 7.
         periodDays = Days.daysBetween(chartData.getChartStart(), chartData.getChartEnd().plusDays(1)).getDays();
         // A period that ends in the past has no "today" column; otherwise today is not counted
         if (chartEndDate.compareTo(today) < 0) {
            // With the chart ending before today no record can start today, so the Today column
            // would stay empty and is hidden.
            this.hideTodayValues();
         } else {
            // When the chart reaches today, today is shown in its own column, so the title counts
            // only the other days: a seven-day chart ending today is titled with 6.
            --periodDays;
         }

         TextView label = (TextView)this.findCachedView(R.id.periodLabelText);
         Intrinsics.checkExpressionValueIsNotNull(label, "periodLabelText");
         Resources resources = this.getContext().getResources();
         Object[] formatArgs = new Object[1];
         formatArgs[0] = periodDays;
         // periodDays both picks the plural form and fills the single format argument of the
         // title.
         String title = resources.getQuantityString(R.plurals.statistics_table_title, periodDays, formatArgs);
         label.setText(title);
      }

   }

   /**
    * Hides the four Today cells, including row 0, which setData never writes.
    */
   private final void hideTodayValues() {
      TextView valueView = (TextView)this.findCachedView(R.id.row0ValueToday);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row0ValueToday");
      valueView.setVisibility(View.GONE);
      valueView = (TextView)this.findCachedView(R.id.row1ValueToday);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row1ValueToday");
      valueView.setVisibility(View.GONE);
      valueView = (TextView)this.findCachedView(R.id.row2ValueToday);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row2ValueToday");
      valueView.setVisibility(View.GONE);
      valueView = (TextView)this.findCachedView(R.id.row3ValueToday);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row3ValueToday");
      valueView.setVisibility(View.GONE);
   }

   /**
    * Counterpart of hideTodayValues for the Avg column, used only for a chart covering just today.
    */
   private final void hideAverageValues() {
      TextView valueView = (TextView)this.findCachedView(R.id.row0ValueAvg);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row0ValueAvg");
      valueView.setVisibility(View.GONE);
      valueView = (TextView)this.findCachedView(R.id.row1ValueAvg);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row1ValueAvg");
      valueView.setVisibility(View.GONE);
      valueView = (TextView)this.findCachedView(R.id.row2ValueAvg);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row2ValueAvg");
      valueView.setVisibility(View.GONE);
      valueView = (TextView)this.findCachedView(R.id.row3ValueAvg);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row3ValueAvg");
      valueView.setVisibility(View.GONE);
   }

   /**
    * Looks each id up once and reuses the view afterward; an id that finds nothing stores null, so
    * it is searched again on every call.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * Holds the per-day averages for one group of records; count is a double because it is records
    * per date, such as 1.5.
    */
   private final class Summary {
      private double amount;
      private int seconds;
      private double count;

      public final double getAmount() {
         return this.amount;
      }

      public final int getSeconds() {
         return this.seconds;
      }

      public final double getCount() {
         return this.count;
      }

      public Summary(double amount, int seconds, double count) {
         this.amount = amount;
         this.seconds = seconds;
         this.count = count;
      }

      // Default-argument constructor: each mask bit replaces one argument with zero
      public Summary(double amount, int seconds, double count, int mask, DefaultConstructorMarker marker) {
         this((mask & 1) != 0 ? 0.0D : amount, (mask & 2) != 0 ? 0 : seconds, (mask & 4) == 0 ? count : 0.0D);
      }
   }
}
