/*
 * Shows and drives one pump session: the action button calls startPumping when activeRecord is
 * null and stopPumping otherwise. SessionRepository holds the record that restoreState and the
 * start-time dialog read back. The volume field saves through a debounced watcher, and a unit
 * change saves again before relabelling. Each start or stop also updates the elapsed timer, button
 * text, analytics event and in-progress notification, and informs the optional callback.
 */
package com.tormero.babytracker.ui.tools.pump

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity

import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.MeasureUnit
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.alarm.AlarmNotifier
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.services.records.SessionRepository
import com.tormero.babytracker.ui.common.RoundedButtonView
import com.tormero.babytracker.ui.tools.common.EditorActionListener
import com.tormero.babytracker.ui.tools.common.ElapsedTimer
import com.tormero.babytracker.ui.tools.common.SubViewCallback
import com.tormero.babytracker.ui.tools.common.StartTimeDialog
import com.tormero.babytracker.ui.tools.common.UnitDialogFragment
import com.tormero.babytracker.util.DebouncedTextWatcher
import com.tormero.babytracker.util.TimeUtils
import com.tormero.babytracker.util.RecordFormatter
import com.tormero.babytracker.util.RecordStyles
import com.tormero.babytracker.util.UnitConverter

/**
 * Active pumping interface component.
 *
 * Displays Start/Stop button, running timer, and amount input when pumping
 * is active. Manages the pump timing session lifecycle and restores active
 * sessions from the database.
 */
class PumpActiveView : FrameLayout {

    // --- Dependencies ---
    private var recordService: SessionRepository = SessionRepository.getInstance()
    private val alarmNotifier: AlarmNotifier = AlarmNotifier.getInstance()
    private val eventLogger: AnalyticsTracker = AnalyticsTracker.getInstance()

    // --- View references ---
    private lateinit var pumpTypeButton: RoundedButtonView
    private lateinit var elapsedTimer: ElapsedTimer
    private lateinit var actionButton: AppCompatButton
    private lateinit var volumeInput: EditText
    private lateinit var unitsInput: EditText

    // --- State ---
    private var pumpType: RecordSubtype = RecordSubtype.PUMP_LEFT

    /**
     * Non-null only while a session runs in this view. The action button and the start-time
     * listener use it to choose what a tap does.
     */
    private var activeRecord: BabyRecord? = null

    /** Optional callback for pump lifecycle events. */
    var callback: SubViewCallback? = null

    /**
     * Views are looked up before restoreState runs, because restoring writes to the timer, the
     * volume field and the button.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.pump_active, this, true)

        pumpTypeButton = view.findViewById(R.id.typeButton)

        val timerTextView = view.findViewById<TextView>(R.id.timerText)
        timerTextView.setOnClickListener(StartTimeClickListener())
        elapsedTimer = ElapsedTimer(timerTextView)

        actionButton = view.findViewById(R.id.actionButton)
        actionButton.setOnClickListener(createActionClickListener())

        // Setup volume input
        volumeInput = view.findViewById(R.id.volumeNumber)
        // saveVolume runs from the debounced watcher rather than only at stop, so the amount is
        // stored while the session is still running.
        volumeInput.addTextChangedListener(
            DebouncedTextWatcher { saveVolume() }
        )
        volumeInput.setOnEditorActionListener(EditorActionListener())

        // Setup units input
        unitsInput = view.findViewById(R.id.volumeUnits)
        unitsInput.setOnClickListener(UnitsClickListener())
        // Sets the label for the unit preference at construction time; onUnitsChanged refreshes it
        // later.
        unitsInput.setText(UnitConverter.getVolumeLabel(context))

        restoreState()
    }

    /** Sets the pump type and updates the type button's title and icon. */
    fun setPumpType(pumpType: RecordSubtype) {
        // Changes only the field and the button; activeRecord is not touched, so the new subtype
        // applies to the next startPumping call.
        this.pumpType = pumpType
        pumpTypeButton.setTitle(RecordFormatter.getSubtypeShortLabel(context, pumpType))
        pumpTypeButton.setCircleIcon(RecordStyles.subtypeIcon(context, pumpType))
    }

    /** Starts a new pump session. */
    fun startPumping() {
        // The repository creates the record and its start date, and the timer counts from that
        // date. The non-null assertion relies on startRecord returning a record.
        activeRecord = recordService.startRecord(RecordType.PUMP, pumpType)
        elapsedTimer.start(activeRecord!!.fromDate)

        actionButton.setText(R.string.app_finish)
        eventLogger.trackEvent("pump_active", AnalyticsAction.START)
        alarmNotifier.notifyInProgress(RecordType.PUMP, pumpType)
        callback?.onTrackingStarted()
    }

