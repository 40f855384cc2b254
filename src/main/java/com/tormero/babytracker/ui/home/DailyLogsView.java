/*
 * Shows the records of every type for one selected day in a list without timeline or headers, plus
 * a button that opens the calendar dialog on that day. setDate fixes the day, derives its
 * midnight-to-midnight range for the list and refreshes; subscribed record, list, day and general
 * refresh events refresh again. The whole view is hidden for days after today.
 */
package com.tormero.babytracker.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.services.events.EventListener;
import com.tormero.babytracker.ui.calendar.CalendarDialog;
import com.tormero.babytracker.ui.common.BabyRecordsListView;

import java.util.Arrays;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public final class DailyLogsView extends FrameLayout implements EventListener {

    private final EventBus eventManager = EventBus.Companion.getInstance();
    private final AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();

    private final RecordType types[] = RecordType.values();

    /**
     * Starts as today so the add button has a day before setDate; dateStart and dateEnd stay null
     * until setDate runs, and refresh reads dateStart, so setDate must come before refresh or any
     * subscribed event.
     */
    private LocalDate selectedDate = new LocalDate();
    private LocalDateTime dateStart;
    private LocalDateTime dateEnd;

    public DailyLogsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) return;

        LayoutInflater.from(context).inflate(R.layout.todays_log_view, this, true);

        BabyRecordsListView babyRecordsList = (BabyRecordsListView) findViewById(R.id.babyRecordsList);
        // The list gets its own copy of the types array rather than this field.
        babyRecordsList.setTypes(Arrays.copyOf(types, types.length));
        babyRecordsList.setShowTimeline(false);
        babyRecordsList.setShowHeaders(false);

        ImageView addRecordButton = (ImageView) findViewById(R.id.addRecordButton);
        addRecordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DailyLogsView.this.showAddRecordDialog();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        eventManager.subscribe(
                this,
                AppEvent.EventNames.getRecordEvents());
        eventManager.subscribe(
                this,
                AppEvent.EventNames.listRefreshEvent());
        eventManager.subscribe(
                this,
                AppEvent.EventNames.dayRefreshEvent());
        eventManager.subscribe(
                this,
                AppEvent.EventNames.refreshEvent());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventManager.unsubscribe(this);
    }

    @Override
    public void onEvent(String event) {
        refresh();
    }

    public void setDate(LocalDate date) {
        selectedDate = date;
        // For a selected day D the range runs from D at 00:00 to the day after D at 00:00.
        dateStart = date.toLocalDateTime(LocalTime.MIDNIGHT);
        dateEnd = date.plusDays(1).toLocalDateTime(LocalTime.MIDNIGHT);

        BabyRecordsListView babyRecordsList = (BabyRecordsListView) findViewById(R.id.babyRecordsList);
        babyRecordsList.setDateRange(dateStart, dateEnd);
        babyRecordsList.setShowHeaders(false);
        refresh();
    }


    /**
     * Refreshes the list first, then hides the view when the range's start date falls after
     * today's date on the device clock; today and past days stay visible.
     */
    public void refresh() {
        ((BabyRecordsListView) findViewById(R.id.babyRecordsList)).refresh();
        // 未来的日期不显示
        setVisibility(dateStart.toLocalDate().isAfter(new LocalDate()) ? View.GONE : View.VISIBLE);
    }


    private void showAddRecordDialog() {
        Context context = getContext();
        // No dialog is shown without a context; otherwise the open is logged before the calendar
        // opens on the selected day.
        if (context == null) {
            return;
        }

        analytics.trackEvent("add_records_dialog", AnalyticsAction.OPEN);
        new CalendarDialog(context).show(selectedDate);
    }
}
