/*
 * Runs one left- or right-breast feeding session inside a FrameLayout. The action button starts or
 * stops a FEEDING record through the shared SessionRepository, and an ElapsedTimer shows the time
 * since that record's start. Whether currentRecord is set decides what the button does and whether
 * tapping the timer opens the start-time dialog. When the view is built, it adopts an active
 * breast-feeding record if the repository has one. setBreastType must run before startFeeding,
 * because the chosen subtype goes to the repository, the reminder and analytics.
 */
package com.tormero.babytracker.ui.tools.feeding

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.tormero.babytracker.R
import com.tormero.babytracker.R.id as ViewIds
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.alarm.AlarmNotifier
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.services.records.SessionRepository
import com.tormero.babytracker.ui.common.RoundedButtonView
import com.tormero.babytracker.ui.tools.common.ElapsedTimer
import com.tormero.babytracker.ui.tools.common.EditorActionListener
import com.tormero.babytracker.ui.tools.common.SubViewCallback
import com.tormero.babytracker.ui.tools.common.StartTimeDialog
import com.tormero.babytracker.util.DebouncedTextWatcher
import com.tormero.babytracker.util.TimeUtils
import com.tormero.babytracker.util.ViewAnimator

class BreastFeedingView(context: Context) : FrameLayout(context) {

    private val analytics = AnalyticsTracker.getInstance()
    private val alarmNotifier = AlarmNotifier.getInstance()
    private var recordRepository = SessionRepository.getInstance()

    /**
     * Reading this before setBreastType throws UninitializedPropertyAccessException, for example
     * if startFeeding runs first. A restored session never sets it.
     */
    private lateinit var feedingType: RecordSubtype
    var callback: SubViewCallback? = null

    /**
     * Non-null exactly while this view treats a feeding as running. startFeeding and restoreRecord
     * set it, and stopFeeding clears it.
     */
    private var currentRecord: BabyRecord? = null
    /**
     * This is a var because onStartTimeUpdated swaps in a fresh ElapsedTimer.
     */
    private var timer: ElapsedTimer

    init {
        // Inflation must come first, since every findViewById below and the timer depend on the
        // inflated children being attached to this layout.
        LayoutInflater.from(context).inflate(R.layout.feeding_breast, this, true)
        timer = ElapsedTimer(findViewById<TextView>(ViewIds.timerText))
        // configure buttons
        findViewById<RoundedButtonView>(ViewIds.breastTypeButton).visibility = View.VISIBLE
        // configure timer
        findViewById<TextView>(ViewIds.timerText).setOnClickListener { pickStartTime() }
        // configure button
        findViewById<AppCompatButton>(ViewIds.actionButton).setOnClickListener { toggleRecording() }
        // configure details
        findViewById<ImageView>(ViewIds.detailsImageView).setOnClickListener { toggleDetailsVisibility() }
        // Saves details through a debounced watcher, so fast typing does not write to the
        // repository on every keystroke.
        findViewById<AppCompatEditText>(ViewIds.breastDetailsView).addTextChangedListener(
                DebouncedTextWatcher { saveDetails() })
        findViewById<AppCompatEditText>(ViewIds.breastDetailsView).setOnEditorActionListener(
                EditorActionListener())
        // see if we're already tracking something
        restoreRecord()
    }

    /**
     * Only LEFT_BREAST and RIGHT_BREAST set a title and icon. Any other subtype throws
     * IllegalArgumentException.
     */
    fun setBreastType(feedingType: RecordSubtype) {
        this.feedingType = feedingType
        when (feedingType) {
            RecordSubtype.LEFT_BREAST -> {
                findViewById<RoundedButtonView>(ViewIds.breastTypeButton).title = context.getString(R.string.activity_left)
                findViewById<RoundedButtonView>(ViewIds.breastTypeButton).setCircleIcon(ContextCompat.getDrawable(context, R.drawable.ic_l))
            }
            RecordSubtype.RIGHT_BREAST -> {
                findViewById<RoundedButtonView>(ViewIds.breastTypeButton).title = context.getString(R.string.activity_right)
                findViewById<RoundedButtonView>(ViewIds.breastTypeButton).setCircleIcon(ContextCompat.getDrawable(context, R.drawable.ic_r))
            }
            else -> throw IllegalArgumentException()
        }
    }

    private fun toggleRecording() {
        if (currentRecord == null) {
            startFeeding()
        } else {
            stopFeeding()
        }
    }

