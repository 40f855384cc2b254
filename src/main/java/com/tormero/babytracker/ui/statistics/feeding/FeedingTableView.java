/*
 * Fills a statistics table card with feeding figures: feedings per day, average session length and
 * bottle amount per day. Each figure is shown as an average over days other than today and as
 * today's value. setData sets the period title and which columns show, then splits the records by
 * whether they start today. It groups each part into sessions with SessionGrouper and passes the
 * sessions to computeStats. The format methods turn each figure into text, with "-" for anything
 * not above zero, and views come from findView, which caches them by id.
 */
package com.tormero.babytracker.ui.statistics.feeding;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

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
import com.tormero.babytracker.ui.statistics.common.StatisticsData;
import com.tormero.babytracker.ui.statistics.common.ChartHelper;
import com.tormero.babytracker.ui.tools.SessionGrouper;
import com.tormero.babytracker.util.TimeUtils;
import com.tormero.babytracker.util.UnitConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.Seconds;

/**
 * 수유 요약 view
 */
public final class FeedingTableView extends FrameLayout {

    /**
     * Inflates the shared table card layout and labels rows 1 to 3 as times, duration and amount.
     */
    public FeedingTableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.experimental_statistics_table_card, this, true);
        ((TextView) findView(R.id.row1Label)).setText(R.string.statistics_table_feeding_times_short);
        ((TextView) findView(R.id.row2Label)).setText(R.string.statistics_table_feeding_duration_short);
        ((TextView) findView(R.id.row3Label)).setText(R.string.statistics_table_feeding_amount_short);
    }

    /**
     * Can be repeated for a new period, since updatePeriodLabel resets column visibility first.
     * Averages here are taken per distinct feeding day, not over every day in the chart range.
     */
    public final void setData(StatisticsData chartData) {
        updatePeriodLabel(chartData);

        List<BabyRecord> allRecords = chartData.getRecords();
        LocalDate today = new LocalDate();

        List<BabyRecord> todayRecords = new ArrayList<>();
        for (BabyRecord babyRecord : allRecords) {
            if (Intrinsics.areEqual(babyRecord.getFromDate().toLocalDate(), today)) {
                todayRecords.add(babyRecord);
            }
        }

        List<BabyRecord> earlierRecords = new ArrayList<>();
        for (BabyRecord babyRecord : allRecords) {
            if (!Intrinsics.areEqual(babyRecord.getFromDate().toLocalDate(), today)) {
                earlierRecords.add(babyRecord);
            }
        }

        // Each group is grouped into sessions on its own, so no session mixes a record starting
        // today with an earlier one.
        ArrayList<ArrayList<BabyRecord>> todaySessions = SessionGrouper.INSTANCE.group(todayRecords);
        FeedingStats todayStats = computeStats(todaySessions);

        ArrayList<ArrayList<BabyRecord>> earlierSessions = SessionGrouper.INSTANCE.group(earlierRecords);
        FeedingStats earlierStats = computeStats(earlierSessions);

        TextView timesAvgView = (TextView) findView(R.id.row1ValueAvg);
        timesAvgView.setText(formatTimes(earlierStats));
        TextView timesTodayView = (TextView) findView(R.id.row1ValueToday);
        timesTodayView.setText(formatTimes(todayStats));

        TextView durationAvgView = (TextView) findView(R.id.row2ValueAvg);
        durationAvgView.setText(formatDuration(earlierStats));
        TextView durationTodayView = (TextView) findView(R.id.row2ValueToday);
        durationTodayView.setText(formatDuration(todayStats));

        // only show the row if there are actually bottle feedings in the range
        TableRow amountRow = (TableRow) findView(R.id.row3);
        // Visibility is set on every call, so a period with bottle amounts shows the row again
        // after an earlier period hid it.
        amountRow.setVisibility(todayStats.getAmount() > 0 || earlierStats.getAmount() > 0 ? View.VISIBLE : View.GONE);
        TextView amountAvgView = (TextView) findView(R.id.row3ValueAvg);
        amountAvgView.setText(formatAmount(earlierStats));
        TextView amountTodayView = (TextView) findView(R.id.row3ValueToday);
        amountTodayView.setText(formatAmount(todayStats));
    }

    /**
     * Derives sessions per feeding day, mean duration per completed session and bottle amount per
     * feeding day. Feeding days are the dates gathered from ChartHelper.getDatesInRange over each
     * record's span. They are kept in a set, so several records on one date count once.
     */
    private final FeedingStats computeStats(ArrayList<ArrayList<BabyRecord>> feedingSessions) {
        int computedSessions = 0; // count of sessions computed
        int completedSessions = 0; // count of sessions with duration (non-null toDate)
        int totalDuration = 0; // session duration (sec)
        HashSet feedingDays = new HashSet();
        double totalBottleAmount = 0;
        for (ArrayList<BabyRecord> session : feedingSessions) {
            computedSessions++;
            // A session counts as completed if any of its records has an end time.
            boolean hasTodate = false;
            for (BabyRecord babyRecord : session) {
                if (babyRecord.getToDate() != null) {
                    hasTodate = true;
                    break;
                }
            }
            if (hasTodate) {
                completedSessions++;
            }
            Iterator it = session.iterator();
            while (it.hasNext()) {
                BabyRecord entry = (BabyRecord) it.next();
                LocalDateTime recordFromDate = entry.getFromDate();
                LocalDateTime recordToDate = entry.getToDate();
                // A record with no end adds no seconds, and getDatesInRange gets its start as both
                // ends.
                if (recordToDate == null) {
                    recordToDate = entry.getFromDate();
                }
                LocalDateTime eventDate = recordToDate;
                feedingDays.addAll(ChartHelper.INSTANCE.getDatesInRange(recordFromDate, eventDate));
                // Seconds from every record are summed, including several records in one session.
                totalDuration += Seconds.secondsBetween(recordFromDate, eventDate).getSeconds();
            }
        }
        // With no sessions this is 0.0 / 0.0, which is NaN, and formatTimes then shows "-" because
        // NaN > 0 is false. Example: 8 sessions over 2 feeding days give 4.0.
        double avgTimesPerDay = ((double) computedSessions) / ((double) feedingDays.size());
        int averageDurationSec = 0;
        if (completedSessions != 0) {
            // Integer division truncates. The divisor counts only completed sessions, while open
            // records add zero to the total. Example: one session of 600 s + 300 s and one session
            // with a single open record give 900 / 1 = 900 s.
            averageDurationSec = totalDuration / completedSessions;
        }
        Iterable records = CollectionsKt.flatten(feedingSessions);
        Collection bottleFeedings = new ArrayList();
        for (Object element : records) {
            // Only BOTTLE records contribute to the amount; their stored amounts are summed as
            // they are.
            if (((BabyRecord) element).getSubtype() == RecordSubtype.BOTTLE) {
                bottleFeedings.add(element);
            }
        }
        Iterator bottleIterator = ((List) bottleFeedings).iterator();
        while (bottleIterator.hasNext()) {
            BabyRecord record = (BabyRecord) bottleIterator.next();
            totalBottleAmount += record.getAmount();
        }
        int numberOfDays = feedingDays.size();
        double avgBottleAmountPerDay = 0.0;
        // With no feeding days the amount stays 0, which formatAmount shows as "-".
        if (numberOfDays != 0) {
            avgBottleAmountPerDay = totalBottleAmount / numberOfDays;
        }

        // Arguments go in constructor order (times, duration, amount), not the order the fields
        // are declared.
        return new FeedingStats(avgTimesPerDay, averageDurationSec, avgBottleAmountPerDay);
    }

    /**
     * Positive amounts are formatted by UnitConverter.formatVolume with the view's context.
     */
    private final String formatAmount(FeedingStats stats) {
        String text = "-";
        if ((stats.getAmount() > 0 ? 1 : 0) != 0) {
            Context context = getContext();
            text = UnitConverter.INSTANCE.formatVolume(context, stats.getAmount(), true);
        }
        return text;
    }

    /**
     * Average seconds become a normalized period before TimeUtils formats them; for example, 5400
     * s becomes 1 hour 30 minutes.
     */
    private final String formatDuration(FeedingStats stats) {
        String text = "-";
        if ((stats.getDuration() > 0 ? 1 : 0) != 0) {
            Period normalizedStandard = Seconds.seconds(stats.getDuration()).toPeriod().normalizedStandard();
            Context context = getContext();
            text = TimeUtils.INSTANCE.formatPeriod(context, normalizedStandard);
        }
        return text;
    }

    /**
     * Shown as a decimal through ChartHelper.formatDecimal; zero or NaN shows "-".
     */
    private final String formatTimes(FeedingStats stats) {
        String text = "-";
        if ((stats.getTimes() > 0 ? 1 : 0) != 0) {
            text = ChartHelper.INSTANCE.formatDecimal(stats.getTimes());
        }
        return text;
    }

    /**
     * A range that is only today shows only the Today column under the today title. Otherwise the
     * title counts the range's days with both ends included, less one when the range does not end
     * before today. Example: nine days ago through yesterday hides the Today column and gives 9.
     */
    private final void updatePeriodLabel(StatisticsData chartData) {
        LocalDate today = new LocalDate();
        LocalDate chartStart = chartData.getChartStart();
        LocalDate chartEnd = chartData.getChartEnd();
        // a new period shows both columns again; the branches below hide the one it lacks
        for (int id : new int[]{R.id.row0ValueAvg, R.id.row1ValueAvg, R.id.row2ValueAvg, R.id.row3ValueAvg,
                R.id.row0ValueToday, R.id.row1ValueToday, R.id.row2ValueToday, R.id.row3ValueToday}) findView(id).setVisibility(VISIBLE);
        if (Intrinsics.areEqual(chartStart, chartEnd) && Intrinsics.areEqual(chartEnd, today)) {
            TextView periodLabel = (TextView) findView(R.id.periodLabelText);
            periodLabel.setText(getContext().getString(R.string.statistics_table_for_today));
            hideAverageValues();
            return;
        }
        Days daysBetween = Days.daysBetween(chartData.getChartStart(), chartData.getChartEnd().plusDays(1));
        int daysInPast = daysBetween.getDays();
        if (chartEnd.compareTo(today) < 0) {
            hideTodayValues();
        } else {
            daysInPast--;
        }
        TextView periodLabel = (TextView) findView(R.id.periodLabelText);
        Context context = getContext();
        periodLabel.setText(context.getResources().getQuantityString(R.plurals.statistics_table_title, daysInPast, Integer.valueOf(daysInPast)));
    }

    /**
     * Hides the Avg column of rows 0 to 3 when the range is only today.
     */
    private final void hideAverageValues() {
        TextView row0AvgView = (TextView) findView(R.id.row0ValueAvg);
        row0AvgView.setVisibility(View.GONE);
        TextView row1AvgView = (TextView) findView(R.id.row1ValueAvg);
        row1AvgView.setVisibility(View.GONE);
        TextView row2AvgView = (TextView) findView(R.id.row2ValueAvg);
        row2AvgView.setVisibility(View.GONE);
        TextView row3AvgView = (TextView) findView(R.id.row3ValueAvg);
        row3AvgView.setVisibility(View.GONE);
    }

    /**
     * Hides the Today column of rows 0 to 3 when the range ends before today.
     */
    private final void hideTodayValues() {
        TextView row0TodayView = (TextView) findView(R.id.row0ValueToday);
        row0TodayView.setVisibility(View.GONE);
        TextView row1TodayView = (TextView) findView(R.id.row1ValueToday);
        row1TodayView.setVisibility(View.GONE);
        TextView row2TodayView = (TextView) findView(R.id.row2ValueToday);
        row2TodayView.setVisibility(View.GONE);
        TextView row3TodayView = (TextView) findView(R.id.row3ValueToday);
        row3TodayView.setVisibility(View.GONE);
    }

    /**
     * Holds computeStats results: times per feeding day, duration in whole seconds and bottle
     * amount per feeding day.
     */
    private final class FeedingStats {
        private double amount;
        private int duration;
        private double times;

        public final double getTimes() {
            return this.times;
        }

        public final int getDuration() {
            return this.duration;
        }

        public final double getAmount() {
            return this.amount;
        }

        public FeedingStats(double times, int duration, double amount) {
            this.times = times;
            this.duration = duration;
            this.amount = amount;
        }
    }

    /**
     * Created on first use by findView.
     */
    private HashMap viewCache;

    /**
     * Looks up a child view once and then reuses it. A missing id stores null, which reads back as
     * a miss, so that lookup repeats on each call.
     */
    public View findView(int id) {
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

}
