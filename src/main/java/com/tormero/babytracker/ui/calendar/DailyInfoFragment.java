package com.tormero.babytracker.ui.calendar;

import a.f.b.g;
import a.f.b.k;

import android.app.Activity;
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
import com.tormero.babytracker.services.storage.NoteRepository;
import com.tormero.babytracker.ui.home.DailyLogsView;
import com.tormero.babytracker.ui.home.DailySummaryCardView;
import com.tormero.babytracker.util.DateUtils;
import com.tormero.babytracker.util.ui.FragmentNavigator;

import java.util.Arrays;
import java.util.HashMap;

import org.joda.time.LocalDate;
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class DailyInfoFragment extends androidx.f.a.d implements EventListener {
    private final EventBus eventRegistry = EventBus.Companion.getInstance();
    private final AnalyticsTracker screenTracker = AnalyticsTracker.Companion.getInstance();
    private final NoteRepository noteStore = NoteRepository.Companion.getInstance();
    private LocalDate infoDate;
    private Note dailyNote;
    private static final String TAG = "DailyInfoFragment";
    private static final String DATE_ARG_KEY = "daily_info_date";
    public static final DailyInfoFragment.DailyInfoFragmentFactory factory = new DailyInfoFragment.DailyInfoFragmentFactory(null);
    private HashMap _$_findViewCache;

    public DailyInfoFragment() {
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        Bundle args = this.j();
        if (args != null) {
            String dateString = args.getString(DATE_ARG_KEY);
            if (dateString != null) {
                this.infoDate = DateUtils.INSTANCE.parseDate(dateString);
                return;
            }
        }

        throw new IllegalArgumentException("No date provided");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        k.b(inflater, "inflater");
        this.screenTracker.trackScreen((Activity) this.n(), AnalyticsScreen.DAILY_INFO);
        Note note = this.noteStore.getNote(this.infoDate);
        if (note == null) {
            note = new Note(this.infoDate, null, 2, null);
        }

        this.dailyNote = note;
        EventBus eventBus = this.eventRegistry;
        EventListener listener = (EventListener) this;
        String[] events = AppEvent.Companion.getDataEvents();
        eventBus.subscribe(listener, (String[]) Arrays.copyOf(events, events.length));
        View view = inflater.inflate(com.tormero.babytracker.R.layout.daily_info_editor_fragment, container, false);
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        k.b(view, "view");
        super.a(view, savedInstanceState);
        ((DailyLogsView) this._$_findCachedViewById(com.tormero.babytracker.ViewIds.Id.logsView)).setDate(this.infoDate);
        ((DailySummaryCardView) this._$_findCachedViewById(com.tormero.babytracker.ViewIds.Id.summaryView)).setDate(this.infoDate);
        TextView dateView = (TextView) this._$_findCachedViewById(com.tormero.babytracker.ViewIds.Id.date);
        k.a(dateView, "date");
        DateTimeFormatter formatter = this.getDateFormatter();
        LocalDate date = this.infoDate;
        dateView.setText((CharSequence) formatter.print((ReadablePartial) date));
        ((ImageView) this._$_findCachedViewById(com.tormero.babytracker.ViewIds.Id.backButton)).
                setOnClickListener((android.view.View.OnClickListener) (new android.view.View.OnClickListener() {
                    public final void onClick(View it) {
                        // Last argument left to its default value
                        AnalyticsTracker.trackEvent$default(DailyInfoFragment.this.screenTracker, "daily_info",
                                AnalyticsAction.CLOSE, null, 4, null);
                        FragmentNavigator.navigateBack(DailyInfoFragment.this);
                    }
                }));
    }

    private final DateTimeFormatter getDateFormatter() {
        DateTimeFormatter formatter;
        if (LocalesManager.Companion2.getInstance().isRussian()) {
            formatter = DateTimeFormat.forPattern("d MMMM, YYYY");
            k.a(formatter, "DateTimeFormat.forPattern(\"d MMMM, YYYY\")");
        } else {
            formatter = DateTimeFormat.forPattern("MMMM d, YYYY");
            k.a(formatter, "DateTimeFormat.forPattern(\"MMMM d, YYYY\")");
        }

        return formatter;
    }

    @Override
    public void onDataChanged(String event) {
        k.b(event, "event");
        if (this.s()) {
            ((DailySummaryCardView) this._$_findCachedViewById(com.tormero.babytracker.ViewIds.Id.summaryView)).refresh();
            ((DailyLogsView) this._$_findCachedViewById(com.tormero.babytracker.ViewIds.Id.logsView)).refresh();
        }
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            View root = this.w();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void e() {
        super.e();
        this._$_clearFindViewByIdCache();
    }

    public final static class DailyInfoFragmentFactory {
        private DailyInfoFragmentFactory() {
        }

        public DailyInfoFragmentFactory(g marker) {
            this();
        }

        public final DailyInfoFragment newInstance(LocalDate date) {
            k.b(date, "date");
            DailyInfoFragment fragment = new DailyInfoFragment();
            Bundle args = new Bundle();
            args.putString(DATE_ARG_KEY, DateUtils.INSTANCE.formatDate(date));
            fragment.g(args);
            return fragment;
        }
    }
}
