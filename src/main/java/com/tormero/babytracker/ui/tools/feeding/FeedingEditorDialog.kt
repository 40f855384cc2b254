/*
 * Edits one feeding record in an AlertDialog built from the feeding_editor layout, working on the
 * object returned by TimeUtils.deepCopy rather than the record passed in. The init block fills a
 * missing finish time, shows the sections for the record's subtype and binds every field. After
 * that, the pickers and the subtype spinner write straight into that working record. The save
 * button runs validateTimes, which checks the span, the order of start and finish, and overlap
 * with other feeding records through the repository. Only when those pass does saveRecord
 * normalise fields by subtype, store the record, publish a record-changed event and reschedule the
 * feeding alarm, and removal follows the same event and alarm path.
 */
package com.tormero.babytracker.ui.tools.feeding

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
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.MeasureUnit
import com.tormero.babytracker.db.model.MilkType
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.alarm.AlarmScheduler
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

/**
 * Construction builds and binds the whole dialog, and show must then be called to display it.
 */
class FeedingEditorDialog(val activity: Activity, feeding: BabyRecord) : Showable {
    /**
     * Application context, used for the dark-mode check of the date picker and for hiding the
     * keyboard on save.
     */
    private val context = activity.applicationContext
    private val analytics = AnalyticsTracker.getInstance()
    private val eventBus = EventBus.getInstance()
    private var recordService = RecordRepository.getInstance()

    /**
     * All edits go to this object, and the constructor argument is not referenced after this line.
     */
    private val record = TimeUtils.deepCopy(feeding)
    private val rootView = LayoutInflater.from(activity).inflate(R.layout.feeding_editor, null, false)
    private val errorText = rootView.findViewById<TextView>(R.id.error)

    private val startView = rootView.findViewById<View>(R.id.startView)
    private val finishView = rootView.findViewById<View>(R.id.finishView)
    private val detailsView = rootView.findViewById<View>(R.id.detailsView)
    private val subtypeView = rootView.findViewById<View>(R.id.subtypeView)
    private val amountView = rootView.findViewById<View>(R.id.amountView)
    private val categoryView = rootView.findViewById<View>(R.id.categoryView)
    private val dateFinishField = rootView.findViewById<AppCompatEditText>(R.id.dateFinish)
    private val timeFinishField = rootView.findViewById<AppCompatEditText>(R.id.timeFinish)
    private val dateField = rootView.findViewById<AppCompatEditText>(R.id.date)
    private val timeField = rootView.findViewById<AppCompatEditText>(R.id.time)
    private val subtypeSpinner = rootView.findViewById<AppCompatSpinner>(R.id.subtype)
    private val detailsField = rootView.findViewById<EditText>(R.id.details)

    private val amountNumberField = rootView.findViewById<AppCompatEditText>(R.id.amountNumber)
    private val amountUnitField = rootView.findViewById<AppCompatEditText>(R.id.amountUnit)
    private val categorySpinner = rootView.findViewById<AppCompatSpinner>(R.id.category)

    private val dialog: AlertDialog

    init {
        detailsField.setOnEditorActionListener(EditorActionListener())
        amountNumberField.setOnEditorActionListener(EditorActionListener())
        amountUnitField.setOnClickListener { showUnitDialog() }

        // A record without a finish time gets one 15 minutes after its start, so the finish fields
        // and pickers can rely on toDate being set; for example, a start of 08:00 shows a finish
        // of 08:15. For MEAL records, saveRecord clears it again.
        if (record.toDate == null) {
            record.toDate = record.fromDate.plusMinutes(15)
        }

        updateSections()
        bindViews()

        dialog = AlertDialog.Builder(activity)
            .setNegativeButton(activity.getString(R.string.app_cancel)) { _, _ -> handleAction(AnalyticsAction.CANCEL) }
            .setPositiveButton(activity.getString(R.string.app_save), null)
            .setOnCancelListener { handleAction(AnalyticsAction.CLOSE) }
            .setView(rootView)
            .create()

        // getButton only returns the button once the dialog is showing, so the save handler is
        // attached from the show listener.
        dialog.setOnShowListener { setupPositiveButton() }

        val removeButton = rootView.findViewById<ImageView>(R.id.removeButton)
        // Hidden while id is null, that is, for a record that has not been saved yet.
        removeButton.visibility = if (record.id == null) View.GONE else View.VISIBLE
        removeButton.setOnClickListener { removeRecord() }

        // Attached after bindSubtype has set the initial selection and tag, so the callback the
        // spinner delivers for that selection finds the position equal to the tag and does not
        // refresh anything.
        subtypeSpinner.onItemSelectedListener = SubtypeListener()
    }

