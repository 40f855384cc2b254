/*
 * Edits one pumping record in an alert dialog, which is built from an inflated layout. Date, time
 * and subtype changes go into the record returned by TimeUtils.deepCopy, and into the separate
 * subtype and toDate fields. Those values reach the record only in save(). The save button's
 * listener is attached once the dialog is shown, so it can run validate() first. That check covers
 * the start/finish span and asks the repository for overlapping pump records. After a save or
 * delete, the change is sent to the repository, logged to analytics and announced as recordChanged
 * on the event bus.
 */
package com.tormero.babytracker.ui.tools.pump

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.tormero.babytracker.R
import com.tormero.babytracker.R.id as ViewIds
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.MeasureUnit
import com.tormero.babytracker.db.model.MilkType
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.ui.tools.common.EditorActionListener
import com.tormero.babytracker.ui.tools.common.Showable
import com.tormero.babytracker.ui.tools.common.UnitDialogFragment
import com.tormero.babytracker.util.RecordFormatter
import com.tormero.babytracker.util.TimeUtils
import com.tormero.babytracker.util.UnitConverter

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

class PumpEditorDialog(private val activity: Activity, record: BabyRecord) : Showable {
    private val eventLogger: AnalyticsTracker = AnalyticsTracker.getInstance()
    private val eventBus: EventBus = EventBus.getInstance()
    private val recordRepository: RecordRepository = RecordRepository.getInstance()
    /**
     * Every edit, save and delete works on the object returned by TimeUtils.deepCopy, not on the
     * constructor argument.
     */
    private val record: BabyRecord = TimeUtils.deepCopy(record)
    /**
     * Kept apart from record.subtype and written back only in save(), so switching the spinner
     * does not touch the record until the user saves.
     */
    private var subtype: RecordSubtype = record.subtype
    /**
     * When the record has no finish time, the finish defaults to 15 minutes after the start, e.g.
     * a start of 10:00 gives 10:15. The value is held here and copied into record.toDate only on
     * save.
     */
    private var toDate: LocalDateTime = record.toDate ?: record.fromDate.plusMinutes(15)
    private val view: View =
        LayoutInflater.from(this.activity).inflate(R.layout.pump_editor, null, false)
    private val errorView: TextView = this.view.findViewById(ViewIds.error)
    private val startView: View = this.view.findViewById(ViewIds.startView)
    private val finishView: View = this.view.findViewById(ViewIds.finishView)
    private val detailsView: View = this.view.findViewById(ViewIds.detailsView)
    private val subtypeView: View = this.view.findViewById(ViewIds.subtypeView)
    private val amountView: View = this.view.findViewById(ViewIds.amountView)
    private val dateFinishField: AppCompatEditText = this.view.findViewById(ViewIds.dateFinish)
    private val timeFinishField: AppCompatEditText = this.view.findViewById(ViewIds.timeFinish)
    private val dateField: AppCompatEditText = this.view.findViewById(ViewIds.date)
    private val timeField: AppCompatEditText = this.view.findViewById(ViewIds.time)
    private val subtypeSpinner: AppCompatSpinner = this.view.findViewById(ViewIds.subtype)
    private val detailsField: EditText = this.view.findViewById(ViewIds.details)
    private val amountField: AppCompatEditText = this.view.findViewById(ViewIds.amountNumber)
    private val amountUnitField: AppCompatEditText = this.view.findViewById(ViewIds.amountUnit)
    /**
     * The positive button gets a null listener here because builder-set listeners dismiss the
     * dialog after any click. The real listener is attached in bindPositiveButton() so that a
     * failed validation keeps the dialog open.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(this.activity)
            .setNegativeButton(this.activity.getString(R.string.app_cancel), DialogInterface.OnClickListener { _, _ ->
                logEvent(AnalyticsAction.CANCEL)
            }).setPositiveButton(this.activity.getString(R.string.app_save), null)
            .setOnCancelListener(DialogInterface.OnCancelListener {
                // Fires when the dialog is cancelled, e.g. by the back key, and is logged as
                // CLOSE. The negative button logs CANCEL instead.
                logEvent(AnalyticsAction.CLOSE)
            })
            .setView(this.view)
            .create()

    init {
        this.detailsField.setOnEditorActionListener(EditorActionListener())
        this.amountField.setOnEditorActionListener(EditorActionListener())
        // The unit field acts as a button that opens the unit dialog; it is not used for typing.
        this.amountUnitField.setOnClickListener { this.showUnitDialog() }
        showViews()
        // Fills the fields and sets the spinner's tag baseline before SubtypeSelectedListener is
        // installed below, which relies on that tag.
        bindFields()
        // getButton() returns the positive button only after the dialog is shown, so its listener
        // can only be bound in this show callback.
        this.dialog.setOnShowListener(DialogInterface.OnShowListener {
            bindPositiveButton()
        })
        val removeButton: ImageView = view.findViewById(ViewIds.removeButton)
        // A record with a null id has not been stored yet, so there is nothing to delete and the
        // remove button is hidden.
        removeButton.visibility = if (record.id == null) View.GONE else View.VISIBLE
        val removeButtonView: ImageView = this.view.findViewById(ViewIds.removeButton)
        removeButtonView.setOnClickListener {
            this@PumpEditorDialog.removeRecord()
        }
        // Installed after renderSubtype() has stored the initial position as the tag. The
        // spinner's first selection callback then matches the tag and does not trigger showViews()
        // or validate().
        subtypeSpinner.onItemSelectedListener = SubtypeSelectedListener()
    }

    override fun show() {
        this.dialog.show()
    }

    private fun bindFields() {
        bindFromDate()
        bindToDate()
        renderDetails()
        renderSubtype()
        renderAmount()
    }

    /**
     * Makes all five sections visible. It runs at construction and again each time the subtype
     * changes.
     */
    private fun showViews() {
        this.startView.visibility = View.VISIBLE
        this.detailsView.visibility = View.VISIBLE
        this.finishView.visibility = View.VISIBLE
        this.subtypeView.visibility = View.VISIBLE
        this.amountView.visibility = View.VISIBLE
    }

