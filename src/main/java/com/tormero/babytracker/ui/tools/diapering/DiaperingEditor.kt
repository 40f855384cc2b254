/*
 * Shows a dialog that edits one diapering record and writes the result back through the record
 * repository. The constructor fills the subtype spinner, the details field and the date and time
 * fields from the record. The two pickers change only the start date-time, then redraw both
 * fields. Save copies the spinner and details into the record, stores it, publishes a
 * record-changed event and reschedules the diapering alarm. Remove deletes the record with the
 * same event and alarm steps. Nothing is visible until show() is called.
 */
package com.tormero.babytracker.ui.tools.diapering

import android.app.Activity
import android.app.TimePickerDialog
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.services.alarm.AlarmScheduler
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.ui.tools.common.Showable
import com.tormero.babytracker.util.TimeUtils
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.joda.time.LocalDate

/** Diapering record editor: subtype, date, time and details; saves, or deletes an existing record. */
class DiaperingEditor(private val activity: Activity, record: BabyRecord) : Showable {
    /**
     * Every later edit goes to this field, not to the record passed in.
     */
    private val record = TimeUtils.deepCopy(record)
    private val view = LayoutInflater.from(activity).inflate(R.layout.diapering_editor, null, false)
    private val dateField = view.findViewById<EditText>(R.id.date)
    private val timeField = view.findViewById<EditText>(R.id.time)
    private val subtypeSpinner = view.findViewById<AppCompatSpinner>(R.id.subtype)
    private val detailsField = view.findViewById<EditText>(R.id.details)
    private val dialog = AlertDialog.Builder(activity)
        .setNegativeButton(activity.getString(R.string.app_cancel), null)
        .setPositiveButton(activity.getString(R.string.app_save)) { _, _ -> save() }
        .setView(view)
        .create()

    init {
        subtypeSpinner.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item,
            activity.resources.getStringArray(R.array.diaperingType))
        // The spinner position is the subtype's index in DIAPERING_SUBTYPE_VALUES, and save() maps
        // the position back through the same list, so that list and the diaperingType array must
        // keep one order.
        subtypeSpinner.setSelection(BabyRecord.DIAPERING_SUBTYPE_VALUES.indexOf(this.record.subtype))
        detailsField.setText(this.record.details)
        showDate()
        dateField.setOnClickListener { pickDate() }
        timeField.setOnClickListener { pickTime() }
        // A record without an id is new and has nothing to delete, so the Remove button is hidden.
        view.findViewById<View>(R.id.removeButton).visibility = if (this.record.id == null) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.removeButton).setOnClickListener { delete() }
    }

    override fun show() {
        dialog.show()
    }

    private fun showDate() {
        dateField.setText(TimeUtils.formatShortDate(record.fromDate.toLocalDate()))
        timeField.setText(TimeUtils.formatDateTime(activity, record.fromDate))
    }

    private fun pickDate() {
        val date = record.fromDate
        // The picker counts months from 0 and Joda from 1, hence the minus one below and the plus
        // one here: March is monthOfYear 3, handed over as 2 and stored as 2 + 1 = 3. withDate
        // keeps the time of day.
        val picker = DatePickerDialog.newInstance({ _, year, month, day ->
            record.fromDate = record.fromDate.withDate(year, month + 1, day)
            showDate()
        }, date.year, date.monthOfYear - 1, date.dayOfMonth)
        picker.setMaxDate(TimeUtils.toCalendar(LocalDate()))
        // The picker is a support fragment, so the activity must be a FragmentActivity or this
        // cast throws.
        picker.show((activity as FragmentActivity).supportFragmentManager, "datePicker")
    }

    private fun pickTime() {
        TimePickerDialog(activity, { _, hour, minute ->
            record.fromDate = record.fromDate.withTime(hour, minute, 0, 0)
            showDate()
        }, record.fromDate.hourOfDay, record.fromDate.minuteOfHour, DateFormat.is24HourFormat(activity)).show()
    }

    private fun save() {
        record.subtype = BabyRecord.DIAPERING_SUBTYPE_VALUES[subtypeSpinner.selectedItemPosition]
        record.details = detailsField.text.toString()
        RecordRepository.getInstance().save(record)
        EventBus.getInstance().publish(AppEvent.EventNames.recordChanged())
        AlarmScheduler.instance.scheduleAlarm(AlarmType.DIAPERING)
    }

    private fun delete() {
        RecordRepository.getInstance().delete(record)
        EventBus.getInstance().publish(AppEvent.EventNames.recordChanged())
        AlarmScheduler.instance.scheduleAlarm(AlarmType.DIAPERING)
        // The Remove button lives in the custom view, not among the dialog buttons, so the dialog
        // is closed here.
        dialog.dismiss()
    }
}