    private fun bindViews() {
        bindDateTime()
        bindFinishDateTime()
        bindDetails()
        bindSubtype()
        bindAmount()
        bindCategory()
    }

    private fun updateSections() {
        // Any subtype other than the four feeding ones throws, so the dialog can only be built for
        // feeding records. Bottle shows every section, breast hides category and amount, and meal
        // also hides the finish time.
        when (record.subtype) {
            RecordSubtype.BOTTLE -> showBottleSections()
            RecordSubtype.LEFT_BREAST -> showBreastSections()
            RecordSubtype.RIGHT_BREAST -> showBreastSections()
            RecordSubtype.MEAL -> showMealSections()
            else -> throw IllegalArgumentException()
        }
    }

    private fun bindDetails() {
        detailsField.setText(record.details)
    }

    private fun bindSubtype() {
        val adapter = createSubtypeAdapter()
        subtypeSpinner.adapter = adapter

        // The position is found by matching the label text against the feedingType array, and the
        // same position goes into the tag that SubtypeListener compares against.
        val name = RecordFormatter.getSubtypeLabel(activity, record.subtype)
        val position = adapter.getPosition(name)
        subtypeSpinner.tag = position
        subtypeSpinner.setSelection(position)
    }

    private fun bindCategory() {
        // With NONE, the spinner keeps its default selection; otherwise the category label is
        // looked up in the bottleType array by its text.
        if (record.category != MilkType.NONE) {
            val label = RecordFormatter.getCategoryLabel(activity, record)
            val array = activity.resources.getStringArray(R.array.bottleType)
            val index = array.toList().indexOf(label)
            categorySpinner.setSelection(index)
        }
    }

    private fun bindAmount() {
        // Amounts are stored in millilitres and formatted from that unit, and zero or a negative
        // amount leaves the field empty.
        if (record.amount > 0) {
            val v = UnitConverter.formatAmount(record.amount, MeasureUnit.MILLILITRES)
            amountNumberField.setText(v)
        }
        else {
            amountNumberField.setText("")
        }
        renderAmountUnits()
    }

    private fun renderAmountUnits() {
        // Called again from the unit dialog's callback, so the label follows the unit the user
        // picks.
        amountUnitField.setText(UnitConverter.getVolumeLabel(activity))
    }

    private fun bindDateTime() {
        val date = record.fromDate.toLocalDate()
        dateField.setText(TimeUtils.formatShortDate(date))
        timeField.setText(TimeUtils.formatDateTime(activity, record.fromDate))

        dateField.setOnClickListener { pickStartDate() }
        timeField.setOnClickListener(StartTimeHandler())

        // The watchers are added after the initial setText calls, so only later changes, including
        // text written by the pickers, clear the error state.
        dateField.addTextChangedListener(ChangeWatcher())
        timeField.addTextChangedListener(ChangeWatcher())
    }

    private fun bindFinishDateTime() {
        val date = record.toDate!!.toLocalDate()
        dateFinishField.setText(TimeUtils.formatShortDate(date))
        timeFinishField.setText(TimeUtils.formatDateTime(activity, record.toDate!!))

        dateFinishField.setOnClickListener { pickFinishDate() }
        timeFinishField.setOnClickListener(FinishTimeHandler())

        dateFinishField.addTextChangedListener(ChangeWatcher())
        timeFinishField.addTextChangedListener(ChangeWatcher())
    }