    private fun renderDetails() {
        this.detailsField.setText(this.record.details)
    }

    /**
     * Finds the spinner position by looking up the subtype's display label in the adapter. That
     * position is also stored as the spinner tag, so later selection callbacks can tell a real
     * change from a repeat.
     */
    private fun renderSubtype() {
        val adapter: ArrayAdapter<String> = createSubtypeAdapter()
        this.subtypeSpinner.adapter = adapter
        val position: Int =
            adapter.getPosition(RecordFormatter.getSubtypeLabel(this.activity, this.subtype))
        this.subtypeSpinner.tag = Integer.valueOf(position)
        this.subtypeSpinner.setSelection(position)
    }

    private fun renderAmount() {
        // A zero or negative amount leaves the field empty rather than showing 0.
        if (this.record.amount > 0.0) {
            val amount: String =
                UnitConverter.formatAmount(this.record.amount, getUnit())
            this.amountField.setText(amount)
        } else {
            this.amountField.setText("")
        }
        renderAmountUnit()
    }

    private fun renderAmountUnit() {
        // The label comes from UnitConverter.getVolumeLabel alone, whatever unit the record holds.
        // showUnitDialog re-runs this after a unit change.
        this.amountUnitField.setText(UnitConverter.getVolumeLabel(this.activity))
    }

    /**
     * Shows the record's start date and time and wires their pickers. Any text change, including
     * one made by a picker, clears the shown error through ClearErrorWatcher.
     */
    private fun bindFromDate() {
        val date: LocalDate =
            this.record.fromDate.toLocalDate()
        this.dateField.setText(TimeUtils.formatShortDate(date))
        this.timeField.setText(TimeUtils.formatDateTime(this.activity, this.record.fromDate))
        this.dateField.setOnClickListener { showFromPicker() }
        this.timeField.setOnClickListener(FromTimeClickListener())
        this.dateField.addTextChangedListener(ClearErrorWatcher())
        this.timeField.addTextChangedListener(ClearErrorWatcher())
    }

    /**
     * Mirrors bindFromDate() for the finish fields, but reads the dialog's toDate field rather
     * than the record.
     */
    private fun bindToDate() {
        val date: LocalDate =
            this.toDate.toLocalDate()
        this.dateFinishField.setText(TimeUtils.formatShortDate(date))
        this.timeFinishField.setText(TimeUtils.formatDateTime(this.activity, this.toDate))
        this.dateFinishField.setOnClickListener { showToPicker() }
        this.timeFinishField.setOnClickListener(ToTimeClickListener())
        this.dateFinishField.addTextChangedListener(ClearErrorWatcher())
        this.timeFinishField.addTextChangedListener(ClearErrorWatcher())
    }

