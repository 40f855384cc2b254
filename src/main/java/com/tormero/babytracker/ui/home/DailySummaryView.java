/*
 * Shows one row per record type summarizing a single day's activity, inside a RecyclerView hosted
 * by this FrameLayout. The constructor inflates the layout and attaches a SummaryAdapter, which
 * starts on today's date and builds its rows at once. Each rebuild queries RecordRepository for
 * feeding, sleeping, leisure and pump records and totals their count, duration and amount, counts
 * diapers separately, and turns each non-empty result into an icon, color and text row. Callers
 * switch days with setDate or re-query the current day with refresh, and both rebuild the list and
 * notify the RecyclerView.
 */
package com.tormero.babytracker.ui.home;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.babytracker.R;
import com.tormero.babytracker.util.RecordSplitter;
import com.tormero.babytracker.util.RecordStyles;
import com.tormero.babytracker.util.TimeUtils;
import com.tormero.babytracker.util.UnitConverter;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.DiaperCounts;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.records.RecordRepository;
import com.tormero.babytracker.ui.common.CircleButton;
import com.tormero.babytracker.ui.tools.SessionGrouper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.Seconds;

/**
 * In edit mode the constructor creates no adapter, so setDate, refresh and getItemsCount then
 * throw because the adapter field stays null.
 */
public final class DailySummaryView extends FrameLayout {

    /**
     * Null until the constructor runs outside edit mode; every public method checks it and throws
     * UninitializedPropertyAccessException if it is still unset.
     */
    private SummaryAdapter adapter;

    /**
     * Aggregate for one record type on one day: the row count (feeding sessions rather than
     * records), the summed duration and the summed amount.
     */
    private static final class DailyTotals {

        private final int count;

        private final Period period;

        private final float amount;

        public DailyTotals(final int count, final Period period, final float amount) {
            Intrinsics.checkParameterIsNotNull(period, "period");
            this.count = count;
            this.period = period;
            this.amount = amount;
        }

        public final int getCount() {
            return this.count;
        }

        public final Period getPeriod() {
            return this.period;
        }

