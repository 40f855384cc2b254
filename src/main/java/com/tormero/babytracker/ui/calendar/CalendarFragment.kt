/*
 * Hosts the calendar grid and the panel with details for the chosen day, and keeps both in step
 * with the app's data. In onCreate it builds the model and subscribes to record, note,
 * baby-selection and settings events on the event bus. It drops that subscription in onDestroy.
 * Once the view exists, it wires the calendar callbacks, sets the first day of the week, and loads
 * the model around today. Clicks and long clicks on a day update the panel, and a month change
 * moves the model's range and redraws. Every bus event triggers a full refresh, but only while the
 * fragment still has a view.
 */
package com.tormero.babytracker.ui.calendar

import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.LocalesManager
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.services.events.EventListener
import com.tormero.babytracker.ui.calendar.view.CalendarCellDrawer
import com.tormero.babytracker.ui.calendar.view.CalendarView
import com.tormero.babytracker.ui.notes.TimelineFactory
import java.util.Calendar
import org.joda.time.LocalDate

class CalendarFragment : Fragment(), EventListener {

    private val tracker = AnalyticsTracker.getInstance()
    private val eventBus: EventBus = EventBus.getInstance()
    private val settings = AppSettings.factory.getInstance()
    private val localeManager: LocalesManager = LocalesManager.getInstance()

    /**
     * Starts as today and is remembered so that refreshCalendar can show the same day again after
     * the data changes.
     */
    private var selectedDate: LocalDate = LocalDate()
    private lateinit var model: CalendarModel
    /**
     * These getters call requireView on every access, so they throw if used before onCreateView or
     * after the view is destroyed.
     */
    private val timelineButton: View get() = requireView().findViewById(R.id.timelineButton)
    private val calendarView: CalendarView get() = requireView().findViewById(R.id.calendarView)
    private val dailyInfoView: DailyInfoView get() = requireView().findViewById(R.id.dailyInfoView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The model is created before any view exists, and the cast assumes the host context is a
        // FragmentActivity.
        model = CalendarModel(context as FragmentActivity)
        // The spread operator passes the array of record event names as separate vararg arguments.
        eventBus.subscribe(this, *AppEvent.EventNames.recordEvents)
        eventBus.subscribe(this, AppEvent.EventNames.noteEvent())
        eventBus.subscribe(this, AppEvent.EventNames.babySelected())
        eventBus.subscribe(this, AppEvent.EventNames.settingsEvent())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.calendar_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        timelineButton.setOnClickListener {
            openTimeline()
        }

        bindCalendarListeners()
    }

    private fun bindCalendarListeners() {
        calendarView.setOnDateClickListener { onSelectDate(it) }
        calendarView.setOnDateLongClickListener { this.onLongClickDate(it) }
        calendarView.setOnChangeMonth { this.onChangeMonth(it) }
        calendarView.setDrawCellBackground { date, canvas ->
            drawCellBackground(date, canvas)
        }
        // Only the locale's week start is used, for example Sunday for a US locale and Monday for
        // most European ones.
        val locale = Calendar.getInstance(localeManager.originalLocale)
        calendarView.setFirstDayOfWeek(locale.firstDayOfWeek)
        calendarView.setup()
        // The first range is set from today's date, and days are loaded only after the calendar
        // has its callbacks and setup.
        model.setDateRange(LocalDate())
        model.reloadDays()
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unsubscribe(this)
    }

    /**
     * The model is reloaded before the grid redraws, so that drawCellBackground reads fresh data;
     * the panel is then rebuilt for the remembered date.
     */
    fun refreshCalendar() {
        model.reloadDays()
        calendarView.refresh()
        dailyInfoView.setDate(selectedDate)
    }

    /**
     * This only updates the remembered date and the panel; the model and the grid are left as they
     * are.
     */
    fun onSelectDate(date: LocalDate) {
        this.selectedDate = date
        tracker.trackEvent(
            "calendar_day",
            AnalyticsAction.CLICK,
            date.toString()
        )
        dailyInfoView.setDate(date)
    }

    fun onLongClickDate(date: LocalDate) {
        onSelectDate(date)
    }

    /**
     * The date received from the calendar becomes the model's new range, and the full refresh then
     * redraws the cells and the panel.
     */
    fun onChangeMonth(date: LocalDate) {
        tracker.trackEvent(
            "calendar_month",
            AnalyticsAction.EDIT, date.toString()
        )
        model.setDateRange(date)
        refreshCalendar()
    }

    /**
     * A new drawer is built for each cell draw, and the !! throws if the fragment is no longer
     * attached.
     */
    fun drawCellBackground(date: LocalDate, canvas: Canvas) {
        val context = context!!
        CalendarCellDrawer(context, model).draw(date, canvas)
    }

    private fun openTimeline() {
        tracker.trackEvent(
            "timeline",
            AnalyticsAction.CLICK
        )
        val timeline = TimelineFactory.create()
        timeline.show(activity as FragmentActivity)
    }

    /**
     * The event name is ignored, so every subscribed event causes the same refresh; the guard
     * keeps requireView from throwing when the fragment has no view.
     */
    override fun onEvent(event: String) {
        if (isAdded && view != null) {
            refreshCalendar()
        }
    }
}
