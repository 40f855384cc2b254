/*
 * Fills a three-row summary table for the chosen period: feeding sessions per day, average
 * duration per session, and bottle amount per day. The constructor sets the row labels and keeps
 * the three value views. setData writes the period title from the inclusive day count, and
 * updateSummary then groups records into sessions, collects every date the records touch, sums
 * durations and bottle amounts, and binds the results. The averages are divided by the number of
 * distinct dates touched, not by the length of the period in the title.
 */
package com.tormero.babytracker.ui.statistics.feeding;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.ui.statistics.common.ChartHelper;
import com.tormero.babytracker.ui.statistics.common.StatisticsData;
import com.tormero.babytracker.ui.tools.SessionGrouper;
import com.tormero.babytracker.util.TimeUtils;
import com.tormero.babytracker.util.UnitConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.Seconds;

/**
 * Custom view, that includes the feeding duration table.
 */
public final class FeedingTableCard extends FrameLayout {

  private final TextView feedingCountView;
  private final TextView feedingDurationView;
  private final TextView feedingAmountView;
  private HashMap viewCache;

  public FeedingTableCard(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.statistics_table_card, this, true);
    TextView labelView = (TextView) this.findCachedView(R.id.row_1_label);
    labelView.setText(R.string.statistics_table_feeding_times);
    TextView valueView = (TextView) this.findCachedView(R.id.row_1_value);
    this.feedingCountView = valueView;
    labelView = (TextView) this.findCachedView(R.id.row_2_label);
    labelView.setText(R.string.statistics_table_feeding_duration);
    valueView = (TextView) this.findCachedView(R.id.row_2_value);
    this.feedingDurationView = valueView;
    labelView = (TextView) this.findCachedView(R.id.row_3_label);
    labelView.setText(R.string.statistics_table_feeding_amount);
    valueView = (TextView) this.findCachedView(R.id.row_3_value);
    this.feedingAmountView = valueView;
  }

  // Default-argument constructor: bit 2 of the mask means attrs was left out.
  public FeedingTableCard(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
    this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs);
  }

  public final void setData(StatisticsData chartData) {
    // The end bound is exclusive, so adding one day makes the count inclusive: a range from the
    // 1st to the 7th gives 7.
    Days daysBetween = Days.daysBetween(chartData.getChartStart(), chartData.getChartEnd().plusDays(1));
    int dayCount = daysBetween.getDays();
    TextView periodLabel = (TextView) this.findCachedView(R.id.periodLabelText);
    // The day count both picks the plural form and fills the number placeholder.
    String title = this.getContext().getResources().getQuantityString(R.plurals.statistics_table_title, dayCount, new Object[]{Integer.valueOf(dayCount)});
    periodLabel.setText(title);
    this.updateSummary(chartData);
  }

  private final void updateSummary(StatisticsData chartData) {
    List<BabyRecord> records = chartData.getRecords();
    ArrayList<ArrayList<BabyRecord>> sessions = SessionGrouper.INSTANCE.groupSessions(records);
    // A set, so a date touched by several records or sessions is counted once.
    HashSet daySet = new HashSet();
    Seconds totalDuration = Seconds.ZERO;
    double bottleFeedingsAmount = 0;
    int sessionsCount = 0;
    // Counts sessions with at least one ended record; this, not sessionsCount, is the divisor for
    // the average duration.
    int timesWithEndDate = 0;

    for(ArrayList<BabyRecord> session : sessions) {
      ++sessionsCount;
      boolean sessionHasEnd = false;
      for(BabyRecord record : session) {
        if(record.getToDate() != null) {
          sessionHasEnd = true;
          break;
        }
      }

      if(sessionHasEnd) {
        ++timesWithEndDate;
      }

      for(BabyRecord record : session) {
        LocalDateTime fromDate = record.getFromDate();
        LocalDateTime toDate = record.getToDate();
        // A record without an end counts as zero-length.
        if(toDate == null) {
          toDate = record.getFromDate();
        }

        daySet.addAll(ChartHelper.INSTANCE.getDatesInRange(fromDate, toDate));
        // Durations from every record in a session are added, so a session of several records
        // contributes their sum.
        totalDuration = totalDuration.plus(Seconds.secondsBetween(fromDate, toDate));
      }
    }

    int daysCount = daySet.size();
    List<BabyRecord> bottleFeedings = new ArrayList<>();
    // Bottle amounts are taken from the flat record list, independent of session grouping.
    for(BabyRecord record : records) {
      if(record.getSubtype() == RecordSubtype.BOTTLE) {
        bottleFeedings.add(record);
      }
    }

    for(BabyRecord record : bottleFeedings) {
      bottleFeedingsAmount += record.getAmount();
    }

    this.bindAmount(daysCount, bottleFeedingsAmount);
    this.bindDurationAndCount(daysCount, totalDuration, sessionsCount, timesWithEndDate);
  }

  private final void bindDurationAndCount(int daysCount, Seconds totalDuration, int count, int timesWithEndDate) {
    // No touched dates means no records, so both rows show a dash rather than dividing by zero.
    if(daysCount == 0) {
      this.feedingDurationView.setText("-");
      this.feedingCountView.setText("-");
    } else {
      Seconds durationPerSession;
      if(timesWithEndDate != 0) {
        // Integer division truncates: 3600 seconds over 3 ended sessions gives 1200 seconds, shown
        // as 20 minutes.
        durationPerSession = totalDuration.dividedBy(timesWithEndDate);
      } else {
        durationPerSession = Seconds.ZERO;
      }

      Period period = (durationPerSession.toPeriod()).normalizedStandard();
      Context context = this.getContext();
      this.feedingDurationView.setText(TimeUtils.INSTANCE.formatPeriod(context, period));
      double days = (double)daysCount;
      double sessions = (double)count;
      // Counts every session, including those without an end; 10 sessions over 4 days gives 2.5.
      String countPerDay = ChartHelper.INSTANCE.formatDecimal(sessions / days);
      this.feedingCountView.setText(countPerDay);
    }

  }

  private final void bindAmount(int daysCount, double bottleFeedingsAmount) {
    // The amount row appears only when some bottle amount was recorded; otherwise it is collapsed.
    if(bottleFeedingsAmount > 0 && daysCount > 0) {
      TableRow row = (TableRow) this.findCachedView(R.id.row_3);
      row.setVisibility(View.VISIBLE);
      // The average is per touched date: 900 over 3 dates gives 300, formatted with its unit by
      // UnitConverter.
      double amount = bottleFeedingsAmount / daysCount;
      Context context = this.getContext();
      String volume = UnitConverter.INSTANCE.formatVolume(context, amount, true);
      this.feedingAmountView.setText(volume);
    } else {
      TableRow row = (TableRow) this.findCachedView(R.id.row_3);
      row.setVisibility(View.GONE);
    }

  }

  /**
   * Memoizes findViewById per id; the constructor resolves the row views once through it.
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
}
