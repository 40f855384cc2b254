/*
 * Fills a statistics table card with diaper figures: for changes, pee and poo it shows a per-day
 * average for days other than today and a figure for today. setData first sets the period title
 * and which columns show, then splits the records by whether they start today. Each group goes
 * through computeTotals, which walks the chart range one day at a time using countEventsByType.
 * Views are looked up through findView, which caches them by id.
 */
package com.tormero.babytracker.ui.statistics.diapering;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.ui.statistics.common.StatisticsData;
import com.tormero.babytracker.ui.statistics.common.ChartHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * 기저귀 요약 view
 */
public final class DiaperingTableView extends FrameLayout {

    /**
     * Inflates the shared table card layout, attached to this view, and labels rows 1 to 3; their
     * values are filled in later by setData.
     */
    public DiaperingTableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.experimental_statistics_table_card, this, true);
        ((TextView) findView(R.id.row1Label)).setText(R.string.statistics_table_diapering_change_short);
        ((TextView) findView(R.id.row2Label)).setText(R.string.statistics_table_diapering_pee_short);
        ((TextView) findView(R.id.row3Label)).setText(R.string.statistics_table_diapering_poo_short);
    }

    /**
     * Can be called again for a new period. Both groups are averaged over the same chart range, so
     * today's group gives that day's count when today is in the range and zero when it is not.
     */
    public final void setData(StatisticsData chartData) {
        updatePeriodLabel(chartData);

        List<BabyRecord> allRecords = chartData.getRecords();
        // Records are split by the calendar day they start on, so a record that starts yesterday
        // and ends today counts as earlier.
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

        DiaperCounts todayCounts = computeTotals(chartData, todayRecords);
        DiaperCounts earlierCounts = computeTotals(chartData, earlierRecords);

        // For each of the three rows, the Avg column takes the earlier group and the Today column
        // takes today's group.
        TextView changesAvgView = (TextView) findView(R.id.row1ValueAvg);
        changesAvgView.setText(formatValue(earlierCounts.getChanges()));
        TextView changesTodayView = (TextView) findView(R.id.row1ValueToday);
        changesTodayView.setText(formatValue(todayCounts.getChanges()));

        TextView peeAvgView = (TextView) findView(R.id.row2ValueAvg);
        peeAvgView.setText(formatValue(earlierCounts.getPee()));
        TextView peeTodayView = (TextView) findView(R.id.row2ValueToday);
        peeTodayView.setText(formatValue(todayCounts.getPee()));

        TextView pooAvgView = (TextView) findView(R.id.row3ValueAvg);
        pooAvgView.setText(formatValue(earlierCounts.getPoo()));
        TextView pooTodayView = (TextView) findView(R.id.row3ValueToday);
        pooTodayView.setText(formatValue(todayCounts.getPoo()));
    }

    /**
     * Walks midnight-to-midnight days from chartStart through chartEnd inclusive, so records
     * outside the range are never counted. Only days with at least one event count in the divisor.
     * Example: over three days with 2 pee and 1 peepoo on day 1, nothing on day 2 and 1 poo on day
     * 3, two days count, giving changes 4/2 = 2.0, pee 3/2 = 1.5 and poo 2/2 = 1.0.
     */
    private final DiaperCounts computeTotals(StatisticsData chartData, List<BabyRecord> dateRecords) {
        LocalDateTime dayStart = chartData.getChartStart().toLocalDateTime(LocalTime.MIDNIGHT);
        LocalDateTime chartEnd = chartData.getChartEnd().toLocalDateTime(LocalTime.MIDNIGHT);
        int daysWithEvents = 0;
        int totalEvents = 0; // (pee + poo + peepoo)
        int totalPeeEvents = 0; // (pee + peepoo)
        int totalPooEvents = 0; // (poo + peepoo)
        while (!dayStart.isAfter(chartEnd)) {
            LocalDateTime dayEnd = dayStart.plusDays(1);
            Map<RecordSubtype, Integer> eventsByType = countEventsByType(dateRecords, dayStart, dayEnd);
            int pee = eventsByType.get(RecordSubtype.PEE) != null ? eventsByType.get(RecordSubtype.PEE) : 0;
            int poo = eventsByType.get(RecordSubtype.POO) != null ? eventsByType.get(RecordSubtype.POO) : 0;
            int peepoo = eventsByType.get(RecordSubtype.PEEPOO) != null ? eventsByType.get(RecordSubtype.PEEPOO) : 0;

            // Days with no events are left out of the divisor, so they don't pull the average
            // down.
            if (pee != 0 || poo != 0 || peepoo != 0) {
                daysWithEvents++;
            }
            // A peepoo event counts once in pee and once in poo, but only once in the total.
            totalPeeEvents += pee + peepoo;
            totalPooEvents += poo + peepoo;
            totalEvents += pee + poo + peepoo;

            dayStart = dayStart.plusDays(1);
        }

        // A range with no events gives zeros rather than dividing by zero, and formatValue shows
        // zeros as "-".
        if (daysWithEvents == 0) {
            return new DiaperCounts(0.0, 0.0, 0.0);
        }
        return new DiaperCounts(((double) totalEvents) / ((double) daysWithEvents),
                ((double) totalPeeEvents) / ((double) daysWithEvents),
                ((double) totalPooEvents) / ((double) daysWithEvents));
    }

    /**
     * Counts records whose start falls in the half-open window [fromDate, toDate), so an event at
     * exactly midnight belongs to the day that begins then. Diapering subtypes are preset to 0,
     * and records of any other subtype are still counted under their own key.
     */
    private final Map<RecordSubtype, Integer> countEventsByType(List<BabyRecord> records, LocalDateTime fromDate, LocalDateTime toDate) {
        EnumMap result = new EnumMap(RecordSubtype.class);
        for (RecordSubtype recordSubtype : BabyRecord.Companion.getDIAPERING_SUBTYPE_VALUES()) {
            result.put(recordSubtype, 0);
        }
        for (BabyRecord record : records) {
            if (!fromDate.isAfter(record.getFromDate()) && toDate.isAfter(record.getFromDate())) {
                RecordSubtype subtype = record.getSubtype();
                Integer num = (Integer) result.get(record.getSubtype());
                if (num == null) {
                    num = 0;
                }
                result.put(subtype, Integer.valueOf(num.intValue() + 1));
            }
        }
        return result;
    }

    private final void updatePeriodLabel(StatisticsData chartData) {
        LocalDate today = new LocalDate();
        LocalDate chartStart = chartData.getChartStart();
        LocalDate chartEnd = chartData.getChartEnd();
        // a new period shows both columns again; the branches below hide the one it lacks
        for (int id : new int[]{R.id.row0ValueAvg, R.id.row1ValueAvg, R.id.row2ValueAvg, R.id.row3ValueAvg,
                R.id.row0ValueToday, R.id.row1ValueToday, R.id.row2ValueToday, R.id.row3ValueToday}) findView(id).setVisibility(VISIBLE);
        // A range that is only today gets the today title and shows only the Today column.
        if (Intrinsics.areEqual(chartStart, chartEnd) && Intrinsics.areEqual(chartEnd, today)) {
            TextView periodLabel = (TextView) findView(R.id.periodLabelText);
            periodLabel.setText(getContext().getString(R.string.statistics_table_for_today));
            hideAverageValues();
            return;
        }
        // Days in the range, both ends included. If the range reaches today, one is subtracted
        // because today has its own column. Example: six days ago through today spans 7 days and
        // the title uses 6.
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
     * Zero or negative values show as "-".
     */
    private final String formatValue(double value) {
        if (value > 0) {
            return ChartHelper.INSTANCE.formatDecimal(value);
        }
        return "-";
    }

    /**
     * Per-day averages from computeTotals; changes is the total of all diaper events.
     */
    private final class DiaperCounts {
        private double changes;
        private double pee;
        private double poo;

        public final double getChanges() {
            return this.changes;
        }

        public final double getPee() {
            return this.pee;
        }

        public final double getPoo() {
            return this.poo;
        }

        public DiaperCounts(double changes, double pee, double poo) {
            this.changes = changes;
            this.pee = pee;
            this.poo = poo;
        }
    }

    /**
     * Created on first use by findView.
     */
    private HashMap viewCache;

    /**
     * Looks up a child view once and then reuses it. If no view has the id, the stored null reads
     * back as a miss, so the lookup repeats on each call.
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
