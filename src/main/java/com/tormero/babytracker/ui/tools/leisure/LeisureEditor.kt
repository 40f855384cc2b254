/*
 * Shows a dialog for creating or editing a leisure record, with start and finish date and time
 * fields, a subtype spinner and a details box. The pickers write straight into a copied record's
 * fromDate and into a separate toDate, then update the matching text field. Any text change in
 * those fields clears the error highlighting. Saving runs isValid, which rejects spans of a day or
 * more, finishes before starts and overlaps with other leisure records; it then writes details and
 * toDate into the record, saves it through RecordRepository and publishes a record-changed event.
 * Cancel, close, save, remove and validation failures are each reported to AnalyticsTracker, and
 * callers construct the editor and then call show.
 */
package com.tormero.babytracker.ui.tools.leisure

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
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.ui.tools.common.EditorActionListener
import com.tormero.babytracker.ui.tools.common.Showable
import com.tormero.babytracker.util.RecordFormatter
import com.tormero.babytracker.util.TimeUtils
import com.tormero.babytracker.util.UnitConverter
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

/**
 * The whole dialog is built in the constructor, so show only has to display it.
 */
class LeisureEditor(private val activity: Activity, record: BabyRecord) : Showable {
    private val recordService = RecordRepository.getInstance()
    /**
     * Edits go to the object returned by TimeUtils.deepCopy rather than to the passed-in record.
     * fromDate, subtype and unit change on it as soon as the user picks them, while details and
     * toDate are copied in only by save.
     */
    private val record = TimeUtils.deepCopy(record)
    private val eventLogger = AnalyticsTracker.getInstance()
    private val eventBus = EventBus.getInstance()

    /**
     * The finish time is kept apart from the record until save. When the record has no toDate it
     * defaults to fromDate plus DEFAULT_DURATION_MINUTES, so a start of 14:50 gives 15:05.
     */
    private var toDate = record.toDate ?: record.fromDate.plusMinutes(DEFAULT_DURATION_MINUTES)

    /**
     * Inflated with no parent because it becomes the dialog's content through setView.
     */
    private val view: View = LayoutInflater.from(activity).inflate(R.layout.leisure_editor, null, false)
    private val startDateField = view.findViewById<AppCompatEditText>(R.id.startDate)
    private val startTimeField = view.findViewById<AppCompatEditText>(R.id.startTime)
    private val finishDateField = view.findViewById<AppCompatEditText>(R.id.finishDate)
    private val finishTimeField = view.findViewById<AppCompatEditText>(R.id.finishTime)
    private val subtypeSpinner = view.findViewById<AppCompatSpinner>(R.id.subtypeSpinner)
    private val detailsField: EditText = view.findViewById<AppCompatEditText>(R.id.details)
    private val errorText = view.findViewById<TextView>(R.id.error)

    private val dialog: AlertDialog

    init {
        // Attached before populateFields. The spinner tag that fillSubtype sets keeps the initial
        // selection from running validation.
        subtypeSpinner.onItemSelectedListener = SubtypeSelectionListener()
        detailsField.setOnEditorActionListener(EditorActionListener())

        populateFields()

        // The save button gets a null listener here and is rebound in the show listener below.
        // This keeps the dialog from closing automatically, so a failed validation leaves it open
        // with the error showing.
        dialog = AlertDialog.Builder(activity)
                .setNegativeButton(activity.getString(R.string.app_cancel)) { _, _ ->
                    logAction(AnalyticsAction.CANCEL)
                }
                .setPositiveButton(activity.getString(R.string.app_save), null)
                .setOnCancelListener { logAction(AnalyticsAction.CLOSE) }
                .setView(view)
                .create()

        // AlertDialog only hands out its buttons once the dialog is shown, which is why the save
        // handler is bound here.
        dialog.setOnShowListener {
            bindSaveButton()
        }

        // Remove is offered only when the record already has an id; a new record without one
        // cannot be deleted.
        view.findViewById<ImageView>(R.id.removeButton).visibility =
                if (record.id == null) View.GONE else View.VISIBLE
        view.findViewById<ImageView>(R.id.removeButton).setOnClickListener {
            delete()
        }
    }

    private fun createSubtypeAdapter(): ArrayAdapter<String> {
        val units = activity.resources.getStringArray(R.array.leisureType)
        val unitAdapter = ArrayAdapter(activity,
                android.R.layout.simple_spinner_item,
                units)
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return unitAdapter
    }

    private fun populateFields() {
        fillStartFields()
        fillFinishFields()
        fillDetails()
        fillSubtype()
    }

    private fun fillDetails() {
        detailsField.setText(record.details)
    }

    private fun fillSubtype() {
        // The spinner items come from R.array.leisureType, so their order must match
        // BabyRecord.LEISURE_SUBTYPE_VALUES, which the selection listener indexes by position.
        subtypeSpinner.adapter = createSubtypeAdapter()
        val label = RecordFormatter.getSubtypeLabel(activity, record.subtype)
        // The stored subtype is turned into its display label and looked up by text. The position
        // goes into the tag before setSelection so that the listener's cast to Int finds a value.
        val position = createSubtypeAdapter().getPosition(label)
        subtypeSpinner.tag = position
        subtypeSpinner.setSelection(position)
    }

