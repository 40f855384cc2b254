/*
 * Shows pumping statistics for the whole chart period as a single column of per-day averages under
 * a title with the period length. The constructor inflates the layout, sets the long row labels
 * and keeps the three value views in fields. setData writes the title and then calls bindSummary,
 * which adds up amount and duration over all records and divides them, and the record count, by
 * the number of distinct dates the records cover. View lookups go through findCachedView, which
 * keeps findViewById results in a lazily created map.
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.Seconds;

public final class SimpleStatisticsTableCard extends FrameLayout {
   private final TextView pumpAmountView;
   private final TextView durationView;
   private final TextView countView;
   /**
    * Maps a view id to the view found for it; created on the first lookup.
    */
   private HashMap viewCache;

   // Default-argument constructor: bit 2 of the mask means no attrs were passed
   public SimpleStatisticsTableCard(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? (AttributeSet)null : attrs);
   }

   /**
    * The value views must exist in the inflated layout when they are stored, because the final
    * fields cannot be filled in later.
    */
   public SimpleStatisticsTableCard(Context context, AttributeSet attrs) {
      super(context, attrs);
      Intrinsics.checkParameterIsNotNull(context, "context");
      LayoutInflater.from(context).inflate(R.layout.statistics_table_card, this, true);
      ((TextView)this.findCachedView(R.id.row_1_label)).setText(R.string.statistics_table_pump_amount);
      TextView valueView = (TextView)this.findCachedView(R.id.row_1_value);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row_1_value");
      this.pumpAmountView = valueView;
      ((TextView)this.findCachedView(R.id.row_2_label)).setText(R.string.statistics_table_avg_duration);
      valueView = (TextView)this.findCachedView(R.id.row_2_value);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row_2_value");
      this.durationView = valueView;
      ((TextView)this.findCachedView(R.id.row_3_label)).setText(R.string.statistics_table_avg_times);
      valueView = (TextView)this.findCachedView(R.id.row_3_value);
      Intrinsics.checkExpressionValueIsNotNull(valueView, "row_3_value");
      this.countView = valueView;
   }

   public final void setData(StatisticsData chartData) {
      Intrinsics.checkParameterIsNotNull(chartData, "chartData");
      // The day after chartEnd is used so the count is inclusive: a chart whose start equals its
      // end gives 1, and a seven-day chart gives 7, with today counted as a normal day.
      Days days = Days.daysBetween(chartData.getChartStart(), chartData.getChartEnd().plusDays(1));
      Intrinsics.checkExpressionValueIsNotNull(days, "Days.daysBetween(chartDa…ata.chartEnd.plusDays(1))");
      int periodDays = days.getDays();
      TextView label = (TextView)this.findCachedView(R.id.periodLabelText);
      Intrinsics.checkExpressionValueIsNotNull(label, "periodLabelText");
      Context context = this.getContext();
      Intrinsics.checkExpressionValueIsNotNull(context, "context");
      Resources resources = context.getResources();
      Object[] formatArgs = new Object[1];
      formatArgs[0] = periodDays;
      // periodDays both picks the plural form and fills the single format argument of the title.
      String title = resources.getQuantityString(R.plurals.statistics_table_title, periodDays, formatArgs);
      label.setText(title);
      this.bindSummary(chartData);
   }

   /**
    * Divides by the dates the records actually cover, not by periodDays, so days without pumping
    * do not lower the averages. Example: four sessions totaling 7200 s and 400 units over two
    * dates show 200 units, 1 hour and 2.
    */
   private final void bindSummary(StatisticsData chartData) {
      List records = chartData.getRecords();
      Set dates = new HashSet();
      Seconds totalTime = Seconds.ZERO;
      double totalAmount = 0.0D;
      Iterator recordIterator = records.iterator();
      while(recordIterator.hasNext()) {
         BabyRecord it = (BabyRecord)recordIterator.next();
         LocalDateTime fromDate = it.getFromDate();
         LocalDateTime toDate = it.getToDate();
         // A record with no end time makes the whole call fail with an exception instead of being
         // skipped.
         if (toDate == null) {
            Intrinsics.throwNpe();
         }
         // Duplicate dates collapse in the set, so several sessions on one day count that day
         // once.
         dates.addAll(ChartHelper.INSTANCE.getDatesInRange(fromDate, toDate));
         Seconds seconds = Seconds.secondsBetween(fromDate, toDate);
         totalTime = totalTime.plus(seconds);
         totalAmount += it.getAmount();
      }

      int dayCount = dates.size();
      // With no records there are no dates, so this branch also keeps the divisions below from
      // dividing by zero.
      if (dayCount == 0) {
         this.pumpAmountView.setText("-");
         this.durationView.setText("-");
         this.countView.setText("-");
      } else {
         // Seconds.dividedBy truncates the remainder, and normalizedStandard then spreads the
         // result into hours and minutes, so 5400 s becomes 1 hour 30 minutes.
         Period period = totalTime.dividedBy(dayCount).toPeriod().normalizedStandard();
         TextView amountView = this.pumpAmountView;
         Context context = this.getContext();
         Intrinsics.checkExpressionValueIsNotNull(context, "context");
         // Unlike the two-column card, a zero total is still formatted here instead of being
         // replaced by "-".
         String amountText = UnitConverter.INSTANCE.formatVolume(context, totalAmount / (double)dayCount, true);
         amountView.setText(amountText);
         TextView targetView = this.durationView;
         CharSequence text = TimeUtils.INSTANCE.formatPeriod(this.getContext(), period, true);
         targetView.setText(text);
         targetView = this.countView;
         // Reads the same record list that was summed above, so the count matches the totals.
         double pumpCount = (double)chartData.getRecords().size();
         text = ChartHelper.INSTANCE.formatDecimal(pumpCount / (double)dayCount);
         targetView.setText(text);
      }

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
}