    /**
     * Restores an active pump session from the database if one exists.
     */
    private fun restoreState() {
        // Returns early when no PUMP record is active, which leaves the view in its idle start
        // state.
        val record = recordService.findActiveRecord(RecordType.PUMP) ?: return

        activeRecord = record
        elapsedTimer.start(record.fromDate)
        // Passes through formatAmount, so a null or zero stored amount leaves the field empty.
        volumeInput.setText(formatAmount(record.amount))
        actionButton.setText(R.string.app_finish)
        eventLogger.trackEvent("pump_active", AnalyticsAction.LOAD)
    }

    /**
     * Stops the active pump session.
     */
    private fun stopPumping() {
        // Clearing activeRecord first means the next tap on the button starts a new session.
        activeRecord = null
        elapsedTimer.stop()

        // The returned record is used only as the analytics label.
        val record = recordService.stopRecord(RecordType.PUMP)
        actionButton.setText(R.string.app_start)
        TimeUtils.hideKeyboard(volumeInput, context)
        eventLogger.trackEvent("pump_active", AnalyticsAction.STOP, record.toString())
        alarmNotifier.cancelRecordNotification(RecordType.PUMP)
        callback?.onClosed()
    }

    /**
     * Saves the current volume amount to the database.
     */
    private fun saveVolume() {
        // The parsed value goes through ozToMl and is stored as MILLILITRES.
        val inputValue = UnitConverter.parseAmount(volumeInput.text.toString())
        val volumeMl = UnitConverter.ozToMl(inputValue)
        recordService.saveAmount(RecordType.PUMP, volumeMl, MeasureUnit.MILLILITRES)
    }

    /** Cleans up the timer when the view is detached from the window. */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the ticking display stops here, and stopRecord is not called. The session stays
        // active in the repository, so a later instance picks it up in restoreState.
        elapsedTimer.stop()
    }

    private fun createActionClickListener(): OnClickListener {
        return object : OnClickListener {
            override fun onClick(v: View) {
                if (activeRecord == null) startPumping() else stopPumping()
            }
        }
    }

    // === Units ===

    private inner class UnitsClickListener : OnClickListener {
        override fun onClick(v: View) {
            val dialog = UnitDialogFragment.newInstance(pumpType)
            dialog.setOnUnitsChanged(this@PumpActiveView::onUnitsChanged)
            // The dialog appears only when the view's context is a FragmentActivity. Otherwise the
            // click does nothing.
            val activity = context
            if (activity is FragmentActivity) {
                dialog.show(activity.supportFragmentManager, "AppUnitDialog")
            }
        }
    }

    /**
     * Applies units change: saves the current volume and updates the units label.
     */
    private fun onUnitsChanged() {
        // Saving before relabelling stores the field's text as it stands at the moment the unit
        // changes.
        saveVolume()
        unitsInput.setText(UnitConverter.getVolumeLabel(context))
        callback?.onRecordsChanged()
    }

    /** Formats a volume stored in mL to a display-ready string in current units. */
    private fun formatAmount(volumeMl: Double?): String {
        // For example, null, 0.0 or -5.0 yield "". A value of 120.0 is passed to
        // UnitConverter.formatAmount as millilitres.
        return if (volumeMl != null && volumeMl > 0) UnitConverter.formatAmount(volumeMl, MeasureUnit.MILLILITRES) else ""
    }

    // === Timer ===

    /**
     * Recreates ElapsedTimer after start time changes, using the active
     * record's start date if one is found.
     */
    private fun onStartTimeUpdated() {
        // Re-reads the record so the timer uses the start date as changed by the dialog. If no
        // record is active, the existing timer is left running.
        val record = recordService.findActiveRecord(RecordType.PUMP)
        if (record != null) {
            elapsedTimer.stop()
            // The old timer is stopped before a fresh ElapsedTimer wraps the same timerText view,
            // so the two never update it together.
            val newView = findViewById<TextView>(R.id.timerText)
            elapsedTimer = ElapsedTimer(newView)
            elapsedTimer.start(record.fromDate)
        }
    }

    private inner class StartTimeClickListener : OnClickListener {
        override fun onClick(v: View) {
            // Start time can be edited only during a running session, and taps while idle are
            // ignored. The cast requires the context to be an Activity.
            if (activeRecord != null) {
                StartTimeDialog(context as Activity, RecordType.PUMP).apply {
                    setOnStartTimeUpdated(this@PumpActiveView::onStartTimeUpdated)
                    show()
                }
            }
        }
    }

    companion object
}
