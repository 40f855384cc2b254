/*
 * A form view for entering a health record: it inflates its layout, shows the chosen subtype, and
 * on the action button saves a HEALTH BabyRecord through RecordRepository. Setting subtype
 * refreshes the subtype button, the units text and whether the value section is shown. The units
 * field opens a unit dialog whose change callback re-renders the units text. Saving first checks
 * that a temperature has a nonzero value, then stores the record, notifies the callback, logs an
 * analytics STOP event and hides the keyboard.
 */
package com.tormero.babytracker.ui.tools.healthinput

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.R.id as ViewIds
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.MilkType
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.ui.common.RoundedButtonView
import com.tormero.babytracker.ui.tools.common.EditorActionListener
import com.tormero.babytracker.ui.tools.common.SubViewCallback
import com.tormero.babytracker.ui.tools.common.UnitDialogFragment
import com.tormero.babytracker.util.RecordFormatter
import com.tormero.babytracker.util.RecordStyles
import com.tormero.babytracker.util.TimeUtils
import com.tormero.babytracker.util.UnitConverter
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime

class HealthInputView constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val subtypeButton: RoundedButtonView
    /**
     * Receives onRecordsChanged and onClosed; while null, both notifications are skipped.
     */
    var callback: SubViewCallback? = null
    private val recordStore: RecordRepository
    private val eventLogger: AnalyticsTracker

    /**
     * Set to today when the view is built and only read afterwards, so records are dated on the
     * day the view was created.
     */
    private var date = LocalDate()
    private val valueInput: EditText
    private val unitsInput: EditText
    private val detailsInput: EditText

    /**
     * The setter runs its steps in order: button title and icon, then units text, then visibility
     * of the value section.
     */
    var subtype: RecordSubtype = RecordSubtype.HEALTH_MEDICATIONS
        set(subtype) {
            field = subtype
            subtypeButton.setTitle(RecordFormatter.getSubtypeShortLabel(context, subtype))
            subtypeButton.setCircleIcon(
                RecordStyles.subtypeIcon(
                    context,
                    subtype
                )
            )
            renderValueUnits()
            updateValueSection()
        }

    init {
        recordStore = RecordRepository.getInstance()
        eventLogger = AnalyticsTracker.getInstance()

        LayoutInflater.from(context).inflate(R.layout.health_active, this, true)

        subtypeButton = findViewById(ViewIds.subtype)
        findViewById<AppCompatButton>(ViewIds.actionButton).setOnClickListener(
            createActionClickListener()
        )

        valueInput = findViewById(ViewIds.value)
        valueInput.setOnEditorActionListener(EditorActionListener())
        unitsInput = findViewById(ViewIds.value_units)
        unitsInput.setOnClickListener(AppUnitClickListener())
        renderValueUnits()

        detailsInput = findViewById(ViewIds.details)
    }

    /**
     * A nonzero parsed amount is passed through fahrenheitToCelsius, while zero is returned as is,
     * so the zero check in the click listener still catches it.
     */
    private val value: Double
        get() {
            val parsed = UnitConverter.parseAmount(valueInput.text.toString())
            return if (parsed != 0.0) UnitConverter.fahrenheitToCelsius(parsed) else parsed
        }

    private fun updateValueSection() {
        // Only the temperature subtype shows the value row; every other subtype hides it.
        if (subtype == RecordSubtype.HEALTH_TEMPERATURE) {
            findViewById<LinearLayout>(ViewIds.valueSection).visibility = VISIBLE
        } else {
            findViewById<LinearLayout>(ViewIds.valueSection).visibility = GONE
        }
    }

    private fun createActionClickListener(): OnClickListener {
        return object : OnClickListener {
            override fun onClick(v: View?) {
                // Only temperature needs a nonzero value; other subtypes save without one.
                if (subtype == RecordSubtype.HEALTH_TEMPERATURE && value == 0.0) {
                    valueInput.requestFocus()
                    valueInput.setError(context.getString(R.string.growth_validation_error))
                } else {
                    valueInput.setError(null)
                    saveRecord()
                }
            }
        }

    }

    private fun saveRecord() {
        // Combines the stored date with the current clock time minus one second.
        val dateTime: LocalDateTime = date.toLocalDateTime(LocalTime().minusSeconds(1))

        val record = BabyRecord(RecordType.HEALTH, dateTime)
        record.subtype = subtype
        record.category = MilkType.NONE
        record.details = detailsInput.text.toString()
        // Amount and unit are filled in only for temperature; other subtypes keep whatever
        // BabyRecord sets by default.
        if (subtype == RecordSubtype.HEALTH_TEMPERATURE) {
            record.amount = value
            record.unit = UnitConverter.unitFor(subtype)
        }
        recordStore.save(record)

        // The callback is closed before the analytics event is sent and the keyboard is hidden.
        callback?.onClosed()
        eventLogger.trackEvent(eventKey, AnalyticsAction.STOP, record.toString())
        TimeUtils.hideKeyboard(valueInput, context)
    }

    /**
     * Also tells the callback that records changed; during init the callback is still null, so
     * nothing is notified.
     */
    private fun renderValueUnits() {
        unitsInput.setText(UnitConverter.subtypeLabel(context, subtype))
        callback?.onRecordsChanged()
    }

    inner class AppUnitClickListener : OnClickListener {
        override fun onClick(view: View) {
            val dialog = UnitDialogFragment.newInstance(subtype)
            dialog.setOnUnitsChanged(this@HealthInputView::renderValueUnits)
            // If the context is not a FragmentActivity, the dialog is never shown and the click
            // does nothing.
            if (context is FragmentActivity) {
                dialog.show((context as FragmentActivity).supportFragmentManager, "AppUnitDialog")
            }
        }
    }

    companion object {
        /**
         * Used as the event name for the analytics STOP event sent after each save.
         */
        private var eventKey = "health_active"
    }
}