    /**
     * Labels come from R.array.pumpType. Their order must match BabyRecord.PUMP_SUBTYPE_VALUES,
     * because SubtypeSelectedListener uses the spinner position as an index into that array.
     */
    private fun createSubtypeAdapter(): ArrayAdapter<String> {
        val subtypesArray: Array<String> = this.activity.resources.getStringArray(R.array.pumpType)
        val adapter: ArrayAdapter<*> =
            ArrayAdapter(this.activity, android.R.layout.simple_spinner_item, subtypesArray)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return adapter as ArrayAdapter<String>
    }

    /**
     * Parses the field text with UnitConverter.parseAmount and passes the result through
     * UnitConverter.ozToMl. save() stores this together with getUnit()'s millilitres.
     */
    private fun parseAmount(): Double {
        val text: String = this.amountField.getText().toString()
        return UnitConverter.ozToMl(UnitConverter.parseAmount(text))
    }

    /**
     * Always millilitres. It is used both to format the amount shown and as the unit saved.
     */
    private fun getUnit() : MeasureUnit {
        return MeasureUnit.MILLILITRES
    }

    private fun showFromPicker() {
        val date: LocalDate =
            this.record.fromDate.toLocalDate()
        showDatePicker(date, DatePickerDialog.OnDateSetListener { datePickerDialog: DatePickerDialog?, year: Int, month: Int, dayOfMonth: Int ->
            this@PumpEditorDialog.record.fromDate = this@PumpEditorDialog.record.fromDate.withDate(year, month + 1, dayOfMonth)
            val newDate =
                this@PumpEditorDialog.record.fromDate.toLocalDate()
            this@PumpEditorDialog.dateField.setText(TimeUtils.formatShortDate(newDate))
        })
    }

    private fun showToPicker() {
        val date: LocalDate = this.toDate.toLocalDate()
        showDatePicker(date, DatePickerDialog.OnDateSetListener { dialog: DatePickerDialog?, year: Int, month: Int, dayOfMonth: Int ->
            this@PumpEditorDialog.toDate = this@PumpEditorDialog.toDate.withDate(year, month + 1, dayOfMonth)
            val newDate =
                this@PumpEditorDialog.toDate.toLocalDate()
            this@PumpEditorDialog.dateFinishField.setText(TimeUtils.formatShortDate(newDate))
        })
    }

    private fun showDatePicker(
        date: LocalDate,
        onDateSetListener: DatePickerDialog.OnDateSetListener
    ) {
        // Converts Joda's one-based month to the picker's zero-based one; for example, monthOfYear
        // 3 becomes 2.
        val datePickerDialog: DatePickerDialog = DatePickerDialog.newInstance(
            onDateSetListener, date.year, date.monthOfYear - 1, date.dayOfMonth
        )
        // Capped at today's date, so neither start nor finish can be set to a future day.
        datePickerDialog.setMaxDate(TimeUtils.toCalendar(LocalDate()))
        datePickerDialog.setThemeDark(TimeUtils.isDarkMode(this.activity ))
        datePickerDialog.setAccentColor(ContextCompat.getColor(this.activity , R.color.pump_primary))
        // Requires the activity to be a FragmentActivity, since the picker is shown through its
        // supportFragmentManager.
        datePickerDialog.show((this.activity as FragmentActivity).supportFragmentManager, "datePicker")
    }

