package com.tormero.babytracker.ui.tools.pump;

import a.f.b.g;
import a.f.b.k;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormero.babytracker.R;
import com.tormero.babytracker.ViewIds;
import com.tormero.babytracker.db.model.AlarmType;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsScreen;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.alarm.AlarmNotifier;
import com.tormero.babytracker.services.records.RecordRepository2;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.services.events.EventNames;
import com.tormero.babytracker.ui.common.BabyRecordsListView;
import com.tormero.babytracker.ui.common.RoundedButtonView;
import com.tormero.babytracker.ui.tools.BaseToolFragment;
import com.tormero.babytracker.ui.tools.callbacks.PumpCallback;
import com.tormero.babytracker.util.QuickAddLauncher;

import java.util.HashMap;

public final class PumpFragment extends BaseToolFragment implements PumpCallback {
    public static final Factory factory = new Factory(null);
    private HashMap viewCache;
    private AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
    private EventBus prefs = EventBus.Companion.getInstance();
    private RecordRepository2 recordRepository = RecordRepository2.Companion.getInstance();
    private AlarmNotifier alarmScheduler = AlarmNotifier.Companion.getInstance();

    public static final class Factory {
        private Factory() {
        }

        public Factory(g marker) {
            this();
        }
    }

    @Override
    public void a(View view, Bundle bundle) {
        k.b(view, "view");
        super.a(view, bundle);
        setupContent(view);
        this.analytics.trackScreen((Activity) n(), AnalyticsScreen.PUMP);
    }

    private final void setupContent(View view) {
        Context it = l();
        if (it != null) {
            k.a((Object) it, "context ?: return");
            View pumpFragmentView = v().inflate(R.layout.pump_fragment, null, false);
            FrameLayout pumpFrame = (FrameLayout) view.findViewById(ViewIds.Id.tool_content);
            pumpFrame.removeAllViews();
            pumpFrame.addView(pumpFragmentView);
            ((ImageView) findCachedView(ViewIds.Id.fabInToolbar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    openPumpScreen();
                }
            });
            ((RoundedButtonView) findCachedView(ViewIds.Id.leftBreast)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    startSession(RecordSubtype.PUMP_LEFT);
                }
            });
            ((RoundedButtonView) findCachedView(ViewIds.Id.rightBreast)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    startSession(RecordSubtype.PUMP_RIGHT);
                }
            });
            ((RoundedButtonView) findCachedView(ViewIds.Id.bothBreasts)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    startSession(RecordSubtype.PUMP_BOTH);
                }
            });
            ((BabyRecordsListView) findCachedView(ViewIds.Id.babyRecordsList)).setTypes(RecordType.PUMP);
            ((BabyRecordsListView) findCachedView(ViewIds.Id.babyRecordsList)).refresh();
            BabyRecord latestRecord = RecordRepository2.findActiveRecord$default(this.recordRepository, RecordType.PUMP, null, 2, null);
            if (latestRecord != null) {
                showSubframe((FrameLayout) createPumpView(it, latestRecord.getSubtype()));
            }
        }
    }

    @Override
    public String getToolbarTitle() {
        String string = a(R.string.activity_pump);
        k.a((Object) string, "getString(R.string.activity_pump)");
        return string;
    }

    private final void startSession(RecordSubtype subtype) {
        // Only one pumping session may run at a time.
        BabyRecord activePump = RecordRepository2.findActiveRecord$default(this.recordRepository, RecordType.PUMP, null, 2, null);
        if (activePump == null) {
            Context it = l();
            if (it != null) {
                k.a((Object) it, "context ?: return");
                PumpActiveView pumpView = createPumpView(it, subtype);
                pumpView.startPumping();
                showSubframe((FrameLayout) pumpView);
                this.analytics.trackEvent("pump", AnalyticsAction.CLICK, subtype.name());
            }
        }
    }

    private final void showSubframe(FrameLayout view) {
        ((FrameLayout) findCachedView(ViewIds.Id.subframe)).removeAllViews();
        ((FrameLayout) findCachedView(ViewIds.Id.subframe)).addView((View) view);
        FrameLayout subframe = (FrameLayout) findCachedView(ViewIds.Id.subframe);
        k.a((Object) subframe, "subframe");
        subframe.setVisibility(0);
        ImageView imageView = (ImageView) findCachedView(ViewIds.Id.fabInToolbar);
        k.a((Object) imageView, "fabInToolbar");
        imageView.setVisibility(8);
        View findCachedView = findCachedView(ViewIds.Id.navigation);
        k.a((Object) findCachedView, "navigation");
        findCachedView.setVisibility(8);
    }

    @Override
    public void onStartPumping() {
        View view = (ImageView) findCachedView(ViewIds.Id.fabInToolbar);
        if (view != null) {
            view.setVisibility(8);
        }
        this.prefs.publish(EventNames.instance.pumpStateChanged());
        AlarmNotifier.scheduleAlarm$default(this.alarmScheduler, AlarmType.PUMPING, null, 2, null);
    }

    @Override
    public void onPumpingEnded() {
        FrameLayout frameLayout = (FrameLayout) findCachedView(ViewIds.Id.subframe);
        if (frameLayout != null) {
            frameLayout.setVisibility(8);
        }
        View view = (ImageView) findCachedView(ViewIds.Id.fabInToolbar);
        if (view != null) {
            view.setVisibility(0);
        }
        View findCachedView = findCachedView(ViewIds.Id.navigation);
        if (findCachedView != null) {
            findCachedView.setVisibility(0);
        }
        this.prefs.publish(EventNames.instance.pumpStateChanged());
        ((BabyRecordsListView) findCachedView(ViewIds.Id.babyRecordsList)).refresh();
    }

    @Override
    public void refreshRecords() {
        ((BabyRecordsListView) findCachedView(ViewIds.Id.babyRecordsList)).refresh();
    }

    private final PumpActiveView createPumpView(Context context, RecordSubtype pumpType) {
        PumpActiveView pumpView = new PumpActiveView(context, null);
        if (pumpType != null) {
            pumpView.setPumpType(pumpType);
        }
        pumpView.setCallback(this);
        return pumpView;
    }

    private final void openPumpScreen() {
        Activity it = n();
        if (it != null) {
            k.a((Object) it, "activity ?: return");
            AnalyticsTracker.trackEvent$default(this.analytics, "pump_fab", AnalyticsAction.CLICK, null, 4, null);
            QuickAddLauncher.launch$default(QuickAddLauncher.Companion, it, null, 2, null);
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
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View w = w();
            if (w == null) {
                return null;
            }
            view = w.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void e() {
        super.e();
        clearViewCache();
    }
}
