/*
 * Shows a dialog for entering or editing one growth measurement, using a whole-number picker, a
 * fraction picker and a date chooser. Construction inflates the layout, gets the limits and units
 * for the subtype from GrowthConfig, fills the pickers and switches to edit mode when the record
 * has an id. On OK, the two picker values are combined into a display-unit amount, converted for
 * storage, saved, tracked and announced on the event bus. Removal follows the same path with
 * delete. The BabyRecord passed in is changed in place by both date selection and saving.
 */
package com.tormero.babytracker.ui.tools.growth

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.MilkType
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.services.events.AppEvent.EventNames
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.ui.tools.common.Showable
import com.tormero.babytracker.ui.tools.growth.units.GrowthConfig
import com.tormero.babytracker.util.TimeUtils
import com.tormero.babytracker.util.UnitConverter
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
import java.util.Locale
import kotlin.math.floor
import kotlin.math.round

/**
 * The default record is a new GROWTH entry stamped with the current date and time, so new
 * measurements start on today.
 */
class GrowthDialog(
    private val context: Context,
    subtype: RecordSubtype,
    private val initialAmount: Double?,
    private val record: BabyRecord = BabyRecord(
        RecordType.GROWTH,
        LocalDateTime(),
    )
) : Showable, DatePickerDialog.OnDateSetListener {

    private val tracker: AnalyticsTracker = AnalyticsTracker.getInstance()
    private val settings: AppSettings = AppSettings.instance
    private var recordRepository = RecordRepository.getInstance()
    private val eventBus = EventBus.getInstance()
    private val config = GrowthConfig.create(subtype, settings)
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.weight_picker_dialog, null, false)
    /**
     * Declared before the init block so that setupPickers, which reads it, sees a built list;
     * properties and init run in textual order.
     */
    private val fractionSteps = buildSteps(config.fractionDivisions, config.fractionStep)
    /**
     * The negative button has no listener and only closes the dialog; the positive button saves
     * first and then the dialog closes itself.
     */
    private val dialog = AlertDialog.Builder(context)
        .setNegativeButton(context.getString(R.string.app_cancel), null)
        .setPositiveButton(context.getString(R.string.app_ok)) { _, _ -> onConfirmClicked() }
        .setView(rootView)
        .create()

    /**
     * Opens an existing record for editing, taking its subtype and stored amount from the record
     * itself.
     */
    constructor(activity: Activity, record: BabyRecord) : this(activity, record.subtype, record.amount, record)

    init {
        setupPickers()

        rootView.dateLabel.text = TimeUtils.formatFullDate(record.fromDate.toLocalDate())

        rootView.subtypeNameView.text = context.getString(config.nameResource).lowercase(Locale.getDefault())

        rootView.removeView.setOnClickListener {
            onRemoveClicked()
        }

        rootView.pickDateView.setOnClickListener {
            onDateClicked()
        }

        rootView.dateLabel.setOnClickListener {
            onDateClicked()
        }

        // Edit mode needs a non-null, non-empty id; a fresh record keeps the remove button in its
        // layout default state.
        if (!record.id.isNullOrEmpty()) {
            showEditMode()
        }
    }

    private fun setupPickers() {
        // The initial amount is in storage units and is converted to the display unit; with no
        // amount, the configured default is used.
        val defaultAmount = initialAmount?.let { UnitConverter.convertForDisplay(it, config.unit) } ?: config.defaultAmount

        val defaultValues = splitAmount(defaultAmount)
        rootView.mainNumberPicker.maxValue = config.maxValue
        rootView.mainNumberPicker.value = defaultValues.first
        rootView.mainNumberPicker.minValue = config.minValue
        rootView.mainNumberPicker.wrapSelectorWheel = false

        // The picker's value is an index into fractionSteps and the labels show the step values;
        // for divisions 10 and step 5, steps are [0, 5], labels are "0" and "5", and the max index
        // is 1.
        rootView.secondaryNumberPicker.displayedValues = fractionSteps.map { it.toString() }.toTypedArray()
        rootView.secondaryNumberPicker.maxValue = fractionSteps.size - 1
        rootView.secondaryNumberPicker.wrapSelectorWheel = false
        rootView.secondaryNumberPicker.value = fractionSteps.indexOf(defaultValues.second)

        rootView.mainLabel.text = context.getString(config.mainLabel)
        rootView.secondaryLabel.text = context.getString(config.secondaryLabel)
    }

    override fun show() {
        dialog.show()
    }

    private fun onConfirmClicked() {
        val fraction = fractionSteps[rootView.secondaryNumberPicker.value]
        // For example, main 3 and index 1 of [0, 5] with 10 divisions gives 3 + 5 / 10 = 3.5 in
        // display units.
        val amount = rootView.mainNumberPicker.value.toDouble() + fraction.toDouble() / config.fractionDivisions
        saveRecord(amount)
    }

    private fun onRemoveClicked() {
        deleteRecord()
    }

    private fun onDateClicked() {
        openDatePicker()
    }

    private fun openDatePicker() {
        // The picker library counts months from 0 while Joda counts from 1, hence the minus one
        // here and the plus one in onDateSet.
        val dpd = DatePickerDialog.newInstance(
            this,
            record.fromDate.year,
            record.fromDate.monthOfYear - 1,
            record.fromDate.dayOfMonth,
        )

        // Days after today cannot be chosen.
        dpd.setMaxDate(TimeUtils.toCalendar(LocalDate()))
        dpd.setThemeDark(TimeUtils.isDarkMode(context))
        dpd.accentColor = ContextCompat.getColor(context, R.color.growth_primary)

        // The date picker is a fragment and needs a FragmentActivity's manager; with any other
        // context nothing opens.
        if (context is FragmentActivity) {
            dpd.show(context.supportFragmentManager, "datePicker")
        }
    }

    override fun onDateSet(datePickerDialog: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Only the date comes from the picker; the time of day is the moment of selection.
        record.fromDate = LocalDate(year, monthOfYear + 1, dayOfMonth).toLocalDateTime(LocalTime.now())
        rootView.dateLabel.text = TimeUtils.formatFullDate(record.fromDate.toLocalDate())
    }

    private fun showEditMode() {
        rootView.removeView.visibility = View.VISIBLE
        rootView.dialogTypeLabel.text = context.getString(R.string.growth_edit)
        rootView.dateLabel.text = TimeUtils.formatFullDate(record.fromDate.toLocalDate())
    }

    private fun saveRecord(amount: Double) {
        record.subtype = config.subtype
        record.category = MilkType.NONE
        record.amount = UnitConverter.convertForStorage(amount, config.unit)
        record.unit = config.unit

        // The action is decided before save, so it reflects whether the record had an id when the
        // dialog opened.
        val action = if (record.id == null) AnalyticsAction.ADD else AnalyticsAction.EDIT
        recordRepository.save(record)
        tracker.trackEvent(eventKey, action, record.toString())
        eventBus.publish(EventNames.recordChanged())
    }
    
    private fun deleteRecord() {
        // An unsaved record has nothing to delete, so the call does nothing.
        if (record.id.isNullOrEmpty()) {
            return
        }

        recordRepository.delete(record)
        tracker.trackEvent(eventKey, AnalyticsAction.REMOVE, record.toString())
        eventBus.publish(EventNames.recordChanged())
        // The remove control lives in the custom view rather than the dialog's buttons, so the
        // dialog must be closed explicitly.
        dialog.dismiss()
    }

    // Splits an amount into its whole part and a fraction rounded to the nearest step;
    // a fraction that rounds up to a whole unit carries over into the whole part.
    fun splitAmount(amount: Double): Pair<Int, Int> {
        var main = floor(amount).toInt()
        val step = 1.0 / config.fractionDivisions * config.fractionStep
        // For divisions 10, step 5 and amount 3.8: step is 0.5, 0.8 / 0.5 = 1.6 rounds to 2, and 2
        // × 5 = 10.
        var fraction = round((amount % 1) / step).toInt() * config.fractionStep
        // Continuing that example, 10 equals divisions, so the result becomes (4, 0) instead of
        // (3, 10).
        if (fraction == config.fractionDivisions) {
            fraction = 0
            main++
        }
        return Pair(main, fraction)
    }

    /**
     * Returns 0, step, 2×step and so on, below divisions; for (10, 5) that is [0, 5]. Step must be
     * positive, or the loop never advances.
     */
    fun buildSteps(divisions: Int, step: Int): List<Int> {
        val steps: MutableList<Int> = ArrayList()
        var i = 0
        while (i < divisions) {
            steps.add(i)
            i += step
        }
        return steps
    }

    companion object {
        /**
         * The category key sent with every add, edit and remove event from this dialog.
         */
        private var eventKey = "growth"
    }
}

/**
 * Each access runs findViewById on the inflated root again; these lookups are not cached.
 */
private val View.dateLabel: TextView get() = findViewById(R.id.dateLabel)
private val View.subtypeNameView: TextView get() = findViewById(R.id.subtypeNameView)
private val View.removeView: View get() = findViewById(R.id.removeView)
private val View.pickDateView: View get() = findViewById(R.id.pickDateView)
private val View.mainNumberPicker: NumberPicker get() = findViewById(R.id.mainNumberPicker)
private val View.secondaryNumberPicker: NumberPicker get() = findViewById(R.id.secondaryNumberPicker)
private val View.mainLabel: TextView get() = findViewById(R.id.mainLabel)
private val View.secondaryLabel: TextView get() = findViewById(R.id.secondaryLabel)
private val View.dialogTypeLabel: TextView get() = findViewById(R.id.dialogTypeLabel)
