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

    public FeedingTableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.experimental_statistics_table_card, this, true);
        ((TextView) findView(R.id.row1Label)).setText(R.string.statistics_table_feeding_times_short);
        ((TextView) findView(R.id.row2Label)).setText(R.string.statistics_table_feeding_duration_short);
        ((TextView) findView(R.id.row3Label)).setText(R.string.statistics_table_feeding_amount_short);
    }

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

        ArrayList<ArrayList<BabyRecord>> todaySessions = SessionGrouper.INSTANCE.group(todayRecords);
        FeedingStats todayStats = computeStats(todaySessions);

        ArrayList<ArrayList<BabyRecord>> earlierSessions = SessionGrouper.INSTANCE.group(earlierRecords);
        FeedingStats earlierStats = computeStats(earlierSessions);

        TextView textView = (TextView) findView(R.id.row1ValueAvg);
        textView.setText(formatTimes(earlierStats));
        TextView textView2 = (TextView) findView(R.id.row1ValueToday);
        textView2.setText(formatTimes(todayStats));

        TextView textView3 = (TextView) findView(R.id.row2ValueAvg);
        textView3.setText(formatDuration(earlierStats));
        TextView textView4 = (TextView) findView(R.id.row2ValueToday);
        textView4.setText(formatDuration(todayStats));

        // only show the row if there are actually bottle feedings in the range
        TableRow tableRow = (TableRow) findView(R.id.row3);
        tableRow.setVisibility(todayStats.getAmount() > 0 || earlierStats.getAmount() > 0 ? View.VISIBLE : View.GONE);
        TextView textView5 = (TextView) findView(R.id.row3ValueAvg);
        textView5.setText(formatAmount(earlierStats));
        TextView textView6 = (TextView) findView(R.id.row3ValueToday);
        textView6.setText(formatAmount(todayStats));
    }

    private final FeedingStats computeStats(ArrayList<ArrayList<BabyRecord>> feedingSessions) {
        int computedSessions = 0; // count of sessions computed
        int completedSessions = 0; // count of sessions with duration (non-null toDate)
        int totalDuration = 0; // session duration (sec)
        HashSet hashSet = new HashSet();
        double totalBottleAmount = 0;
        for (ArrayList<BabyRecord> session : feedingSessions) {
            computedSessions++;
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
                if (recordToDate == null) {
                    recordToDate = entry.getFromDate();
                }
                LocalDateTime eventDate = recordToDate;
                hashSet.addAll(ChartHelper.INSTANCE.getDatesInRange(recordFromDate, eventDate));
                totalDuration += Seconds.secondsBetween(recordFromDate, eventDate).getSeconds();
            }
        }
        double avgTimesPerDay = ((double) computedSessions) / ((double) hashSet.size());
        int averageDurationSec = 0;
        if (completedSessions != 0) {
            averageDurationSec = totalDuration / completedSessions;
        }
        Iterable entryList = CollectionsKt.flatten(feedingSessions);
        Collection collection = (Collection) new ArrayList();
        for (Object element : entryList) {
            if (((BabyRecord) element).getSubtype() == RecordSubtype.BOTTLE) {
                collection.add(element);
            }
        }
        Iterator it2 = ((List) collection).iterator();
        while (it2.hasNext()) {
            BabyRecord record = (BabyRecord) it2.next();
            totalBottleAmount += record.getAmount();
        }
        int numberOfDays = hashSet.size();
        double avgBottleAmountPerDay = 0.0;
        if (numberOfDays != 0) {
            avgBottleAmountPerDay = totalBottleAmount / numberOfDays;
        }

        return new FeedingStats(avgTimesPerDay, averageDurationSec, avgBottleAmountPerDay);
    }

    private final String formatAmount(FeedingStats stats) {
        String str = "-";
        if ((stats.getAmount() > 0 ? 1 : 0) != 0) {
            UnitConverter unitConverter = UnitConverter.INSTANCE;
            Context context = getContext();
            str = unitConverter.formatVolume(context, stats.getAmount(), true);
        }
        return str;
    }

    private final String formatDuration(FeedingStats stats) {
        String str = "-";
        if ((stats.getDuration() > 0 ? 1 : 0) != 0) {
            Period normalizedStandard = Seconds.seconds(stats.getDuration()).toPeriod().normalizedStandard();
            TimeUtils timeUtils = TimeUtils.INSTANCE;
            Context context = getContext();
            str = timeUtils.formatPeriod(context, normalizedStandard);
        }
        return str;
    }

    private final String formatTimes(FeedingStats stats) {
        String str = "-";
        if ((stats.getTimes() > 0 ? 1 : 0) != 0) {
            str = ChartHelper.INSTANCE.formatDecimal(stats.getTimes());
        }
        return str;
    }

    private final void updatePeriodLabel(StatisticsData chartData) {
        LocalDate today = new LocalDate();
        LocalDate chartStart = chartData.getChartStart();
        LocalDate chartEnd = chartData.getChartEnd();
        // a new period shows both columns again; the branches below hide the one it lacks
        for (int id : new int[]{R.id.row0ValueAvg, R.id.row1ValueAvg, R.id.row2ValueAvg, R.id.row3ValueAvg,
                R.id.row0ValueToday, R.id.row1ValueToday, R.id.row2ValueToday, R.id.row3ValueToday}) findView(id).setVisibility(VISIBLE);
        if (Intrinsics.areEqual(chartStart, chartEnd) && Intrinsics.areEqual(chartEnd, today)) {
            TextView textView = (TextView) findView(R.id.periodLabelText);
            textView.setText(getContext().getString(R.string.statistics_table_for_today));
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
        TextView textView2 = (TextView) findView(R.id.periodLabelText);
        Context context = getContext();
        textView2.setText(context.getResources().getQuantityString(R.plurals.statistics_table_title, daysInPast, Integer.valueOf(daysInPast)));
    }

    private final void hideAverageValues() {
        TextView textView = (TextView) findView(R.id.row0ValueAvg);
        textView.setVisibility(View.GONE);
        TextView textView2 = (TextView) findView(R.id.row1ValueAvg);
        textView2.setVisibility(View.GONE);
        TextView textView3 = (TextView) findView(R.id.row2ValueAvg);
        textView3.setVisibility(View.GONE);
        TextView textView4 = (TextView) findView(R.id.row3ValueAvg);
        textView4.setVisibility(View.GONE);
    }

    private final void hideTodayValues() {
        TextView textView = (TextView) findView(R.id.row0ValueToday);
        textView.setVisibility(View.GONE);
        TextView textView2 = (TextView) findView(R.id.row1ValueToday);
        textView2.setVisibility(View.GONE);
        TextView textView3 = (TextView) findView(R.id.row2ValueToday);
        textView3.setVisibility(View.GONE);
        TextView textView4 = (TextView) findView(R.id.row3ValueToday);
        textView4.setVisibility(View.GONE);
    }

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

    private HashMap viewCache;

    public View findView(int vId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(vId);
        if (view == null) {
            view = this.findViewById(vId);
            this.viewCache.put(vId, view);
        }

        return view;
    }

}
