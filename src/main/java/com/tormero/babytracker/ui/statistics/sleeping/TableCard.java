/*
 * Shows a sleep statistics table with one value column covering the whole chart period. setData
 * puts the period length in days into a plural label and then calls updateStats. updateStats sums
 * the durations of the records and divides by the distinct dates they cover to get average sleep
 * per day and records per day. Row 3 is hidden, and the two value views are kept in fields from
 * construction on.
 */
package com.tormero.babytracker.ui.statistics.sleeping;

import android.content.Context;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.Seconds;

public final class TableCard extends FrameLayout {
  private final TextView durationValue;
  private final TextView averageValue;

  public TableCard(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.statistics_table_card, this, true);

    findCachedView(R.id.row_3).setVisibility(GONE);

    ((TextView) findCachedView(R.id.row_1_label)).setText(R.string.statistics_table_sleeping_duration);
    durationValue = (TextView) findCachedView(R.id.row_1_value);

    ((TextView) findCachedView(R.id.row_2_label)).setText(R.string.statistics_table_avg_times);
    averageValue = (TextView) findCachedView(R.id.row_2_value);
  }


  public final void setData(StatisticsData chartData) {
    // Adding one day to the end makes the count inclusive; a chart from the 1st to the 7th gives
    // 7.
    int periodDays = Days.daysBetween(chartData.getChartStart(), chartData.getChartEnd().plusDays(1)).getDays(); // end is exclusive

    TextView periodLabel = (TextView) findCachedView(R.id.periodLabelText);
    Context context = getContext();
    String labelText = context.getResources().getQuantityString(R.plurals.statistics_table_title, periodDays, periodDays);
    periodLabel.setText(labelText);

    updateStats(chartData);
  }

  private void updateStats(StatisticsData chartData) {
    List<BabyRecord> records = chartData.getRecords();

    Set<LocalDate> dates = new HashSet<>();
    Seconds total = Seconds.ZERO;
    for (BabyRecord record : records) {
      LocalDateTime from = record.getFromDate();
      LocalDateTime to = record.getToDate();

      // Dates go into a set, so records that share a date count it once toward the divisor.
      dates.addAll(ChartHelper.INSTANCE.getDatesInRange(from, to));

      total = total.plus(Seconds.secondsBetween(from, to));
    }

    int totalDays = dates.size();
    // With no records the set is empty, and both values show "-" instead of dividing by zero.
    if (totalDays == 0) {
      durationValue.setText("-");
      averageValue.setText("-");
    } else {
      // dividedBy truncates; for example, 36000 s over 2 dates gives 18000 s, which
      // normalizedStandard turns into 5 hours, and 3 records over 2 dates show 1.5.
      Seconds secondsPerDay = total.dividedBy(totalDays);
      Period period = secondsPerDay.toPeriod().normalizedStandard();
      durationValue.setText(TimeUtils.INSTANCE.formatPeriod(getContext(), period));
      averageValue.setText(ChartHelper.INSTANCE.formatDecimal((double) chartData.getRecords().size() / (double) totalDays));
    }
  }

  // Finds a view by id and caches it for later lookups
  public View findCachedView(int id) {
    // The map is created on first use; an id that is not found is cached as null and looked up
    // again on the next call.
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

  private HashMap viewCache;
}
