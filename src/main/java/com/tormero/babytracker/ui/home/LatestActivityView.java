/*
 * Builds a home-screen card of recent activity and hides the card whenever the list is empty.
 * RecordAdapter builds the rows from two sources: the merged latest session from SessionGrouper,
 * and repository records fetched with a count of 1 for sleeping, diapering, pump, growth, health
 * and leisure. It keeps only the rows dated within 14 days and sorts them newest first. While the
 * view is attached, it listens for record, note, session and settings events; any of them makes
 * the adapter reload and updates the view's visibility. Tapping a row passes that record's type to
 * the ActivityCallback given through setCallback, if one is set.
 */
package com.tormero.babytracker.ui.home;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.MeasureUnit;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.services.events.EventListener;
import com.tormero.babytracker.services.records.RecordRepository;
import com.tormero.babytracker.ui.common.CircleButton;
import com.tormero.babytracker.ui.tools.ActivityCallback;
import com.tormero.babytracker.ui.tools.SessionGrouper;
import com.tormero.babytracker.util.RecordFormatter;
import com.tormero.babytracker.util.RecordStyles;
import com.tormero.babytracker.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;

public final class LatestActivityView extends FrameLayout implements EventListener {


    /**
     * Optional; row taps before setCallback is called do nothing.
     */
    private ActivityCallback callback;

    private final EventBus eventBus = EventBus.Companion.getInstance();

    private RecordAdapter adapter;

