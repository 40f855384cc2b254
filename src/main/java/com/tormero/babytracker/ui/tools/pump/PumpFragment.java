/*
 * Drives the breast-pumping tool screen. After the base tool fragment creates its view,
 * setupContent puts the pump layout into the tool content frame, wires the quick-add, left, right
 * and both buttons, and lists past pump records. Starting a session, or finding one already
 * active, places a PumpActiveView in a subframe and hides the toolbar button and navigation. This
 * fragment is registered as that view's callback and implements onTrackingStarted, onClosed and
 * onRecordsChanged. These publish session changes, schedule the pumping alarm and restore the
 * screen. Views are found through an id-keyed cache that is cleared when the view is destroyed.
 */
package com.tormero.babytracker.ui.tools.pump;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.AlarmType;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsScreen;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.alarm.AlarmNotifier;
import com.tormero.babytracker.services.alarm.AlarmScheduler;
import com.tormero.babytracker.services.records.SessionRepository;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.services.events.AppEvent.EventNames;
import com.tormero.babytracker.ui.common.BabyRecordsListView;
import com.tormero.babytracker.ui.common.RoundedButtonView;
import com.tormero.babytracker.ui.tools.BaseToolFragment;
import com.tormero.babytracker.ui.tools.common.SubViewCallback;
import com.tormero.babytracker.util.QuickAddLauncher;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PumpFragment extends BaseToolFragment implements SubViewCallback {
    public static final Factory factory = new Factory(null);
    private HashMap viewCache;
    private AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
    private EventBus eventBus = EventBus.Companion.getInstance();
    private SessionRepository recordRepository = SessionRepository.Companion.getInstance();
    private AlarmNotifier alarmNotifier = AlarmNotifier.Companion.getInstance();

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs before the screen is tracked and fills the tool_content frame of the view the base
        // class created.
        setupContent(view);
        this.analytics.trackScreen(getActivity(), AnalyticsScreen.PUMP);
    }

    private final void setupContent(View view) {
        Context it = getContext();
        if (it != null) {
            // The layout is inflated without a parent and added by hand. The frame is emptied
            // first so a recreated view does not stack a second copy of the layout.
            View pumpFragmentView = getLayoutInflater().inflate(R.layout.pump_fragment, null, false);
            FrameLayout pumpFrame = (FrameLayout) view.findViewById(R.id.tool_content);
            pumpFrame.removeAllViews();
            pumpFrame.addView(pumpFragmentView);
            ((ImageView) findCachedView(R.id.fabInToolbar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    openPumpScreen();
                }
            });
            ((RoundedButtonView) findCachedView(R.id.leftBreast)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    startSession(RecordSubtype.PUMP_LEFT);
                }
            });
            ((RoundedButtonView) findCachedView(R.id.rightBreast)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    startSession(RecordSubtype.PUMP_RIGHT);
                }
            });
            ((RoundedButtonView) findCachedView(R.id.bothBreasts)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    startSession(RecordSubtype.PUMP_BOTH);
                }
            });
            ((BabyRecordsListView) findCachedView(R.id.babyRecordsList)).setTypes(RecordType.PUMP);
            ((BabyRecordsListView) findCachedView(R.id.babyRecordsList)).refresh();
            // An unfinished pump record restores the active view with that record's subtype but
            // without calling startPumping, so reopening the screen shows the existing session
            // rather than starting a new one.
            BabyRecord latestRecord = this.recordRepository.findActiveRecord(RecordType.PUMP);
            if (latestRecord != null) {
                showSubframe(createPumpView(it, latestRecord.getSubtype()));
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.activity_pump);
    }

    private final void startSession(RecordSubtype subtype) {
        // Only one pumping session may run at a time.
        BabyRecord activePump = this.recordRepository.findActiveRecord(RecordType.PUMP);
        // If a session is already active, the click does nothing. Otherwise the new view is
        // started before it is shown, and the click is logged with the subtype name, for example
        // PUMP_LEFT.
        if (activePump == null) {
            Context context = getContext();
            if (context != null) {
                PumpActiveView pumpView = createPumpView(context, subtype);
                pumpView.startPumping();
                showSubframe(pumpView);
                this.analytics.trackEvent("pump", AnalyticsAction.CLICK, subtype.name());
            }
        }
    }

    /**
     * Replaces whatever sub view was present, shows the subframe and hides the toolbar button and
     * navigation. onClosed reverses these visibility changes.
     */
    private final void showSubframe(FrameLayout view) {
        ((FrameLayout) findCachedView(R.id.subframe)).removeAllViews();
        ((FrameLayout) findCachedView(R.id.subframe)).addView(view);
        FrameLayout subframe = (FrameLayout) findCachedView(R.id.subframe);
        subframe.setVisibility(View.VISIBLE);
        ImageView fab = (ImageView) findCachedView(R.id.fabInToolbar);
        fab.setVisibility(View.GONE);
        View navigation = findCachedView(R.id.navigation);
        navigation.setVisibility(View.GONE);
    }

    @Override
    public void onTrackingStarted() {
        // The toolbar button is null-checked because the view may no longer exist. The method then
        // announces the session change on the event bus and schedules the pumping alarm.
        View fab = (ImageView) findCachedView(R.id.fabInToolbar);
        if (fab != null) {
            fab.setVisibility(View.GONE);
        }
        this.eventBus.publish(EventNames.sessionChanged());
        AlarmScheduler.Companion.getInstance().scheduleAlarm(AlarmType.PUMPING);
    }

    @Override
    public void onClosed() {
        // Undoes the visibility changes made by showSubframe, each guarded against an absent view,
        // then publishes the session change and refreshes the record list.
        FrameLayout subframe = (FrameLayout) findCachedView(R.id.subframe);
        if (subframe != null) {
            subframe.setVisibility(View.GONE);
        }
        View fab = (ImageView) findCachedView(R.id.fabInToolbar);
        if (fab != null) {
            fab.setVisibility(View.VISIBLE);
        }
        View navigation = findCachedView(R.id.navigation);
        if (navigation != null) {
            navigation.setVisibility(View.VISIBLE);
        }
        this.eventBus.publish(EventNames.sessionChanged());
        ((BabyRecordsListView) findCachedView(R.id.babyRecordsList)).refresh();
    }

    @Override
    public void onRecordsChanged() {
        ((BabyRecordsListView) findCachedView(R.id.babyRecordsList)).refresh();
    }

    private final PumpActiveView createPumpView(Context context, RecordSubtype pumpType) {
        // A null subtype leaves the view's own default type. This fragment, which implements
        // SubViewCallback, is registered as the view's callback.
        PumpActiveView pumpView = new PumpActiveView(context, null);
        if (pumpType != null) {
            pumpView.setPumpType(pumpType);
        }
        pumpView.setCallback(this);
        return pumpView;
    }

    private final void openPumpScreen() {
        // Does nothing when no activity is attached; otherwise it logs the click and opens quick
        // add for a pump record.
        Activity it = getActivity();
        if (it != null) {
            this.analytics.trackEvent("pump_fab", AnalyticsAction.CLICK);
            QuickAddLauncher.open(it, RecordType.PUMP);
        }
    }

    @Override
    public int getPrimaryColor() {
        return R.color.pump_primary;
    }

    @Override
    public int getDarkColor() {
        return R.color.pump_dark;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