    /**
     * Starts the timer from the stored record's fromDate rather than the current time, so the
     * display matches the saved start. The !! relies on startRecord returning a record.
     */
    fun startFeeding() {
        // show the finish label
        findViewById<AppCompatButton>(ViewIds.actionButton).setText(R.string.app_finish)
        // start new activity
        currentRecord = recordRepository.startRecord(RecordType.FEEDING, feedingType)
        // update timer
        timer.start(currentRecord!!.fromDate)
        // schedule a reminder
        alarmNotifier.notifyInProgress(RecordType.FEEDING, feedingType)
        // track user stats
        analytics.trackEvent("feeding_breast", AnalyticsAction.START, feedingType.name)
        // callback
        callback?.onTrackingStarted()
    }

    /**
     * Clears currentRecord and stops the timer before closing the record. The value returned by
     * stopRecord is only passed to analytics as a string label.
     */
    private fun stopFeeding() {
        // hide keyboard
        TimeUtils.hideKeyboard(findViewById<AppCompatEditText>(ViewIds.breastDetailsView), context)
        // show the start label
        findViewById<AppCompatButton>(ViewIds.actionButton).setText(R.string.app_start)
        // stop running timer
        currentRecord = null
        timer.stop()
        // update activity
        val result = recordRepository.stopRecord(RecordType.FEEDING)
        // update the reminder
        alarmNotifier.cancelRecordNotification(RecordType.FEEDING)
        // track user stats
        analytics.trackEvent("feeding_breast", AnalyticsAction.STOP, result.toString())
        // callback
        callback?.onClosed()
    }

    /**
     * Adopts an active FEEDING record only when its subtype is a breast side. Any other subtype
     * leaves the view idle with the Start label. The details field is bound only on this path.
     */
    private fun restoreRecord() {
        // check if we're already currently tracking a feeding
        val activity = recordRepository.findActiveRecord(RecordType.FEEDING)
        if (activity != null) {
            // check if it's a breast feeding
            if (activity.subtype in arrayOf(RecordSubtype.LEFT_BREAST, RecordSubtype.RIGHT_BREAST)) {
                currentRecord = activity
                // bind the details field
                TimeUtils.bindToolDetails(RecordType.FEEDING, findViewById<AppCompatEditText>(ViewIds.breastDetailsView))
                // enable the timer
                timer.start(activity.fromDate)
                // show the finish label since a feeding is running
                findViewById<AppCompatButton>(ViewIds.actionButton).setText(R.string.app_finish)
                // track user stats
                analytics.trackEvent("feeding_breast", AnalyticsAction.LOAD)
            }
        }
    }

    /**
     * Stops only the on-screen timer. The record stays open in the repository, so a later view can
     * restore it.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // stop timer from firing
        timer.stop()
    }

    /**
     * Writes to whichever FEEDING record the repository considers active, looked up by type rather
     * than through currentRecord.
     */
    private fun saveDetails() {
        recordRepository.setDetails(RecordType.FEEDING, findViewById<AppCompatEditText>(ViewIds.breastDetailsView).text.toString())
    }

    /**
     * The icon tint follows the new state: feeding colour when expanded, secondary text colour
     * when collapsed. The keyboard is hidden in both cases.
     */
    private fun toggleDetailsVisibility() {
        val details = findViewById<AppCompatEditText>(ViewIds.breastDetailsView)
        if (details.visibility == View.VISIBLE) {
            ViewAnimator.collapse(details)
            findViewById<ImageView>(ViewIds.detailsImageView).setColorFilter(ContextCompat.getColor(context, R.color.secondary_text))

        } else {
            ViewAnimator.expand(details)
            findViewById<ImageView>(ViewIds.detailsImageView).setColorFilter(ContextCompat.getColor(context, R.color.feeding_primary))
        }
        // hide keyboard
        TimeUtils.hideKeyboard(details, context)
    }

    /**
     * Casting context to Activity requires this view to be created with an Activity context,
     * otherwise a ClassCastException is thrown.
     */
    private fun pickStartTime() {
        if (currentRecord == null) {
            // not tracking anything
            return
        }
        val dlg = StartTimeDialog(context as Activity, RecordType.FEEDING)
        dlg.setOnStartTimeUpdated(::onStartTimeUpdated)
        dlg.show()
    }

    /**
     * Re-reads the active record because the dialog changed its start time in the repository. If
     * none is found, the old timer keeps running.
     */
    private fun onStartTimeUpdated() {
        // get current activity
        val currentActivity = recordRepository.findActiveRecord(RecordType.FEEDING)
        currentActivity?.let {
            // create a new timer and start it on the new date
            timer.stop()
            timer = ElapsedTimer(findViewById<TextView>(ViewIds.timerText))
            timer.start(currentActivity.fromDate)
        }
    }
}