    private fun showMealSections() {
        startView.visibility = View.VISIBLE
        detailsView.visibility = View.VISIBLE
        finishView.visibility = View.GONE
        subtypeView.visibility = View.VISIBLE
        categoryView.visibility = View.GONE
        amountView.visibility = View.GONE
    }

    private fun showBreastSections() {
        startView.visibility = View.VISIBLE
        finishView.visibility = View.VISIBLE
        subtypeView.visibility = View.VISIBLE
        detailsView.visibility = View.VISIBLE
        categoryView.visibility = View.GONE
        amountView.visibility = View.GONE
    }

    private fun showBottleSections() {
        startView.visibility = View.VISIBLE
        detailsView.visibility = View.VISIBLE
        finishView.visibility = View.VISIBLE
        subtypeView.visibility = View.VISIBLE
        categoryView.visibility = View.VISIBLE
        amountView.visibility = View.VISIBLE
    }

    override fun show() {
        dialog.show()
    }

    private fun createSubtypeAdapter(): ArrayAdapter<String> {
        val array = activity.resources.getStringArray(R.array.feedingType)
        val adapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, array)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return adapter
    }

    private fun pickStartDate() {
        val date = record.fromDate.toLocalDate()
        showDatePicker(date, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                // Joda months run from 1 to 12 while the picker's run from 0 to 11. showDatePicker
                // passes monthOfYear − 1 and this callback adds 1 back, so March goes out as 2 and
                // returns as 3. withDate keeps the time of day.
                record.fromDate = record.fromDate.withDate(year, monthOfYear + 1, dayOfMonth)
                dateField.setText(TimeUtils.formatShortDate(record.fromDate.toLocalDate()))
            }
        })
    }

    private fun pickFinishDate() {
        val date = record.toDate!!.toLocalDate()
        showDatePicker(date, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                record.toDate = record.toDate!!.withDate(year, monthOfYear + 1, dayOfMonth)
                dateFinishField.setText(TimeUtils.formatShortDate(record.toDate!!.toLocalDate()))
            }
        })
    }

    private fun showDatePicker(date: LocalDate, listener: DatePickerDialog.OnDateSetListener) {
        val dialog = DatePickerDialog.newInstance(listener, date.year, date.monthOfYear - 1, date.dayOfMonth)
        // Dates after today cannot be picked.
        dialog.setMaxDate(TimeUtils.toCalendar(LocalDate()))
        dialog.setThemeDark(TimeUtils.isDarkMode(context))
        dialog.setAccentColor(ContextCompat.getColor(activity, R.color.feeding_primary))
        // The cast requires the host activity to be a FragmentActivity; any other activity throws
        // a ClassCastException here.
        dialog.show((activity as FragmentActivity).supportFragmentManager, "datePicker")
    }


    private inner class StartTimeHandler : View.OnClickListener, TimePickerDialog.OnTimeSetListener {
        override fun onClick(view: View) {
            val time = record.fromDate
            val dialog = TimePickerDialog(
                activity,
                R.style.FeedingTimePicker,
                this, time.hourOfDay, time.minuteOfHour,
                android.text.format.DateFormat.is24HourFormat(activity))
            dialog.show()
        }

        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            // Seconds and milliseconds are set to zero, so the stored time matches what the
            // minute-precision field shows.
            record.fromDate = record.fromDate.withTime(hourOfDay, minute, 0, 0)
            timeField.setText(TimeUtils.formatDateTime(activity, record.fromDate))
        }
    }

    private inner class FinishTimeHandler : View.OnClickListener, TimePickerDialog.OnTimeSetListener {
        override fun onClick(view: View) {
            val time = record.toDate!!
            val dialog = TimePickerDialog(
                activity,
                R.style.FeedingTimePicker,
                this, time.hourOfDay, time.minuteOfHour,
                android.text.format.DateFormat.is24HourFormat(activity))

            dialog.show()
        }

        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            // Same as the start handler: only hour and minute change, and the date and the zeroed
            // seconds follow from withTime.
            record.toDate = record.toDate!!.withTime(hourOfDay, minute, 0, 0)
            timeFinishField.setText(TimeUtils.formatDateTime(activity, record.toDate!!))
        }
    }

    /**
     * Any edit to a date or time field removes the message and red colouring from the last failed
     * validation, and the error only returns when save is pressed again.
     */
    private inner class ChangeWatcher : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            clearError()
        }

        override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    private fun validateTimes(): Boolean {
        // The checks run in order and stop at the first failure: a span of a whole day or more,
        // then finish before start, then overlap. MEAL records skip all of them because their
        // finish time is dropped on save.
        val canChangeFinishTime = record.toDate != null && record.subtype != RecordSubtype.MEAL
        if (canChangeFinishTime) {
            val start = record.fromDate
            val finish = record.toDate!!
            // daysBetween counts whole days, so 10:00 to 10:00 the next day gives 1 and fails.
            // 10:00 to 09:59 the next day gives 0 and moves on to the next check.
            val days = Days.daysBetween(start, finish)
            val oneDayOrLonger = days.days >= 1
            if (oneDayOrLonger) {
                dateFinishField.setTextColor(ContextCompat.getColor(activity, R.color.error))
                timeFinishField.setTextColor(ContextCompat.getColor(activity, R.color.error))
                timeField.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
                errorText.setText(R.string.record_error_longer_than_1_day)

                val label = activity.getString(R.string.record_error_longer_than_1_day)
                analytics.trackEvent("record_editor", AnalyticsAction.FAILURE, label)

                return false
            } else if (record.toDate!!.isBefore(record.fromDate)) {
                dateFinishField.setTextColor(ContextCompat.getColor(activity, R.color.error))
                timeFinishField.setTextColor(ContextCompat.getColor(activity, R.color.error))
                timeField.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
                errorText.setText(R.string.record_error_finish_before_start)

                val label = activity.getString(R.string.record_error_finish_before_start)
                analytics.trackEvent("record_editor", AnalyticsAction.FAILURE, label)

                return false
            }
            else if (findOverlapText().isNotEmpty()) {
                timeFinishField.setTextColor(ContextCompat.getColor(activity, R.color.error))
                timeField.setTextColor(ContextCompat.getColor(activity, R.color.error))

                val label = String.format(activity.getString(R.string.record_error_intersects), findOverlapText())
                errorText.setText(label)
                analytics.trackEvent("record_editor", AnalyticsAction.FAILURE, label)

                return false
            }
        }

        clearError()
        return true
    }

    private fun clearError() {
        errorText.setText("")
        dateFinishField.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
        timeFinishField.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
        timeField.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
    }

    private fun findOverlapText(): String {
        val start = record.fromDate
        val finish = record.toDate!!
        // Feeding records the repository finds for the range from start to finish. The record
        // being edited can be among them, so it is excluded by comparing ids without regard to
        // case. With two or more results, the first one with a different id is formatted. With
        // exactly one result, it only counts when its id differs. An empty string means no
        // overlap.
        val overlap = recordService.findRecords(RecordType.FEEDING, start, finish)
        when {
            overlap.size > 1 -> return overlap.first { !it.id.equals(record.id, ignoreCase = true) }.format(android.text.format.DateFormat.is24HourFormat(activity))
            overlap.isEmpty() -> return ""
            overlap[0].id!!.equals(record.id, ignoreCase = true) -> return ""
            else -> return overlap[0].format(android.text.format.DateFormat.is24HourFormat(activity))
        }
    }

    private fun setupPositiveButton() {
        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // Because this replaces the builder's default handler, the dialog stays open while
        // validation fails. On success, the keyboard is hidden using the clicked view before the
        // dialog is dismissed.
        button.setOnClickListener {
            val valid = validateTimes()
            if (valid) {
                saveRecord()

                TimeUtils.hideKeyboard(it, context)

                dialog.dismiss()
            }
        }
    }

    private fun saveRecord() {
        record.details = detailsField.text.toString()
        // MEAL records keep no finish time, which also drops the 15-minute default set in init.
        if (record.subtype == RecordSubtype.MEAL) {
            record.toDate = null
        }

        // Only bottle feedings keep amount, unit and category. Other subtypes are reset to 0.0,
        // NONE and NONE, so values typed before switching subtype are not stored.
        if (record.subtype == RecordSubtype.BOTTLE) {
            record.amount = readAmount()
            record.unit = MeasureUnit.MILLILITRES
            record.category = readCategory()
        }
        else {
            record.amount = 0.0
            record.unit = MeasureUnit.NONE
            record.category = MilkType.NONE
        }

        // After storing, the change is announced on the event bus and the feeding alarm is
        // rescheduled, the same steps removeRecord takes after deleting.
        recordService.save(record)
        analytics.trackEvent("feeding_editor", AnalyticsAction.SAVE, record.toString())
        eventBus.publish(AppEvent.EventNames.recordChanged())
        AlarmScheduler.instance.scheduleAlarm(AlarmType.FEEDING)
    }

    private fun readAmount(): Double {
        val amount = UnitConverter.parseAmount(amountNumberField.text.toString())
        // The parsed number goes through UnitConverter.ozToMl, and saveRecord stores the result
        // with the unit MILLILITRES.
        return UnitConverter.ozToMl(amount)
    }

    private fun readCategory(): MilkType {
        val position = categorySpinner.selectedItemPosition
        val array = activity.resources.getStringArray(R.array.bottleType)
        // Only the entry equal to the feeding_bottle_breast string maps to BREAST_MILK; every
        // other entry of bottleType becomes FORMULA.
        return when (array[position]) {
            activity.resources.getString(R.string.feeding_bottle_breast) -> MilkType.BREAST_MILK
            else -> MilkType.FORMULA
        }
    }

    /**
     * Reachable only for saved records, since the button is hidden when id is null. It deletes
     * without validation and dismisses the dialog directly.
     */
    private fun removeRecord() {
        recordService.delete(record)
        eventBus.publish(AppEvent.EventNames.recordChanged())
        AlarmScheduler.instance.scheduleAlarm(AlarmType.FEEDING)
        analytics.trackEvent("feeding_editor", AnalyticsAction.REMOVE)
        dialog.dismiss()
    }

    private inner class SubtypeListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            // The subtype is taken from BabyRecord.FEEDING_SUBTYPE_VALUES by index, so that list
            // must follow the order of the feedingType string array shown in the spinner.
            val position = subtypeSpinner.selectedItemPosition
            record.subtype = BabyRecord.FEEDING_SUBTYPE_VALUES[position]

            // The tag holds the last applied position, so the sections only refresh on a real change
            val tag: Int = subtypeSpinner.tag as Int
            if (position != tag) {
                subtypeSpinner.tag = position

                // Re-validating after a switch updates or clears the error; for example, switching
                // to MEAL skips every check and clears it.
                updateSections()
                validateTimes()
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) { }
    }

    /**
     * Cancel and closing the dialog only log the action, and nothing is written to the repository.
     */
    private fun handleAction(action: AnalyticsAction) {
        analytics.trackEvent("feeding_editor", action)
    }

    private fun showUnitDialog() {
        // After the units change, renderAmountUnits refreshes the label beside the amount. The
        // unit dialog only opens when the host is a FragmentActivity; otherwise the click does
        // nothing.
        UnitDialogFragment.newInstance(RecordSubtype.BOTTLE).apply {
            setOnUnitsChanged(::renderAmountUnits)
        }.apply {
            val hostActivity = this@FeedingEditorDialog.activity
            if (hostActivity is FragmentActivity) {
                show(hostActivity.supportFragmentManager, "AppUnitDialog")
            }
        }
    }
}