    private fun validate(): Boolean {
        // MEAL skips every check and goes straight to clearErrors(). Other subtypes are checked in
        // this order: span of a day or more, then finish before start, then overlap with another
        // pump record.
        if (this.subtype != RecordSubtype.MEAL) {
            // daysBetween counts whole days. From Mon 10:00 to Tue 09:59 gives 0 and passes, while
            // Tue 10:00 gives 1 and fails. A negative span gives 0 or less, so it falls through to
            // the isBefore check.
            val days: Days = Days.daysBetween(this.record.fromDate, this.toDate)
            if (days.days >= 1) {
                this.dateFinishField.setTextColor(ContextCompat.getColor(this.activity , R.color.error))
                this.timeFinishField.setTextColor(ContextCompat.getColor(this.activity , R.color.error))
                this.timeField.setTextColor(ContextCompat.getColor(this.activity , R.color.primary_text))
                this.errorView.setText(R.string.record_error_longer_than_1_day)
                this.eventLogger.trackEvent(
                    "record_editor",
                    AnalyticsAction.FAILURE,
                    this.activity.getString(R.string.record_error_longer_than_1_day)
                )
                return false
            } else if (this.toDate.isBefore(this.record.fromDate)) {
                this.dateFinishField.setTextColor(ContextCompat.getColor(this.activity , R.color.error))
                this.timeFinishField.setTextColor(ContextCompat.getColor(this.activity , R.color.error))
                this.timeField.setTextColor(ContextCompat.getColor(this.activity , R.color.primary_text))
                this.errorView.setText(R.string.record_error_finish_before_start)
                this.eventLogger.trackEvent(
                    "record_editor",
                    AnalyticsAction.FAILURE,
                    this.activity.getString(R.string.record_error_finish_before_start)
                )
                return false
            } else if (findOverlap().isNotEmpty()) {
                this.timeField.setTextColor(ContextCompat.getColor(this.activity , R.color.error))
                this.timeFinishField.setTextColor(ContextCompat.getColor(this.activity , R.color.error))
                this.dateFinishField.setTextColor(ContextCompat.getColor(this.activity , R.color.primary_text))
                val errorMessage =
                    String.format(this.activity.getString(R.string.record_error_intersects), findOverlap())
                this.errorView.setText(errorMessage)
                this.eventLogger.trackEvent(
                    "record_editor",
                    AnalyticsAction.FAILURE,
                    errorMessage
                )
                return false
            }
        }
        clearErrors()
        return true
    }

    /**
     * Resets the message and the three fields that validate() colours; dateField is never
     * coloured, so it is left alone.
     */
    private fun clearErrors() {
        this.errorView.text = ""
        this.dateFinishField.setTextColor(ContextCompat.getColor(this.activity , R.color.primary_text))
        this.timeFinishField.setTextColor(ContextCompat.getColor(this.activity , R.color.primary_text))
        this.timeField.setTextColor(ContextCompat.getColor(this.activity , R.color.primary_text))
    }

    // Describes the first other pump record overlapping the edited period, or returns "" when only
    // the edited record itself (or nothing) is found.
    private fun findOverlap(): String {
        // The query uses the current start and the unsaved toDate, so the edited record itself may
        // be among the results.
        val records: List<BabyRecord> = this.recordRepository.findRecords(
            RecordType.PUMP, this.record.fromDate, this.toDate
        )
        if (records.size <= 1) {
            if (records.size != 1) {
                return ""
            }
            // records[0].id must be non-null here. For a new record, this.record.id is null and
            // equals() returns false, so any single stored record found counts as an overlap.
            if (records[0].id!!.equals(this.record.id, true)) {
                return ""
            }
        }
        // With two or more results, the message describes the first record whose id differs,
        // case-insensitively, from the edited one. Its time format follows the device's 24-hour
        // setting.
        return records.first { !it.id.equals(this.record.id, true) }.format(DateFormat.is24HourFormat(this.activity))
    }

    private fun bindPositiveButton() {
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener { v: View ->
                    if (this@PumpEditorDialog.validate()) {
                        this@PumpEditorDialog.save()
                        TimeUtils.hideKeyboard(v, this@PumpEditorDialog.activity)
                        this@PumpEditorDialog.dialog.dismiss()
                    }
                }
    }

    /**
     * Copies the dialog's pending subtype, details, finish time, amount and unit onto the record,
     * and fixes category to MilkType.NONE. Only then does it hand the record to the repository.
     * The recordChanged event is published after the save call.
     */
    private fun save() {
        this.record.subtype = this.subtype
        this.record.details = this.detailsField.getText().toString()
        this.record.toDate = this.toDate
        this.record.amount = parseAmount()
        this.record.unit = getUnit()
        this.record.category = MilkType.NONE
        this.recordRepository.save(this.record)
        this.eventLogger.trackEvent("pump_editor", AnalyticsAction.SAVE, this.record.toString())
        this.eventBus.publish(AppEvent.EventNames.recordChanged())
    }

    /**
     * Deletes at once, with no confirmation, then publishes recordChanged. It can only be reached
     * when the record has an id, because the button is hidden otherwise.
     */
    private fun removeRecord() {
        this.recordRepository.delete(this.record)
        this.eventBus.publish(AppEvent.EventNames.recordChanged())
        this.eventLogger.trackEvent("pump_editor", AnalyticsAction.REMOVE)
        this.dialog.dismiss()
    }