    public LatestActivityView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        // In the layout editor preview nothing is inflated and no adapter is created.
        if (!this.isInEditMode()) {
            this.initViews();
        }

    }

    private final void initViews() {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.latest_activity_view, this, true);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        RecyclerView latestActivityList = (RecyclerView) view.findViewById(R.id.latest_activity_list);
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        // The adapter loads its records in its constructor, so the item count checked below is
        // already current.
        this.adapter = new RecordAdapter(context);
        Intrinsics.checkExpressionValueIsNotNull(latestActivityList, "latestActivityList");
        RecordAdapter recordAdapter = this.adapter;
        if (recordAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        latestActivityList.setAdapter(recordAdapter);
        Context layoutContext = this.getContext();
        latestActivityList.setLayoutManager(new LinearLayoutManager(layoutContext));
        // Turns off the list's own nested scrolling so it scrolls together with its parent.
        latestActivityList.setNestedScrollingEnabled(false);
        recordAdapter = this.adapter;
        if (recordAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        // Hides the whole card when no recent record was found at creation.
        this.setVisibility(recordAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);

    }

    /**
     * Subscriptions last only while attached and end in onDetachedFromWindow. Events that arrive
     * while detached are not seen; the list catches up on the next event received.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String[] recordEvents = AppEvent.EventNames.getRecordEvents();
        String[] events = Arrays.copyOf(recordEvents, recordEvents.length);
        this.eventBus.subscribe(this, events);
        events = AppEvent.EventNames.getNoteEvents();
        this.eventBus.subscribe(this, events);
        events = AppEvent.EventNames.getSessionEvents();
        this.eventBus.subscribe(this, events);
        events = AppEvent.EventNames.getSettingsEvents();
        this.eventBus.subscribe(this, events);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.eventBus.unsubscribe(this);
    }

    /**
     * The event name is ignored: every subscribed event reloads all rows and then recomputes
     * visibility from the new item count.
     */
    public void onEvent(@NotNull String event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        RecordAdapter recordAdapter = this.adapter;
        if (recordAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        recordAdapter.refresh();
        recordAdapter = this.adapter;
        if (recordAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        boolean visibility = recordAdapter.getItemCount() == 0;
        int newVisibility;
        if (visibility) {
            newVisibility = View.GONE;
        } else {
            newVisibility = View.VISIBLE;
        }

        this.setVisibility(newVisibility);
    }

    public final void setCallback(@NotNull ActivityCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.callback = callback;

    }

    /**
     * Loads, filters, sorts and binds the recent records. getRecordDate supplies the single date
     * used for filtering, sorting and the "ago" text.
     */
    private final class RecordAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final Context context;
        private RecordRepository recordService;
        /**
         * The current rows, newest first; refresh replaces the whole list.
         */
        private List<BabyRecord> records;

        @NotNull
        public RecordViewHolder createRecordViewHolder(@NotNull @NonNull ViewGroup parent, int viewType) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            View view = this.inflater.inflate(R.layout.baby_activity_item, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            RecordViewHolder holder = new RecordViewHolder(view);
            // The shared item layout's header and menu are hidden because this compact list uses
            // neither.
            holder.getHeader().setVisibility(View.GONE);
            holder.getMenu().setVisibility(View.GONE);
            return holder;
        }

        public void bindRecordViewHolder(@NonNull @NotNull RecordViewHolder holder, int position) {
            Intrinsics.checkParameterIsNotNull(holder, "holder");

            BabyRecord record = this.records.get(position);
            // The icon comes from the record's type and subtype; the circle color is computed from
            // the whole record.
            holder.getIcon().setCircleIcon(RecordStyles.INSTANCE.icon(this.context, record.getType(), record.getSubtype()));
            holder.getIcon().setCircleColor(RecordStyles.INSTANCE.recordColor(this.context, record));
            String ago = this.formatTimeAgo(record);
            TextView dateView = holder.getDate();
            String format = this.context.getString(R.string.home_latest_activity_ago);
            Intrinsics.checkExpressionValueIsNotNull(format, "context.getString(R.stri\u2026home_latest_activity_ago)");
            Object[] args = new Object[]{ago};
            // Puts the formatted period into the localized home_latest_activity_ago template.
            String dateText = String.format(format, Arrays.copyOf(args, args.length));
            Intrinsics.checkExpressionValueIsNotNull(dateText, "java.lang.String.format(format, *args)");
            dateView.setText(dateText);

            Log.i("latest", String.valueOf(holder.getDate().getTextSize()));

            TextView textView = holder.getText();
            String description = RecordFormatter.INSTANCE.describeLast(this.context, record);
            // The leading comma makes the description read on from the date text.
            textView.setText(", " + description);
            holder.itemView.setOnClickListener((new View.OnClickListener() {
                public final void onClick(View it) {
                    ActivityCallback activityCallback = LatestActivityView.this.callback;
                    if (activityCallback != null) {
                        // The record is read from records at tap time by position, so after a
                        // refresh the type comes from whatever is now at that position.
                        activityCallback.openTool(RecordAdapter.this.records.get(position).getType());
                    }

                }
            }));
        }

        public int getItemCount() {
            return this.records.size();
        }

        private final String formatTimeAgo(BabyRecord record) {
            // Measures the span from the record's effective date to the current local time.
            Period period = new Period(this.getRecordDate(record), (new LocalDateTime()));
            return TimeUtils.INSTANCE.formatPeriod(this.context, period, false);
        }

        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            return this.createRecordViewHolder(parent, viewType);
        }

        public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
            this.bindRecordViewHolder((RecordViewHolder) holder, position);
        }

        public RecordAdapter(@NotNull Context context) {
            super();
            Intrinsics.checkParameterIsNotNull(context, "context");
            this.context = context;
            LayoutInflater layoutInflater = LayoutInflater.from(this.context);
            Intrinsics.checkExpressionValueIsNotNull(layoutInflater, "LayoutInflater.from(context)");
            this.inflater = layoutInflater;
            this.recordService = RecordRepository.Companion.getInstance();
            this.records = this.loadRecords();
        }

        /**
         * Gathers the merged latest session first, then the per-type lookups. It keeps only
         * records whose effective date is fewer than 14 whole days before now and returns them
         * sorted newest first. For example, a record ending 13 days and 23 hours ago counts as 13
         * days and is kept, while one ending exactly 14 days ago is dropped.
         */
        private final List<BabyRecord> loadRecords() {
            ArrayList records = new ArrayList();
            records.addAll(getLatestRecordList());
            records.addAll(this.recordService.findRecords(RecordType.SLEEPING, 1));
            records.addAll(this.recordService.findRecords(RecordType.DIAPERING, 1));
            records.addAll(this.recordService.findRecords(RecordType.PUMP, 1));
            records.addAll(this.recordService.findRecords(RecordType.GROWTH, 1));
            records.addAll(this.recordService.findRecords(RecordType.HEALTH, 1));
            records.addAll(this.recordService.findRecords(RecordType.LEISURE, 1));
            List recentRecords = new ArrayList();
            Iterator iterator = records.iterator();

            // keeps only records from the last 14 days
            while(iterator.hasNext()) {
                Object element = iterator.next();
                BabyRecord record = (BabyRecord)element;
                // The current time is taken again for each record, not once for the whole loop.
                LocalDateTime now = LocalDateTime.now();
                Days days = Days.daysBetween(this.getRecordDate(record), now);
                Intrinsics.checkExpressionValueIsNotNull(days, "daysBetween(getDate(it), LocalDateTime.now())");
                if (days.getDays() < 14) {
                    recentRecords.add(element);
                }
            }

            // Collections.sort is stable, so records with equal dates keep the order they were
            // added in.
            Collections.sort(recentRecords, new DateComparator());
            return recentRecords;
        }

        /**
         * Feeding records are dated by their start. Every other type is dated by its end, or by
         * its start when it has no end.
         */
        private final LocalDateTime getRecordDate(BabyRecord record) {
            LocalDateTime date;
            if (record.getType() == RecordType.FEEDING) {
                date = record.getFromDate();
            } else {
                LocalDateTime toDate = record.getToDate();
                LocalDateTime endDate;
                if (toDate != null) {
                    endDate = toDate;
                } else {
                    endDate = record.getFromDate();
                }

                date = endDate;
            }

            return date;
        }

        // Orders records newest first.
        public final class DateComparator implements Comparator<BabyRecord> {
            public int compare(BabyRecord first, BabyRecord second) {
                return this.compareRecords(first, second);
            }

            public  int compareRecords(@NotNull BabyRecord record1, @NotNull BabyRecord record2) {
                Intrinsics.checkParameterIsNotNull(record1, "record1");
                Intrinsics.checkParameterIsNotNull(record2, "record2");
                // Negating the ascending comparison puts later dates first; equal dates give 0.
                return RecordAdapter.this.getRecordDate(record1).compareTo(RecordAdapter.this.getRecordDate(record2)) * -1;
            }
        }


        /**
         * Wraps the optional merged session in a list so loadRecords can add it like the per-type
         * results.
         */
        private final List<BabyRecord> getLatestRecordList() {
            List list = new ArrayList();
            BabyRecord latestRecord = this.findLatestRecord();
            if (latestRecord != null) {
                list.add(latestRecord);
            }

            return list;
        }

        // Merges the records of the latest session into its first record.
        @Nullable
        private final BabyRecord findLatestRecord() {
            List sessions = SessionGrouper.INSTANCE.groupRecords();
            // Returns null, and so no session row, when the grouper yields no records.
            if (sessions.isEmpty()) {
                return null;
            }

            // The first grouped record becomes the result and is modified in place.
            BabyRecord latest = (BabyRecord)CollectionsKt.first(sessions);
            long totalDuration = 0L;
            double totalAmount = 0.0D;
            Iterator iterator = sessions.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                BabyRecord it = (BabyRecord)element;
                // Sums durations and amounts over every grouped record, including the first.
                totalDuration += it.duration();
                totalAmount += it.getAmount();
                // Once the result's unit is no longer NONE it stays, so the first non-NONE unit in
                // list order wins.
                if (latest.getUnit() == MeasureUnit.NONE) {
                    latest.setUnit(it.getUnit());
                }
            }

            latest.setAmount(totalAmount);
            // The start becomes the last grouped record's start, and the end is that start plus
            // the summed durations taken as milliseconds. For example, records of 600000 and
            // 900000 give an end 25 minutes later. The sum is cast to int, so it must stay under
            // Integer.MAX_VALUE milliseconds, about 24.8 days.
            latest.setFromDate(((BabyRecord)CollectionsKt.last(sessions)).getFromDate());
            latest.setToDate(latest.getFromDate().plusMillis((int)totalDuration));
            return latest;
        }

        /**
         * Rebuilds the list from scratch and redraws every row.
         */
        public final void refresh() {
            this.records = this.loadRecords();
            this.notifyDataSetChanged();
        }

        /**
         * Holds one item's child views, found once in the constructor so binding needs no lookups.
         */
        public final class RecordViewHolder extends RecyclerView.ViewHolder {
            private final TextView headerView;
            private final CircleButton iconButton;
            private final TextView dateView;
            private final TextView textView;
            private final ImageView menuView;

            @NotNull
            public final TextView getHeader() {
                return this.headerView;
            }

            @NotNull
            public final CircleButton getIcon() {
                return this.iconButton;
            }

            @NotNull
            public final TextView getDate() {
                return this.dateView;
            }

            @NotNull
            public final TextView getText() {
                return this.textView;
            }

            @NotNull
            public final ImageView getMenu() {
                return this.menuView;
            }

            public RecordViewHolder(@NotNull View view) {
                super(view);
                Intrinsics.checkParameterIsNotNull(view, "view");
                TextView header = (TextView)view.findViewById(R.id.header);
                Intrinsics.checkExpressionValueIsNotNull(header, "view.header");
                this.headerView = header;
                CircleButton icon = (CircleButton)view.findViewById(R.id.icon);
                Intrinsics.checkExpressionValueIsNotNull(icon, "view.icon");
                this.iconButton = icon;
                TextView date = (TextView)view.findViewById(R.id.date);
                Intrinsics.checkExpressionValueIsNotNull(date, "view.date");
                this.dateView = date;
                TextView text = (TextView)view.findViewById(R.id.text);
                Intrinsics.checkExpressionValueIsNotNull(text, "view.text");
                this.textView = text;
                ImageView menu = (ImageView)view.findViewById(R.id.menu);
                Intrinsics.checkExpressionValueIsNotNull(menu, "view.menu");
                this.menuView = menu;
            }
        }
    }
}
