/*
 * Lists the baby activities still running, one row per type among feeding, sleeping, pump and
 * leisure, each with a blinking colored icon, a title and a live elapsed-time counter. refresh
 * rebuilds the rows from SessionRepository's active records and hides the whole view when none is
 * active. Every row's ElapsedTimer goes into a shared list so clearTimers can stop them before a
 * rebuild or on detach. Subscribed events drive that stop-then-rebuild cycle, and tapping a row
 * passes its type to the ActivityCallback.
 */
package com.tormero.babytracker.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.records.SessionRepository;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.services.events.EventListener;
import com.tormero.babytracker.ui.common.CircleButton;
import com.tormero.babytracker.ui.tools.ActivityCallback;
import com.tormero.babytracker.ui.tools.common.ElapsedTimer;
import com.tormero.babytracker.util.RecordFormatter;
import com.tormero.babytracker.util.RecordStyles;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.LocalDateTime;

/**
 * 显示正在进行中的活动及其计时
 */
public final class BabyActivityInProgressView extends FrameLayout implements EventListener {
    private final AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();

    private final SessionRepository recordService = SessionRepository.Companion.getInstance();
    private final EventBus eventManager = EventBus.Companion.getInstance();
    /**
     * Holds each ElapsedTimer started by createActivityView; without clearing it, every rebuild
     * would add timers while the old ones kept running.
     */
    private final ArrayList<ElapsedTimer> timers = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * Set through setCallback and may stay null, in which case row taps are ignored.
     */
    private ActivityCallback callback;
    private View view;

    public BabyActivityInProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) return;

        this.inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns the root passed in, so view is this FrameLayout
        // itself and hiding it hides the whole component.
        view = inflater.inflate(R.layout.baby_activity_in_progress, this, true);

        refresh();
    }

    private void refresh() {
        LinearLayout activities_list = (LinearLayout) findViewById(R.id.activities_list);
        activities_list.removeAllViews();
        // Made visible first so a view hidden by an earlier refresh reappears once an activity
        // starts.
        view.setVisibility(View.VISIBLE);

        ArrayList<View> items = new ArrayList<View>();

        items.add(createFeedingView());
        items.add(createSleepingView());
        items.add(createPumpView());
        items.add(createLeisureView());
        // Each active row is followed by its own divider, so two active types give four children:
        // row, divider, row, divider.
        for (View item : items) {
            if (item != null) {
                activities_list.addView(item);
                activities_list.addView(createDividerView());
            }
        }

        if (activities_list.getChildCount() == 0) {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Returns null when no feeding record is active, and refresh skips nulls; the three methods
     * below repeat this for their types.
     */
    private View createFeedingView() {
        BabyRecord latest = recordService.findActiveRecord(RecordType.FEEDING);
        return latest != null ? createActivityView(latest.getFromDate()
                , RecordType.FEEDING) : null;
    }

    private View createSleepingView() {
        BabyRecord latest = recordService.findActiveRecord(RecordType.SLEEPING);
        return latest != null ? createActivityView(latest.getFromDate()
                , RecordType.SLEEPING) : null;
    }

    private View createPumpView() {
        BabyRecord latest = recordService.findActiveRecord(RecordType.PUMP);
        return latest != null ? createActivityView(latest.getFromDate()
                , RecordType.PUMP) : null;
    }

    private View createLeisureView() {
        BabyRecord latest = recordService.findActiveRecord(RecordType.LEISURE);
        return latest != null ? createActivityView(latest.getFromDate()
                , RecordType.LEISURE) : null;
    }


    /**
     * The row is inflated against activities_list only for its layout params and left unattached,
     * since refresh adds it. The timer counts from activeSince, the record's start, and is
     * registered in timers so it can be stopped later.
     */
    private View createActivityView(LocalDateTime activeSince, final RecordType recordType) {
        View view = this.inflater.inflate(R.layout.activity_in_progress
                , (LinearLayout) findViewById(R.id.activities_list), false);

        CircleButton icon = view.findViewById(R.id.icon);
        icon.setCircleIcon(createIconDrawable(recordType));

        icon.setCircleColor(RecordStyles.INSTANCE.typeColor(getContext(), recordType));
        startBlink(icon);

        TextView title = view.findViewById(R.id.activity_title);

        title.setText(getActivityTitle(recordType));

        TextView timerText = view.findViewById(R.id.timer);
        timerText.setTextColor(RecordStyles.INSTANCE.typeColor(getContext(), recordType));

        ElapsedTimer timer = new ElapsedTimer(timerText);
        timer.start(activeSince);
        timers.add(timer);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleActivityClick(recordType);
            }
        });

        return view;
    }

    /**
     * Looks the active record up again; a real subtype, neither null nor NONE, gives the subtype
     * label, otherwise the type's label is used.
     */
    private String getActivityTitle(RecordType recordType) {
        BabyRecord latest = recordService.findActiveRecord(recordType);

        // 针对有子类型的记录
        RecordSubtype subtype = latest != null ? latest.getSubtype() : null;
        if (subtype != null && subtype != RecordSubtype.NONE) {
            return RecordFormatter.INSTANCE.getSubtypeLabel(getContext(), subtype);
        } else {
            return RecordFormatter.INSTANCE.getTypeLabel(getContext(), recordType);
        }
    }

    private void startBlink(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.baby_activity_in_progress));
    }

    @Override
    public void onEvent(String event) {
        // Timers are stopped before refresh discards their rows, so old timers do not keep running
        // next to the new ones the rebuild starts.
        clearTimers();
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        eventManager.subscribe(
                this,
                AppEvent.EventNames.getRecordEvents());
        eventManager.subscribe(
                this,
                AppEvent.EventNames.refreshEvent());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops listening and halts every timer; the rows themselves are left in place.
        eventManager.unsubscribe(this);
        clearTimers();
    }

    private void clearTimers() {
        // The iterator lets each timer be stopped and removed in one pass without a
        // ConcurrentModificationException.
        Iterator<ElapsedTimer> iterator = timers.iterator();
        while (iterator.hasNext())

        {
            ElapsedTimer timer = iterator.next();
            timer.stop();
            iterator.remove();
        }
    }

    private View createDividerView() {
        return inflater.inflate(R.layout.divider, this, false);
    }

    private void handleActivityClick(RecordType recordType) {
        // Analytics is recorded only when a callback exists.
        if (callback != null) {
            analytics.trackEvent("in_progress", AnalyticsAction.CLICK, "");
            callback.openTool(recordType);
        }
    }

    public void setCallback(ActivityCallback callback) {
        this.callback = callback;
    }

    private Drawable createIconDrawable(RecordType recordType) {
        // Called only from createActivityView for a type whose record was just found; if it is
        // gone now, a NullPointerException is raised.
        BabyRecord latest = recordService.findActiveRecord(recordType);

        if (latest == null) {
            throw new NullPointerException();
        }

        // Sleeping rows use the generic type icon, while the other three show the icon of the
        // record's subtype; any other type is rejected.
        switch (recordType) {
            case FEEDING:
                return RecordStyles.INSTANCE.subtypeIcon(getContext(), latest.getSubtype());
            case SLEEPING:
                return RecordStyles.INSTANCE.typeIcon(getContext(), RecordType.SLEEPING);
            case PUMP:
                return RecordStyles.INSTANCE.subtypeIcon(getContext(), latest.getSubtype());
            case LEISURE:
                return RecordStyles.INSTANCE.subtypeIcon(getContext(), latest.getSubtype());
            default:
                throw new IllegalArgumentException();
        }
    }


}
