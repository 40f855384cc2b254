/*
 * Shows one day's logs and summary for a date passed through the fragment arguments.
 * factory.create writes the date as a string into the arguments, onCreate parses it back and fails
 * if it is absent, and the later lifecycle methods all read infoDate. While the view exists the
 * fragment listens on the event bus for data events and refreshes both child views on each one.
 * onDestroyView drops that subscription and the cached view lookups.
 */
package com.tormero.babytracker.ui.calendar;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.babytracker.db.model.Note;
import com.tormero.babytracker.services.LocalesManager;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsScreen;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.services.events.EventListener;
import com.tormero.babytracker.services.repository.NoteRepository;
import com.tormero.babytracker.ui.home.DailyLogsView;
import com.tormero.babytracker.ui.home.DailySummaryCardView;
import com.tormero.babytracker.util.DateUtils;
import com.tormero.babytracker.util.ui.FragmentNavigator;

import java.util.Arrays;
import java.util.HashMap;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class DailyInfoFragment extends androidx.fragment.app.Fragment implements EventListener {
    private final EventBus eventRegistry = EventBus.Companion.getInstance();
    private final AnalyticsTracker screenTracker = AnalyticsTracker.Companion.getInstance();
    private final NoteRepository noteStore = NoteRepository.Companion.getInstance();
    /**
     * Set in onCreate; every later step relies on it being non-null.
     */
    private LocalDate infoDate;
    private Note dailyNote;
    private static final String TAG = "DailyInfoFragment";
    private static final String DATE_ARG_KEY = "daily_info_date";
    public static final DailyInfoFragment.DailyInfoFragmentFactory factory = new DailyInfoFragment.DailyInfoFragmentFactory(null);
    /**
     * Maps view id to the View found under the current root view.
     */
    private HashMap viewCache;

    public DailyInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            String dateString = args.getString(DATE_ARG_KEY);
            if (dateString != null) {
                this.infoDate = DateUtils.INSTANCE.parseDate(dateString);
                return;
            }
        }

        // Reached when there are no arguments or no date string, so a fragment not built through
        // factory.create cannot start.
        throw new IllegalArgumentException("No date provided");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.screenTracker.trackScreen(this.getActivity(), AnalyticsScreen.DAILY_INFO);
        // When no note is stored for the day, a new Note object for that date is built here
        // instead.
        Note note = this.noteStore.getNote(this.infoDate);
        if (note == null) {
            note = new Note(this.infoDate, null, 2, null);
        }

        this.dailyNote = note;
        String[] events = AppEvent.Companion.getDataEvents();
        // Pairs with the unsubscribe in onDestroyView, so events are handled only between view
        // creation and view destruction.
        this.eventRegistry.subscribe(this, Arrays.copyOf(events, events.length));
        return inflater.inflate(com.tormero.babytracker.R.layout.daily_info_editor_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((DailyLogsView) this.findCachedView(com.tormero.babytracker.R.id.logsView)).setDate(this.infoDate);
        ((DailySummaryCardView) this.findCachedView(com.tormero.babytracker.R.id.summaryView)).setDate(this.infoDate);
        // Header shows infoDate in the locale-dependent pattern chosen by getDateFormatter.
        TextView dateView = (TextView) this.findCachedView(com.tormero.babytracker.R.id.date);
        DateTimeFormatter formatter = this.getDateFormatter();
        LocalDate date = this.infoDate;
        dateView.setText(formatter.print(date));
        ((ImageView) this.findCachedView(com.tormero.babytracker.R.id.backButton)).
                setOnClickListener((new android.view.View.OnClickListener() {
                    public final void onClick(View it) {
                        // The close action is logged before navigating back.
                        DailyInfoFragment.this.screenTracker.trackEvent("daily_info", AnalyticsAction.CLOSE);
                        FragmentNavigator.goBack(DailyInfoFragment.this);
                    }
                }));
    }

    private final DateTimeFormatter getDateFormatter() {
        DateTimeFormatter formatter;
        // Russian puts the day before the month name, every other locale the month first, so day 5
        // reads as "5 <month>, <year>" versus "<month> 5, <year>"; YYYY is Joda's year-of-era
        // field.
        if (LocalesManager.Companion.getInstance().isRussian()) {
            formatter = DateTimeFormat.forPattern("d MMMM, YYYY");
        } else {
            formatter = DateTimeFormat.forPattern("MMMM d, YYYY");
        }

        return formatter;
    }

    @Override
    public void onEvent(String event) {
        // Refreshes only while the fragment is attached to its activity; otherwise the event is
        // ignored.
        if (this.isAdded()) {
            ((DailySummaryCardView) this.findCachedView(com.tormero.babytracker.R.id.summaryView)).refresh();
            ((DailyLogsView) this.findCachedView(com.tormero.babytracker.R.id.logsView)).refresh();
        }
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Looks up each view under getView once and remembers it; returns null without caching when
     * there is no root view, and an id that is not found is stored as null and looked up again on
     * the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.eventRegistry.unsubscribe(this);
        // Clearing here stops lookups from returning views of the destroyed hierarchy once
        // onCreateView inflates a new one.
        this.clearViewCache();
    }

    public final static class DailyInfoFragmentFactory {
        private DailyInfoFragmentFactory() {
        }

        public DailyInfoFragmentFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The date goes through DateUtils.formatDate so onCreate can rebuild it with parseDate,
         * and as an argument it is kept when the system recreates the fragment.
         */
        public final DailyInfoFragment create(LocalDate date) {
            DailyInfoFragment fragment = new DailyInfoFragment();
            Bundle args = new Bundle();
            args.putString(DATE_ARG_KEY, DateUtils.INSTANCE.formatDate(date));
            fragment.setArguments(args);
            return fragment;
        }
    }
}
