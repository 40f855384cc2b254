/*
 * Shows a sleep statistics table with two value columns: one for today and one for the average
 * over the other days of the chart period. setData first resets which columns are visible and sets
 * the period label, then splits the records by whether they start today. It reduces each group to
 * seconds per day and records per day and writes both into rows 1 and 2. Row 3 is hidden at
 * construction, and all views are looked up through findCachedView.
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
import java.util.stream.Collectors;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.Seconds;

public final class ExperimentalTableCard extends FrameLayout {
  public ExperimentalTableCard(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.experimental_statistics_table_card, this, true);

    ((TextView) findCachedView(R.id.row1Label)).setText(R.string.statistics_table_sleeping_duration_short);
    ((TextView) findCachedView(R.id.row2Label)).setText(R.string.statistics_table_avg_times_short);
    findCachedView(R.id.row3).setVisibility(GONE);
  }

  public final void setData(StatisticsData chartData) {
    updatePeriodLabel(chartData);

    List<BabyRecord> records = chartData.getRecords();

    LocalDate today = new LocalDate();

    // A record is placed by its start date only, so one that starts today counts as today even if
    // it ends on another day; pastRecords takes the complement, so each record lands in exactly
    // one group.
    List<BabyRecord> todayRecords = records.stream()
      .filter(r -> r.getFromDate().toLocalDate().equals(today))
      .collect(Collectors.toList());

    List<BabyRecord> pastRecords = records.stream()
      .filter(r -> !r.getFromDate().toLocalDate().equals(today))
      .collect(Collectors.toList());

    Summary todaySummary = summarize(todayRecords);
    Summary pastSummary = summarize(pastRecords);

    ((TextView) findCachedView(R.id.row1ValueAvg)).setText(formatDuration(pastSummary));
    ((TextView) findCachedView(R.id.row1ValueToday)).setText(formatDuration(todaySummary));
    ((TextView) findCachedView(R.id.row2ValueAvg)).setText(formatAverage(pastSummary));
    ((TextView) findCachedView(R.id.row2ValueToday)).setText(formatAverage(todaySummary));
  }

  private Summary summarize(List<BabyRecord> records) {
    Set<LocalDate> dates = new HashSet<>();
    int totalSeconds = 0;

    for (BabyRecord record : records) {
      LocalDateTime from = record.getFromDate();
      LocalDateTime to = record.getToDate();

      // Days are counted as distinct dates gathered from every record's range, so several records
      // on the same date count that date once.
      dates.addAll(ChartHelper.INSTANCE.getDatesInRange(from, to));

      Seconds seconds = Seconds.secondsBetween(from, to);
      totalSeconds += seconds.getSeconds();
    }

    int totalDays = dates.size();
    // With no records there are no dates, and the zero Summary it returns is shown as "-" by both
    // format methods.
    if (totalDays == 0) {
      return new Summary();
    }

    // Integer division truncates; for example, 3 records totalling 36000 s over 2 dates give 18000
    // s per day and 3 / 2 = 1.5 times.
    int secondsPerDay = totalSeconds / totalDays;
    double averageTimes = (double) records.size() / (double) totalDays;
    return new Summary(secondsPerDay, averageTimes);
  }

  private void updatePeriodLabel(StatisticsData chartData) {
    LocalDate today = new LocalDate();
    LocalDate start = chartData.getChartStart();
    LocalDate end = chartData.getChartEnd();
    // a new period shows both columns again; the branches below hide the one it lacks
    for (int id : new int[]{R.id.row0ValueAvg, R.id.row1ValueAvg, R.id.row2ValueAvg, R.id.row3ValueAvg,
            R.id.row0ValueToday, R.id.row1ValueToday, R.id.row2ValueToday, R.id.row3ValueToday}) findCachedView(id).setVisibility(VISIBLE);
    // A period of only today has nothing to average, so only the today column stays visible.
    if (start.equals(end) && end.equals(today)) {
      ((TextView) findCachedView(R.id.periodLabelText)).setText(getContext().getString(R.string.statistics_table_for_today));
      hideAverageValues();
    } else {
      // Adding one day makes the count include both ends; a chart from the 1st to the 7th gives 7.
      int totalDays = Days.daysBetween(chartData.getChartStart(), chartData.getChartEnd().plusDays(1)).getDays(); // end is exclusive
      int averagePeriod;
      // A period that ends before today has no today column, so every day counts toward the
      // average in the label.
      if (end.compareTo(today) < 0) {
        averagePeriod = totalDays;
        hideTodayValues();
      } else {
        // When the period reaches today, today is shown in its own column, so the label counts one
        // day fewer; a 7-day period ending today reads 6.
        averagePeriod = totalDays - 1;
      }

      TextView periodLabel = (TextView) findCachedView(R.id.periodLabelText);
      Context context = getContext();
      String labelText = context.getResources().getQuantityString(R.plurals.statistics_table_title, averagePeriod, averagePeriod);
      periodLabel.setText(labelText);
    }
  }

  private void hideTodayValues() {
    ((TextView) findCachedView(R.id.row0ValueToday)).setVisibility(GONE);
    ((TextView) findCachedView(R.id.row1ValueToday)).setVisibility(GONE);
    ((TextView) findCachedView(R.id.row2ValueToday)).setVisibility(GONE);
    ((TextView) findCachedView(R.id.row3ValueToday)).setVisibility(GONE);
  }

  private void hideAverageValues() {
    ((TextView) findCachedView(R.id.row0ValueAvg)).setVisibility(GONE);
    ((TextView) findCachedView(R.id.row1ValueAvg)).setVisibility(GONE);
    ((TextView) findCachedView(R.id.row2ValueAvg)).setVisibility(GONE);
    ((TextView) findCachedView(R.id.row3ValueAvg)).setVisibility(GONE);
  }

  private String formatDuration(Summary summary) {
    String formattedDuration;
    // Zero seconds, as in an empty Summary, is shown as "-".
    if (summary.getSeconds() > 0) {
      Seconds duration = Seconds.seconds(summary.getSeconds());
      // normalizedStandard spreads the seconds into hours, minutes and seconds; for example, 18000
      // s becomes 5 hours.
      Period period = duration.toPeriod().normalizedStandard();
      formattedDuration = TimeUtils.INSTANCE.formatPeriod(getContext(), period);
    } else {
      formattedDuration = "-";
    }
    return formattedDuration;
  }

  private String formatAverage(Summary summary) {
    return summary.getAverage() > 0 ? ChartHelper.INSTANCE.formatDecimal(summary.getAverage()) : "-";
  }

  // Finds a view by id and caches it for later lookups
  public View findCachedView(int id) {
    // The map is created on first use.
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View) viewCache.get(id);
    // An id that findViewById cannot find is stored as null, and since that reads as a miss, it is
    // looked up again on the next call.
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  private HashMap viewCache;

  /**
   * Holds seconds per day and records per day for one group; the no-argument constructor leaves
   * both at zero, which the format methods show as "-".
   */
  private final class Summary {
    private int seconds;
    private double average;

    public Summary() {

    }


    public Summary(int seconds, double average) {
      this.seconds = seconds;
      this.average = average;
    }

    public int getSeconds() {

      return seconds;
    }

    public double getAverage() {
      return average;
    }
  }

}
