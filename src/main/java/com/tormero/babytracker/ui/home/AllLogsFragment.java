/*
 * Shows every record type in one list without the timeline, and offers a back button and a CSV
 * export button. onCreateView inflates the layout, configures the BabyRecordsListView, loads it
 * once, subscribes to record and session events and reports the ALL_LOGS screen to analytics. From
 * then on, onEvent reloads the list on each such event. onDestroyView drops the subscriptions,
 * reports the HOME screen and empties the view cache. The analytics tracker and event bus are
 * shared instances fetched in the constructor, so they exist before onCreateView runs.
 */
package com.tormero.babytracker.ui.home;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.CsvExporter;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsScreen;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.services.events.EventListener;
import com.tormero.babytracker.ui.common.BabyRecordsListView;
import com.tormero.babytracker.util.TimeUtils;
import com.tormero.babytracker.util.ui.FragmentNavigator;

import java.util.Arrays;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AllLogsFragment extends Fragment implements EventListener {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private static final String TAG = "AllLogsFragment";
    private AnalyticsTracker analytics;
    private EventBus eventBus;
    private BabyRecordsListView babyRecordsListView;
    /**
     * Maps view ids to views found under the fragment's root view. findViewById creates it lazily,
     * and onDestroyView empties it so views from a destroyed layout are not handed out.
     */
    private HashMap viewCache;

    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View v = inflater.inflate(R.layout.all_logs_fragment, container, false);
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        ImageView backButton = (ImageView)v.findViewById(R.id.backButton);
        backButton.setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                // The button is looked up again through the cached findViewById instead of using
                // the clicked view; the result is only used to hide the keyboard.
                AllLogsFragment.this.onCloseClicked(AllLogsFragment.this.findViewById(R.id.backButton));
            }
        }));
        TextView exportButton = (TextView)v.findViewById(R.id.export_button);
        exportButton.setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                AllLogsFragment.this.openMainScreen();
            }
        }));

        BabyRecordsListView listView = (BabyRecordsListView)v.findViewById(R.id.babyRecordsList);
        Intrinsics.checkExpressionValueIsNotNull(listView, "v.babyRecordsList");
        // The field is assigned before any configuration below; each later read rechecks it and
        // throws if it were still unset.
        this.babyRecordsListView = listView;

        BabyRecordsListView recordsList = this.babyRecordsListView;
        if (recordsList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("babyRecordsListView");
        }

        RecordType[] allTypes = RecordType.values();
        // Passing a copy of every RecordType value makes the list show all record kinds, not a
        // filtered subset.
        RecordType[] types = Arrays.copyOf(allTypes, allTypes.length);
        recordsList.setTypes(types);
        recordsList = this.babyRecordsListView;
        if (recordsList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("babyRecordsListView");
        }

        recordsList.setShowTimeline(false);
        recordsList = this.babyRecordsListView;
        if (recordsList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("babyRecordsListView");
        }

        // Loads the list once here; any later reload happens only through onEvent.
        recordsList.refresh();

        String[] recordEvents = AppEvent.EventNames.getRecordEvents();
        String[] events = Arrays.copyOf(recordEvents, recordEvents.length);
        // Record and session events are subscribed separately, but the single unsubscribe in
        // onDestroyView removes both.
        this.eventBus.subscribe(this, events);
        events = AppEvent.EventNames.getSessionEvents();
        this.eventBus.subscribe(this, events);
        this.analytics.trackScreen(this.getActivity(), AnalyticsScreen.ALL_LOGS);

        return v;

    }

    /**
     * The event name is ignored: any subscribed record or session event triggers a full reload of
     * the list.
     */
    public void onEvent(@NotNull String event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        BabyRecordsListView recordsList = this.babyRecordsListView;
        if (recordsList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("babyRecordsListView");
        }

        recordsList.refresh();
    }

    /**
     * Logs the close under the all_logs category, hides the soft keyboard for the given view, then
     * navigates back from this fragment.
     */
    private final void onCloseClicked(View v) {
        this.analytics.trackEvent("all_logs", AnalyticsAction.CLOSE);
        TimeUtils.INSTANCE.hideKeyboard(v, this.getContext());
        FragmentNavigator.goBack(this);
    }

    // Starts the CSV export of the records.
    private final void openMainScreen() {
        Context activity = this.getActivity();
        if (activity != null) {
            CsvExporter.Companion exporter = CsvExporter.Companion;
            Intrinsics.checkExpressionValueIsNotNull(activity, "it");
            exporter.show(activity);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.eventBus.unsubscribe(this);
        // Once this view is gone, marks HOME as the current analytics screen.
        this.analytics.trackScreen(this.getActivity(), AnalyticsScreen.HOME);
        this.clearViewCache();

    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Returns the cached view for the id, or looks it up under the root view and caches it. It
     * returns null without caching when the fragment has no view yet. A null lookup result is
     * stored, but null reads as a miss, so that id is looked up again on every call.
     */
    public View findViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public AllLogsFragment() {
        super();
        this.analytics = AnalyticsTracker.Companion.getInstance();
        this.eventBus = EventBus.Companion.getInstance();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
