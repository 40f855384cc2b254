/*
 * Hosts the home screen: it wires the tools strip, the in-progress and latest-activity views and
 * the all-logs button, then keeps the screen in step with the event bus. Every event received
 * while the view exists may schedule an alarm, refreshes today's summary and recomputes which
 * cards are shown. Visibility depends on record and session counts, the summary's item count, and
 * a survey rule. That rule compares the session date stored before this fragment was built with
 * today, and writes today back on every refresh. Subscribing in onViewCreated and unsubscribing in
 * onDestroyView keeps event handling inside the view's lifetime, which matters because the
 * handlers call requireView.
 */
package com.tormero.babytracker.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.alarm.AlarmScheduler
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.services.records.SessionRepository
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.services.events.EventListener
import com.tormero.babytracker.ui.alarm.AlarmUiHelper
import com.tormero.babytracker.ui.tools.ActivityCallback
import com.tormero.babytracker.ui.tools.SessionGrouper
import com.tormero.babytracker.util.ui.FragmentNavigator
import org.joda.time.LocalDate

/**
 * Main fragment.
 *
 * Events are the source of truth for the fragment refresh.
 * In order to refresh the home screen, subscribe to all events.
 * */
class HomeFragment : Fragment(), EventListener, ActivityCallback {
    private var recordRepository = RecordRepository.getInstance()
    private var sessions = SessionRepository.getInstance()
    private var preferences = AppSettings.factory.getInstance()
    /**
     * Read once at construction, before getSurveyVisibility overwrites the stored date with today,
     * so every refresh of this instance still compares against the date that was stored before it.
     */
    private val previousSessionDate = preferences.lastSessionDate
    private var eventBus = EventBus.getInstance()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ToolsNavigationView>(R.id.toolsNavigationView).onToolClicked =
                this::openTool
        requireView().findViewById<BabyActivityInProgressView>(R.id.babyActivityInProgressView).setCallback(this)
        requireView().findViewById<LatestActivityView>(R.id.latestActivityView).setCallback(this)

        requireView().findViewById<AppCompatButton>(R.id.allLogsButton)
                .setOnClickListener(createAllLogsClickListener())

        // subscribe to events that affect the home screen
        eventBus.subscribe(this, *AppEvent.EventNames.allEvents())

        // Sets the initial state; after this, updates come only through onEvent.
        refreshVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this the bus would keep calling onEvent, and its requireView throws once the
        // view is gone.
        eventBus.unsubscribe(this)
    }

    override fun openTool(toolType: RecordType) {
        // With no host activity, nothing is opened. The canonical class name serves as both the
        // fragment tag and the back-stack entry name, so pressing back removes the tool screen
        // again.
        val parentFragmentManager = activity?.supportFragmentManager ?: return
        val recordFragment = SessionGrouper.createFragment(toolType)

        parentFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .add(R.id.full_screen_container, recordFragment, recordFragment.javaClass.canonicalName)
                .addToBackStack(recordFragment.javaClass.canonicalName)
                .commit()
    }

    private fun createAllLogsClickListener(): View.OnClickListener {
        return View.OnClickListener {
            val fragment = AllLogsFragment()

            // If the context is not a FragmentActivity, the click does nothing.
            if (context is FragmentActivity) {
                FragmentNavigator.show(fragment, context as FragmentActivity)
            }
        }
    }

    override fun onEvent(event: String) {
        val alarmType = AlarmUiHelper.fromEvent(event)
        if (alarmType != null) AlarmScheduler.instance.scheduleAlarm(alarmType)
        // The summary is refreshed first because refreshVisibility reads its itemsCount to decide
        // whether the today card is shown.
        requireView().findViewById<DailySummaryView>(R.id.todaySummary).refresh()
        refreshVisibility()
    }

    private fun refreshVisibility() {
        val recordCount = recordRepository.recordCount()

        // With no records, the welcome view shows only if there are also no sessions, and the
        // all-logs button is hidden.
        if (recordCount == 0) {
            requireView().findViewById<View>(R.id.welcomeView).visibility =
                    if (sessions.count() == 0) View.VISIBLE else View.GONE
            requireView().findViewById<AppCompatButton>(R.id.allLogsButton).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.welcomeView).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.allLogsButton).visibility = View.VISIBLE
        }

        requireView().findViewById<SurveyView>(R.id.surveyView).visibility = getSurveyVisibility(recordCount)

        // hide "today" card if empty (no items today)
        requireView().findViewById<CardView>(R.id.todaySummaryCard).visibility =
                if (requireView().findViewById<DailySummaryView>(R.id.todaySummary).itemsCount > 0) View.VISIBLE else View.GONE
    }

    // show survey only if there are records, the last session was more than 2 days ago and it hasn't been given yet
    private fun getSurveyVisibility(recordCount: Int): Int {
        val lastSessionDate = previousSessionDate
        val surveyGiven = preferences.isSurveyGiven

        // Set new session date
        val todayDate = LocalDate()
        // Runs on every refresh, so after the first call the stored date is today; the comparison
        // below uses the value captured at construction instead.
        preferences.lastSessionDate = todayDate

        // isBefore is strict and the cutoff is today minus two days, so a stored date three days
        // back shows the survey and one two days back does not; a null stored date hides it.
        return if (recordCount != 0 && lastSessionDate != null && lastSessionDate.isBefore(todayDate.minusDays(2)) && !surveyGiven) View.VISIBLE else View.GONE
    }

    companion object {
        private const val TAG = "HomeFragment"
    }
}