    private fun fillStartFields() {
        val fromDate = record.fromDate.toLocalDate()
        // Text is set before the watchers are added on the following lines, so the initial fill
        // does not trigger clearErrors.
        startDateField.setText(TimeUtils.formatShortDate(fromDate))

        startTimeField.setText(TimeUtils.formatDateTime(activity, record.fromDate))

        startDateField.setOnClickListener { showStartDatePickerDialog() }
        startTimeField.setOnClickListener(StartTimeListener())

        startDateField.addTextChangedListener(TextChangeWatcher())
        startTimeField.addTextChangedListener(TextChangeWatcher())
    }

    private fun fillFinishFields() {
        finishDateField.setText(TimeUtils.formatShortDate(toDate.toLocalDate()))

        finishTimeField.setText(TimeUtils.formatDateTime(activity, toDate))

        finishDateField.setOnClickListener { showFinishDatePickerDialog() }
        finishTimeField.setOnClickListener(FinishTimeListener())

        finishDateField.addTextChangedListener(TextChangeWatcher())
        finishTimeField.addTextChangedListener(TextChangeWatcher())
    }

    override fun show() {
        dialog.show()
    }

    private fun showStartDatePickerDialog() {
        val date = record.fromDate.toLocalDate()
        val listener = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                // DatePickerDialog months are zero-based and Joda's are one-based. A pick in March
                // arrives as 2 and is stored as month 3, and the time of day is kept.
                record.fromDate = record.fromDate.withDate(year, monthOfYear + 1, dayOfMonth)
                startDateField.setText(
                        TimeUtils.formatShortDate(record.fromDate.toLocalDate()))
            }
        }

        showDatePicker(date, listener)
    }

    private fun showFinishDatePickerDialog() {
        val date = toDate.toLocalDate()
        val listener = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                // Only the finish date changes here. A span pushed past a day is caught by isValid
                // when the user presses save.
                toDate = toDate.withDate(year, monthOfYear + 1, dayOfMonth)
                finishDateField.setText(TimeUtils.formatShortDate(toDate.toLocalDate()))
            }
        }

        showDatePicker(date, listener!!)
    }

    private fun showDatePicker(date: LocalDate, listener: DatePickerDialog.OnDateSetListener) {
        // The reverse conversion subtracts one, so a Joda month 3 opens the picker on index 2.
        val datePicker = DatePickerDialog.newInstance(listener, date.year, date.monthOfYear - 1, date.dayOfMonth)
        // Days after today cannot be chosen.
        datePicker.setMaxDate(TimeUtils.toCalendar(LocalDate()))

        datePicker.setThemeDark(TimeUtils.isDarkMode(activity))
        datePicker.setAccentColor(ContextCompat.getColor(activity, R.color.leisure_primary))

        // The cast requires the hosting activity to be a FragmentActivity.
        datePicker.show((activity as FragmentActivity).supportFragmentManager, "datePicker")
    }

    /**
     * The checks run in order and the first failure wins. Each failure colours the offending
     * fields, shows a message and reports FAILURE, while success clears all errors. The spinner
     * listener also calls this without using the result.
     */
    private fun isValid(): Boolean {
        // daysBetween counts whole days. From 10:00 Monday to 09:59 Tuesday gives 0 and passes,
        // while 10:00 Tuesday gives 1 and fails. A finish before the start gives a negative count
        // and falls through to the next branch.
        return if (Days.daysBetween(record.fromDate, toDate).days >= 1) {
            finishDateField.setTextColor(ContextCompat.getColor(activity, R.color.error))
            finishTimeField.setTextColor(ContextCompat.getColor(activity, R.color.error))
            startTimeField.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))

            errorText.setText(R.string.record_error_longer_than_1_day)
            val error = activity.getString(R.string.record_error_longer_than_1_day)

            eventLogger.trackEvent("record_editor", AnalyticsAction.FAILURE, error)

            false
        } else if (toDate.isBefore(record.fromDate)) {
            finishDateField.setTextColor(ContextCompat.getColor(activity, R.color.error))
            finishTimeField.setTextColor(ContextCompat.getColor(activity, R.color.error))
            startTimeField.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))

            errorText.setText(R.string.record_error_finish_before_start)
            val error = activity.getString(R.string.record_error_finish_before_start)

            eventLogger.trackEvent("record_editor", AnalyticsAction.FAILURE, error)

            false
        } else if (findConflictText(toDate).isNotEmpty()) {
            startTimeField.setTextColor(ContextCompat.getColor(activity, R.color.error))
            finishTimeField.setTextColor(ContextCompat.getColor(activity, R.color.error))
            finishDateField.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))

            val error = activity.getString(R.string.record_error_intersects)
            // findConflictText runs again here, so the repository is queried a second time for the
            // same range.
            val formatted = String.format(error, findConflictText(toDate))
            errorText.setText(formatted)

            eventLogger.trackEvent("record_editor", AnalyticsAction.FAILURE, formatted)

            false
        } else {
            clearErrors()
            true
        }
    }

    /**
     * Puts the three coloured fields back to the normal text colour; startDateField is never
     * coloured by isValid.
     */
    private fun clearErrors() {
        errorText.setText("")
        finishDateField.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
        finishTimeField.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
        startTimeField.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
    }

    // Describes an overlapping leisure record other than the one being edited, or returns "" if none.
    private fun findConflictText(time: LocalDateTime): String {
        // Asks for leisure records in the span from the edited record's start to the given time.
        val conflicts = recordService.findRecords(RecordType.LEISURE, record.fromDate, time)

        // The edited record itself may come back from the query. When editing "a", a result of
        // only "a" is no conflict, while a result of "a" and "b" returns "b" formatted with the
        // device's 12- or 24-hour setting. Ids are compared ignoring case.
        if (conflicts.size > 1 || conflicts.size == 1 && !conflicts[0].id.equals(record.id, ignoreCase = true)) {
            val is24Hour = DateFormat.is24HourFormat(activity)
            return conflicts.first { !it.id.equals(record.id, ignoreCase = true) }.format(is24Hour)
        }

        return ""
    }

    private fun bindSaveButton() {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            if (isValid()) {
                save()
                // The keyboard is hidden before dismissing so that it does not stay open over the
                // activity.
                TimeUtils.hideKeyboard(it, activity.applicationContext)
                dialog.dismiss()
            }
        }
    }

    private fun save() {
        // details and toDate are copied into the record only here, so cancelling discards them.
        record.details = detailsField.text.toString()
        record.toDate = toDate

        recordService.save(record)

        eventLogger.trackEvent("leisure_editor", AnalyticsAction.SAVE, record.toString())

        // Published after the save so that subscribers see the stored state.
        eventBus.publish(AppEvent.EventNames.recordChanged())
    }

    private fun delete() {
        // Deletes at once with no confirmation, then notifies subscribers and closes the dialog.
        recordService.delete(record)

        eventBus.publish(AppEvent.EventNames.recordChanged())

        eventLogger.trackEvent("leisure_editor", AnalyticsAction.REMOVE)

        dialog.dismiss()
    }

    private fun logAction(action: AnalyticsAction) {
        eventLogger.trackEvent("leisure_editor", action)
    }

    private inner class SubtypeSelectionListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
            val selectedPosition = subtypeSpinner.selectedItemPosition
            // The spinner position indexes the subtype array directly, and the unit is derived
            // from the chosen subtype.
            record.subtype = BabyRecord.LEISURE_SUBTYPE_VALUES[selectedPosition]
            record.unit = UnitConverter.unitFor(record.subtype)

            // The tag holds the last selected position, so validation only runs on a real change.
            val current = subtypeSpinner.tag as Int
            // Validation runs only when the position differs from the one last stored in the tag.
            // A repeat selection of the same item does nothing.
            if (selectedPosition != current) {
                subtypeSpinner.tag = selectedPosition
                isValid()
            }
        }

        override fun onNothingSelected(adapterView: AdapterView<*>) {}
    }

    private inner class StartTimeListener : TimePickerDialog.OnTimeSetListener, View.OnClickListener {
        override fun onClick(v: View) {
            // The picker opens at the current start hour and minute and follows the device's
            // 24-hour setting.
            val time = record.fromDate

            TimePickerDialog(activity, R.style.LeisureTimePicker, this,
                    time.hourOfDay, time.minuteOfHour,
                    DateFormat.is24HourFormat(activity)).show()
        }

        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            // withTime zeroes seconds and milliseconds and leaves the date alone. The setText that
            // follows fires the watcher, which clears any shown error.
            record.fromDate = record.fromDate.withTime(hourOfDay, minute, 0, 0)
            startTimeField.setText(TimeUtils.formatDateTime(activity, record.fromDate))
        }
    }

    private inner class FinishTimeListener : TimePickerDialog.OnTimeSetListener, View.OnClickListener {
        override fun onClick(v: View) {
            val time = toDate

            TimePickerDialog(activity, R.style.LeisureTimePicker, this,
                    time.hourOfDay, time.minuteOfHour,
                    DateFormat.is24HourFormat(activity)).show()
        }

        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            // Same as the start listener, but it updates toDate, which is written into the record
            // only on save.
            toDate = toDate.withTime(hourOfDay, minute, 0, 0)
            finishTimeField.setText(TimeUtils.formatDateTime(activity, toDate))
        }
    }

    /**
     * One instance is attached to each of the four date and time fields. Only afterTextChanged
     * acts, by clearing the errors.
     */
    private inner class TextChangeWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            clearErrors()
        }
    }

    companion object {

        /**
         * Minutes added to fromDate when the record has no finish time.
         */
        private val DEFAULT_DURATION_MINUTES = 15
    }
}