        public final float getAmount() {
            return this.amount;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if ((other instanceof DailySummaryView.DailyTotals)) {
                    final DailySummaryView.DailyTotals dailyTotals = (DailySummaryView.DailyTotals) other;
                    // Float.compare rather than == makes NaN equal to itself and keeps 0.0 and
                    // -0.0 distinct, matching floatToIntBits in hashCode.
                    if (!(this.count == dailyTotals.count) || !Intrinsics.areEqual(this.period, dailyTotals.period) || Float.compare(this.amount, dailyTotals.amount) != 0) {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            final int i = this.count * 31;
            final Period period = this.period;
            // Combines the same three fields that equals compares, with multiplier 31, so equal
            // totals always hash alike.
            return (i + (period != null ? period.hashCode() : 0)) * 31 + Float.floatToIntBits(this.amount);
        }

        @Override
        public String toString() {
            return "DailySummary(count=" + this.count + ", period=" + this.period + ", amount=" + this.amount + ")";
        }
    }

    private final class SummaryAdapter extends RecyclerView.Adapter<DailySummaryView.SummaryAdapter.SummaryViewHolder> {

        private final Context context;

        /**
         * Replaced as a whole list by each rebuild, never edited in place, so the indices used in
         * onBindViewHolder match the last notifyDataSetChanged.
         */
        private List<SummaryRow> items;

        private final LayoutInflater inflater;

        /**
         * Read by queryTotals and formatDiapering; it must be set before any rebuild or those
         * methods throw.
         */
        private LocalDate date;

        private final RecordRepository service;

        public SummaryAdapter(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.service = RecordRepository.Companion.getInstance();
            this.items = new ArrayList<>();
            final LocalDate now = LocalDate.now();
            Intrinsics.checkExpressionValueIsNotNull(now, "LocalDate.now()");
            // The date must be assigned before rebuildItems, because building the rows reads it.
            this.setDate(now);
            this.rebuildItems();
        }

        public final void setDate(LocalDate date) {
            Intrinsics.checkParameterIsNotNull(date, "date");
            this.date = date;
        }

        /**
         * Runs the repository queries before notifying, so when notifyDataSetChanged fires every
         * row already reflects the current date.
         */
        public final void rebuildItems() {
            this.items = this.buildItems();
            this.notifyDataSetChanged();
        }

        /**
         * Walks RecordType.values(), so rows appear in enum declaration order. A type whose text
         * comes back null has no row, which covers types with no records on the date, types that
         * queryTotals never queries, and a day with zero diapers.
         */
        private final List<SummaryRow> buildItems() {
            final SortedMap<RecordType, DailyTotals> dailyTotals = this.queryTotals();
            final List<SummaryRow> rows = new ArrayList<>();
            final RecordType[] recordTypes = RecordType.values();
            final int length = recordTypes.length;

            for (int i = 0; i < length; ++i) {
                final RecordType type = recordTypes[i];
                final String text;
                // Diapering has its own count query; every other type looks up its aggregate in
                // the totals map, which may hold nothing for it.
                switch (type) {
                    case DIAPERING:
                        text = this.formatDiapering();
                        break;
                    default:
                        text = this.formatTotals(type, dailyTotals.get(type));
                }

                if (text != null) {
                    final SummaryRow row = new SummaryRow();
                    row.setIcon(RecordStyles.INSTANCE.typeIcon(this.context, type));
                    row.setColor(RecordStyles.INSTANCE.typeColor(this.context, type));
                    row.setText(text);
                    rows.add(row);
                }
            }

            return rows;
        }

        /**
         * The query window runs from midnight of the previous day to midnight of the next day. For
         * the 10th that is the 9th 00:00 to the 11th 00:00. The results then pass through
         * splitAtMidnight and filterByDateRange, with the date as both bounds, before totaling.
         */
        private final SortedMap<RecordType, DailyTotals> queryTotals() {
            final LocalDate date = this.date;
            if (date == null) {
                Intrinsics.throwUninitializedPropertyAccessException("date");
            }

            final LocalDateTime begin = date.minusDays(1).toLocalDateTime(LocalTime.MIDNIGHT);
            final LocalDate date2 = this.date;
            if (date2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("date");
            }

            final LocalDateTime end = date2.plusDays(1).toLocalDateTime(LocalTime.MIDNIGHT);
            // Only these four types are queried, so any other type except DIAPERING never produces
            // a row.
            final List types = Arrays.asList(new RecordType[] {
                    RecordType.FEEDING, RecordType.SLEEPING, RecordType.LEISURE, RecordType.PUMP
            });
            List list = this.service.findRecords(types, null, null, begin, end);
            final RecordSplitter splitter = RecordSplitter.instance;
            list = splitter.splitAtMidnight(list);
            final LocalDate date3 = this.date;
            if (date3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("date");
            }

            final LocalDate date4 = this.date;
            if (date4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("date");
            }

            final List records = splitter.filterByDateRange(list, date3, date4);
            final SortedMap<RecordType, DailyTotals> totals = new TreeMap<>();
            // Groups records by type in first-seen order. The returned TreeMap is keyed by the
            // enum's natural ordinal order.
            final Map groups = new LinkedHashMap();

            for (Object element: records) {
                final Object key = ((BabyRecord) element).getType();
                Object value = groups.get(key);
                List group;
                if (value == null) {
                    group = new ArrayList();
                    groups.put(key, group);
                } else {
                    group = (List) value;
                }

                group.add(element);
            }

            final Iterator entries = groups.entrySet().iterator();

            while (entries.hasNext()) {
                final Map.Entry entry = (Map.Entry) entries.next();
                final RecordType type = (RecordType) entry.getKey();
                final List typeRecords = (List) entry.getValue();
                Seconds seconds = Seconds.ZERO;
                double amount = 0.0;
                int count = 0;
                final Iterator recordIterator = typeRecords.iterator();

                while (recordIterator.hasNext()) {
                    final BabyRecord record = (BabyRecord) recordIterator.next();
                    ++count;
                    amount += record.getAmount();
                    // A record without an end time still adds to count and amount but adds no
                    // duration. For example, 10:00–10:30 plus 14:00–14:45 gives 1800 + 2700 = 4500
                    // seconds.
                    if (record.getToDate() != null) {
                        seconds = seconds.plus(Seconds.secondsBetween(record.getFromDate(),
                                record.getToDate()));
                    }
                }

                // feedings are counted as sessions rather than single records
                if (type == RecordType.FEEDING) {
                    // Duration and amount above still sum every individual feeding record; only
                    // the count is replaced.
                    count = SessionGrouper.INSTANCE.groupSessions(typeRecords).size();
                }

                // normalizedStandard turns the raw seconds into hours, minutes and seconds. The
                // 4500 seconds from the example become 1 hour 15 minutes.
                Period period = seconds.toPeriod().normalizedStandard();
                Intrinsics.checkExpressionValueIsNotNull(period, "period");
                // The amount is accumulated as a double and narrowed to float only when stored.
                totals.put(type, new DailyTotals(count, period, (float) amount));
            }

            return totals;
        }

        /**
         * Returns null when the type had no records, so buildItems drops the row. Otherwise it
         * builds the pluralized count followed by the formatted duration. The volume is appended
         * only for feeding and pump, and only when the summed amount is non-zero.
         */
        private final String formatTotals(RecordType type, DailyTotals summary) {
            if (summary == null) {
                return null;
            } else {
                final int count = summary.getCount();
                final Period period = summary.getPeriod().normalizedStandard();
                final float amount = summary.getAmount();
                final Context context = this.context;
                Intrinsics.checkExpressionValueIsNotNull(period, "period");
                final String time = TimeUtils.INSTANCE.formatPeriod(context, period, true);
                // The plural form is chosen by count and the same count fills the placeholder. For
                // a feeding count of 3 this is the "times" plural for 3 followed by the duration
                // text.
                final String activitySummary = DailySummaryView.this.getResources().getQuantityString(R.plurals.timesAmount, count, new Object[] { Integer.valueOf(count)}) + " " + time;
                return !(amount == 0.0F) && (type == RecordType.FEEDING || type == RecordType.PUMP) ? activitySummary
                        + ", " + UnitConverter.INSTANCE.formatVolume(this.context, amount, true) : activitySummary;
            }
        }

        /**
         * Counts diapers from the date to the next day. A mixed diaper counts once in the total
         * but in both the pee and poop figures. For pee 3, poop 1 and mixed 2 the header shows 6
         * and the details get 5 and 3.
         */
        private final String formatDiapering() {
            final RecordRepository service = this.service;
            final LocalDate from = this.date;
            if (from == null) {
                Intrinsics.throwUninitializedPropertyAccessException("date");
            }

            final LocalDate date = this.date;
            if (date == null) {
                Intrinsics.throwUninitializedPropertyAccessException("date");
            }

            final LocalDate to = date.plusDays(1);
            Intrinsics.checkExpressionValueIsNotNull(to, "date.plusDays(1)");
            final DiaperCounts diaperCounts = service.countDiapers(from, to);
            final int pee = diaperCounts.getPee();
            final int poop = diaperCounts.getPoop();
            final int peePoop = diaperCounts.getPeePoop();
            final int total = pee + poop + peePoop;
            String summary;
            // A day with no diapers returns null, so no diapering row is shown.
            if (total == 0) {
                summary = null;
            } else {
                final String header = DailySummaryView.this.getResources().getQuantityString(R.plurals.timesAmount, total, new Object[] { Integer.valueOf(total)});
                String format = DailySummaryView.this.getContext().getString(R.string.diapering_total);
                Intrinsics.checkExpressionValueIsNotNull(format, "getContext().getString(R.string.diapering_total)");
                Object[] args = new Object[] {
                        pee + peePoop, poop + peePoop
                };
                // Arrays.copyOf copies the two numbers into a fresh varargs array. The
                // diapering_total string must accept two integer arguments, in the order pee then
                // poop.
                final String details = String.format(format, Arrays.copyOf(args, args.length));
                Intrinsics.checkExpressionValueIsNotNull(details, "java.lang.String.format(format, *args)");

                summary = header + " " + details;
            }

            return summary;
        }

        /**
         * Reuses the activity list item layout. Header and menu are hidden and the date is blanked
         * once here, because binding never touches those views and summary rows show only icon,
         * color and text.
         */
        @Override
        public DailySummaryView.SummaryAdapter.SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            final View view = this.inflater.inflate(R.layout.baby_activity_item, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            final DailySummaryView.SummaryAdapter.SummaryViewHolder holder = new DailySummaryView.SummaryAdapter.SummaryViewHolder(view);
            holder.getHeader().setVisibility(View.GONE);
            holder.getMenu().setVisibility(View.GONE);
            holder.getDate().setText("");
            return holder;
        }

        @Override
        public void onBindViewHolder(DailySummaryView.SummaryAdapter.SummaryViewHolder holder, int position) {
            Intrinsics.checkParameterIsNotNull(holder, "holder");
            final SummaryRow item = this.items.get(position);
            holder.getIcon().setCircleIcon(item.getIcon());
            holder.getIcon().setCircleColor(item.getColor());
            holder.getText().setText(item.getText());
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Looks each of the five child views up once per holder. Each not-null check throws if
         * that id is missing from baby_activity_item.
         */
        public final class SummaryViewHolder extends RecyclerView.ViewHolder {

            private final TextView header;

            private final CircleButton icon;

            private final TextView date;

            private final TextView text;

            private final ImageView menu;

            public SummaryViewHolder(View view) {
                super(view);
                Intrinsics.checkParameterIsNotNull(view, "view");
                final TextView headerView = (TextView) view.findViewById(R.id.header);
                Intrinsics.checkExpressionValueIsNotNull(headerView, "view.header");
                this.header = headerView;
                final CircleButton iconButton = (CircleButton) view.findViewById(R.id.icon);
                Intrinsics.checkExpressionValueIsNotNull(iconButton, "view.icon");
                this.icon = iconButton;
                final TextView dateView = (TextView) view.findViewById(R.id.date);
                Intrinsics.checkExpressionValueIsNotNull(dateView, "view.date");
                this.date = dateView;
                final TextView textView = (TextView) view.findViewById(R.id.text);
                Intrinsics.checkExpressionValueIsNotNull(textView, "view.text");
                this.text = textView;
                final ImageView menuView = (ImageView) view.findViewById(R.id.menu);
                Intrinsics.checkExpressionValueIsNotNull(menuView, "view.menu");
                this.menu = menuView;
            }

            public final TextView getHeader() {
                return this.header;
            }

            public final CircleButton getIcon() {
                return this.icon;
            }

            public final TextView getDate() {
                return this.date;
            }

            public final TextView getText() {
                return this.text;
            }

            public final ImageView getMenu() {
                return this.menu;
            }
        }
    }

    /**
     * Plain mutable holder for one row's icon, color and text, filled in buildItems and read in
     * onBindViewHolder.
     */
    private final class SummaryRow {

        private Drawable icon;

        private int color;

        private String text;

        public SummaryRow() {
        }

        public final Drawable getIcon() {
            return this.icon;
        }

        public final void setIcon(Drawable value) {
            this.icon = value;
        }

        public final void setColor(int value) {
            this.color = value;
        }

        public final int getColor() {
            return this.color;
        }

        public final void setText(String value) {
            this.text = value;
        }

        public final String getText() {
            return this.text;
        }
    }

    // The summary is display-only, so children never receive touches.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Intrinsics.checkParameterIsNotNull(ev, "ev");
        return true;
    }

    /**
     * attrs is required non-null, so constructing the view in code with null attributes throws. In
     * edit mode nothing is inflated and no data is queried.
     */
    public DailySummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        if (!this.isInEditMode()) {
            boolean attachToRoot = true;
            // attachToRoot is true, so the inflated children are added to this FrameLayout and the
            // returned view is this view, which is searched for the recycler.
            final View inflate = LayoutInflater.from(context).inflate(R.layout.daily_summary_view, this, attachToRoot);
            final RecyclerView view = (RecyclerView) inflate.findViewById(R.id.recycler_view);
            final Context context1 = this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context1, "getContext()");
            // Creating the adapter triggers the first repository query for today, during
            // construction.
            this.adapter = new DailySummaryView.SummaryAdapter(context1);
            Intrinsics.checkExpressionValueIsNotNull(view, "recyclerView");
            final DailySummaryView.SummaryAdapter adapter = this.adapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
            }
            view.setAdapter(adapter);
            final Context context2 = this.getContext();
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context2);
            view.setLayoutManager(layoutManager);
            // Turning off nested scrolling leaves scrolling to any enclosing scrolling parent
            // instead of this list.
            view.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Assigning the date alone would not redraw, so rebuildItems follows to re-query and notify.
     */
    public final void setDate(LocalDate date) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        DailySummaryView.SummaryAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        adapter.setDate(date);
        adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        adapter.rebuildItems();
    }

    /**
     * Re-queries the current date, for use after records change without a date change.
     */
    public final void refresh() {
        final DailySummaryView.SummaryAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        adapter.rebuildItems();
    }

    /**
     * Counts the rows currently shown. It is 0 when the date has no records of the four queried
     * types and no diapers.
     */
    public final int getItemsCount() {
        final DailySummaryView.SummaryAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        return adapter.getItemCount();
    }
}