    private fun logEvent(event: AnalyticsAction) {
        this.eventLogger.trackEvent("pump_editor", event)
    }

    private fun showUnitDialog() {
        val dialog: UnitDialogFragment = UnitDialogFragment.newInstance(this.subtype)
        // After a unit change only the unit label is refreshed; the amount text is left as typed.
        dialog.setOnUnitsChanged(this::renderAmountUnit)
        // If the activity is not a FragmentActivity, the unit dialog is simply not shown.
        if (this.activity is FragmentActivity) {
            dialog.show((this.activity as FragmentActivity).supportFragmentManager, "AppUnitDialog")
        }
    }

    /**
     * Acts as both the start-time field's click handler and the callback for the picker it opens,
     * passing itself as the OnTimeSetListener.
     */
    private inner class FromTimeClickListener internal constructor() :
        TimePickerDialog.OnTimeSetListener, View.OnClickListener {
        override fun onClick(v: View) {
            val fromDate: LocalDateTime =
                this@PumpEditorDialog.record.fromDate
            val dialog = TimePickerDialog(
                this@PumpEditorDialog.activity, R.style.PumpTimePicker,
                this, fromDate.hourOfDay, fromDate.minuteOfHour,
                DateFormat.is24HourFormat(this@PumpEditorDialog.activity)
            )
            dialog.show()
        }

        override fun onTimeSet(view: TimePicker, hour: Int, minute: Int) {
            this@PumpEditorDialog.record.fromDate =
                this@PumpEditorDialog.record.fromDate.withTime(hour, minute, 0, 0)
            this@PumpEditorDialog.timeField.setText(
                TimeUtils.formatDateTime(
                    this@PumpEditorDialog.activity,
                    this@PumpEditorDialog.record.fromDate
                )
            )
        }
    }

    /**
     * Same pattern as FromTimeClickListener, but it reads and writes the dialog's toDate rather
     * than the record.
     */
    private inner class ToTimeClickListener internal constructor() :
        TimePickerDialog.OnTimeSetListener, View.OnClickListener {
        override fun onClick(v: View) {
            val toDate: LocalDateTime = this@PumpEditorDialog.toDate
            val dialog = TimePickerDialog(
                this@PumpEditorDialog.activity, R.style.PumpTimePicker,
                this, toDate.hourOfDay, toDate.minuteOfHour,
                DateFormat.is24HourFormat(this@PumpEditorDialog.activity)
            )
            dialog.show()
        }

        override fun onTimeSet(view: TimePicker, hour: Int, minute: Int) {
            this@PumpEditorDialog.toDate =
                this@PumpEditorDialog.toDate.withTime(hour, minute, 0, 0)
            this@PumpEditorDialog.timeFinishField.setText(
                TimeUtils.formatDateTime(
                    this@PumpEditorDialog.activity,
                    this@PumpEditorDialog.toDate
                )
            )
        }
    }

    /**
     * Any edit to a date or time field removes the error display. Validation runs again only on
     * save or when the subtype changes.
     */
    private inner class ClearErrorWatcher internal constructor() : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            clearErrors()
        }

    }

    private inner class SubtypeSelectedListener internal constructor() : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>,
            view: View?,
            position: Int,
            id: Long
        ) {
            // Reads the spinner's selected position, which matches the position argument, and uses
            // it as an index into PUMP_SUBTYPE_VALUES.
            val pumpType: Int =
                this@PumpEditorDialog.subtypeSpinner.selectedItemPosition
            // The subtype is updated on every callback, including the first one, which repeats the
            // initial selection.
            this@PumpEditorDialog.subtype =
                BabyRecord.PUMP_SUBTYPE_VALUES[pumpType]
            // Compares against the tag set in renderSubtype(), so views are redrawn and validation
            // re-run only on a real change. Switching to MEAL therefore clears any shown error,
            // because validate() skips its checks and calls clearErrors().
            if (pumpType != (this@PumpEditorDialog.subtypeSpinner.tag as Int).toInt()) {
                this@PumpEditorDialog.subtypeSpinner.tag = Integer.valueOf(pumpType)
                showViews()
                validate()
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {}
    }
}
