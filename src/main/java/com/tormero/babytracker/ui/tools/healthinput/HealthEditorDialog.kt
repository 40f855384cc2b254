/*
 * Builds and runs a modal editor for one health record. The constructor inflates the layout, wires
 * the listeners, fills the fields from a working model and creates the AlertDialog, which show()
 * then displays. The date and time pickers and the subtype spinner write into model as the user
 * edits. The details and the temperature amount are read from their fields only on save. Saving
 * validates first and keeps the dialog open on failure. Save and remove both go through the
 * repository and then publish a record-changed event, and user actions are reported to analytics.
 */
package com.tormero.babytracker.ui.tools.healthinput

import android.app.Activity
import android.app.TimePickerDialog
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.tormero.babytracker.db.model.RecordSubtype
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

import org.joda.time.LocalDate

/**
 * 健康记录编辑弹窗。
 * 字段：日期、时间、类型、备注，体温类型另有数值与单位。
 */
class HealthEditorDialog(private val activity: Activity, record: BabyRecord) : Showable {

    /**
     * Every edit in this class writes to model; the constructor argument itself is never assigned
     * to here.
     */
    private val model: BabyRecord = TimeUtils.deepCopy(record)
    private val recordService = RecordRepository.getInstance()
    private val analyticsTracker = AnalyticsTracker.getInstance()
    private val eventBus = EventBus.getInstance()

    private val dateInput: AppCompatEditText
    private val timeInput: AppCompatEditText
    private val subtypeInput: AppCompatSpinner
    private val detailsInput: EditText
    /**
     * This container holds the amount number and unit fields, and renderAmountFields shows it only
     * for the temperature subtype.
     */
    private val amountContainer: View
    private val amountNumberInput: AppCompatEditText
    private val amountUnitInput: AppCompatEditText
    private val dialog: AlertDialog

    init {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.health_editor, null, false)

        // 数值区域（仅 temperature 显示）
        amountContainer = view.findViewById<LinearLayout>(ViewIds.amountView)

        dateInput = view.findViewById(ViewIds.date)
        timeInput = view.findViewById(ViewIds.time)

        subtypeInput = view.findViewById(ViewIds.subtype)
        // The listener is attached before renderAll selects the initial subtype. Its tag
        // comparison keeps that first selection from counting as a user change.
        subtypeInput.onItemSelectedListener = SubtypeSelectedListener()

        detailsInput = view.findViewById(ViewIds.details)
        detailsInput.setOnEditorActionListener(EditorActionListener())

        amountNumberInput = view.findViewById(ViewIds.amountNumber)
        amountNumberInput.setOnEditorActionListener(EditorActionListener())
        amountUnitInput = view.findViewById(ViewIds.amountUnit)
        // Tapping the unit field opens a unit chooser instead of accepting typed text.
        amountUnitInput.setOnClickListener { showUnitDialog() }

        // This must run after every view field above is assigned, because the render methods touch
        // each of them.
        renderAll()

        // The positive button gets a null listener here, and bindSaveButton replaces it once the
        // dialog is shown.
        dialog = AlertDialog.Builder(activity)
            .setNegativeButton(activity.getString(R.string.app_cancel)) { _, _ ->
                trackAction(AnalyticsAction.CANCEL)
            }
            .setPositiveButton(activity.getString(R.string.app_save), null)
            .setOnCancelListener { trackAction(AnalyticsAction.CLOSE) }
            .setView(view)
            .create()
        // AlertDialog buttons exist only after show. Replacing the listener at this point stops
        // the default auto-dismiss, so invalid input leaves the dialog open.
        dialog.setOnShowListener { bindSaveButton() }

        // removeButton：新建弹窗时隐藏，编辑弹窗时显示
        val removeButton = view.findViewById<ImageView>(ViewIds.removeButton)
        // A record with a null id has not been saved yet, so it gets no remove button.
        removeButton.visibility = if (model.id == null) View.GONE else View.VISIBLE
        view.findViewById<ImageView>(ViewIds.removeButton)
            .setOnClickListener { remove() }
    }

    /**
     * A new adapter is built from the healthType array on every access. The array order must match
     * BabyRecord.HEALTH_SUBTYPE_VALUES, because SubtypeSelectedListener indexes that list by
     * spinner position.
     */
    private val subtypes: ArrayAdapter<String>
        get() {
            val data = activity.resources.getStringArray(R.array.healthType)
            val adapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, data)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            return adapter
        }

    // ── 渲染 ──

    private fun renderAll() {
        renderDate()
        renderDetails()
        renderSubtype()
        renderAmountFields()
    }

    private fun renderDetails() {
        detailsInput.setText(model.details)
    }

    private fun renderSubtype() {
        subtypeInput.setAdapter(subtypes)
        val currentLabel = RecordFormatter.getSubtypeLabel(activity, model.subtype)
        // This second, fresh adapter holds the same data, so its index matches the one set on the
        // spinner. ArrayAdapter.getPosition returns -1 for a label it does not contain.
        val currentPosition = subtypes.getPosition(currentLabel)
        // The tag remembers the last rendered position, which SubtypeSelectedListener uses to
        // detect a real change.
        subtypeInput.tag = currentPosition
        subtypeInput.setSelection(currentPosition)
    }

    private fun renderAmountFields() {
        if (model.subtype == RecordSubtype.HEALTH_TEMPERATURE) {
            amountContainer.visibility = View.VISIBLE
            val formatted = UnitConverter.formatAmount(model.amount, model.unit)
            // The formatted text must parse as a Double. A zero or negative amount shows as an
            // empty field rather than a number.
            if (formatted.toDouble() > 0) {
                amountNumberInput.setText(formatted)
            } else {
                amountNumberInput.setText("")
            }
            renderAmountUnits()
        } else {
            amountContainer.visibility = View.GONE
        }
    }

    private fun renderAmountUnits() {
        amountUnitInput.setText(UnitConverter.unitLabel(activity, model.unit))
    }

    private fun renderDate() {
        val fromDate = model.fromDate.toLocalDate()
        dateInput.setText(TimeUtils.formatShortDate(fromDate))
        timeInput.setText(TimeUtils.formatDateTime(activity, model.fromDate))
        dateInput.setOnClickListener(DatePickerListener())
        timeInput.setOnClickListener(TimePickerListener())
        // These watchers rerun validateInput on every date or time text change, including the
        // setText calls made by the picker callbacks.
        dateInput.addTextChangedListener(TextChangeWatcher())
        timeInput.addTextChangedListener(TextChangeWatcher())
    }

    override fun show() {
        dialog.show()
    }

    // ── 校验 ──

    // 输入数值非 0 时先换算再返回
    private val amountValue: Double
        get() {
            val text = amountNumberInput.text.toString()
            val value = UnitConverter.parseAmount(text)
            // Typed "98.6" is passed through fahrenheitToCelsius before being returned. A zero
            // result is returned unconverted, so validateInput's 0.0 check still sees zero.
            return if (value != 0.0) UnitConverter.fahrenheitToCelsius(value) else value
        }

    private val selectedUnit: MeasureUnit
        get() = UnitConverter.unitFor(model.subtype)

    private fun validateInput(): Boolean {
        // Only the temperature subtype requires an amount. Every other subtype passes and clears
        // any error left from an earlier temperature check.
        if (model.subtype == RecordSubtype.HEALTH_TEMPERATURE && amountValue == 0.0) {
            amountNumberInput.requestFocus()
            amountNumberInput.setError(activity.getString(R.string.growth_validation_error))
            return false
        }
        amountNumberInput.setError(null)
        return true
    }

    // 校验不通过不关闭对话框
    private fun bindSaveButton() {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { view ->
            if (validateInput()) {
                save()
                // The record is saved before the keyboard is hidden and the dialog dismissed, so a
                // dismissed dialog always follows a save call.
                TimeUtils.hideKeyboard(view, activity.applicationContext)
                dialog.dismiss()
            }
        }
    }

    // ── 保存 / 删除 ──

    private fun save() {
        model.details = detailsInput.text.toString()
        // The stored unit comes from the subtype, not from the unit field text or the unit dialog.
        model.unit = selectedUnit

        if (model.subtype == RecordSubtype.HEALTH_TEMPERATURE) {
            model.amount = amountValue
        } else {
            // Non-temperature records are stored with an amount of 0.0, which drops any number
            // left in the hidden field.
            model.amount = 0.0
        }

        recordService.save(model)
        analyticsTracker.trackEvent("health_editor", AnalyticsAction.SAVE, model.toString())
        // The change event is published only after the repository save call returns.
        eventBus.publish(AppEvent.EventNames.recordChanged())
    }

    private fun remove() {
        // Unlike save, removal needs no validation and dismisses the dialog directly.
        recordService.delete(model)
        eventBus.publish(AppEvent.EventNames.recordChanged())
        analyticsTracker.trackEvent("health_editor", AnalyticsAction.REMOVE)
        dialog.dismiss()
    }

    private fun trackAction(action: AnalyticsAction) {
        analyticsTracker.trackEvent("health_editor", action)
    }

    // ── 单位选择 ──

    private fun showUnitDialog() {
        val df = UnitDialogFragment.newInstance(model.subtype)
        // After the units change, the label is re-rendered from model.unit.
        df.setOnUnitsChanged(this::renderAmountUnits)
        // If the host activity is not a FragmentActivity, tapping the unit field does nothing.
        if (activity is FragmentActivity) {
            df.show(activity.supportFragmentManager, "AppUnitDialog")
        }
    }

    // ── Listeners ──

    private inner class DatePickerListener : View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
        override fun onClick(v: View) {
            val date = model.fromDate.toLocalDate()
            val dialog = DatePickerDialog.newInstance(
                this,
                date.year,
                date.monthOfYear - 1,
                date.dayOfMonth
            )
            val today = LocalDate()
            // Capping the date at today keeps future dates out of the picker.
            dialog.setMaxDate(TimeUtils.toCalendar(today))
            dialog.setThemeDark(TimeUtils.isDarkMode(activity))
            dialog.setAccentColor(ContextCompat.getColor(activity, R.color.health_primary))
            // This cast requires the host to be a FragmentActivity, with no check like the one in
            // showUnitDialog.
            dialog.show((activity as FragmentActivity).supportFragmentManager, "datePicker")
        }

        override fun onDateSet(
            view: DatePickerDialog,
            year: Int,
            monthOfYear: Int,
            dayOfMonth: Int
        ) {
            // withDate changes only the calendar date and keeps the existing time of day.
            model.fromDate = model.fromDate.withDate(year, monthOfYear + 1, dayOfMonth)
            dateInput.setText(TimeUtils.formatShortDate(model.fromDate.toLocalDate()))
        }
    }

    private inner class TimePickerListener : TimePickerDialog.OnTimeSetListener,
        View.OnClickListener {

        override fun onClick(v: View) {
            val fromDateTime = model.fromDate
            val dialog = TimePickerDialog(
                activity,
                R.style.HealthTimePicker,
                this,
                fromDateTime.hourOfDay,
                fromDateTime.minuteOfHour,
                DateFormat.is24HourFormat(activity)
            )
            dialog.show()
        }

        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            // Seconds and milliseconds are zeroed. A time of 14:37:52.120 with 9:05 picked becomes
            // 09:05:00.000 on the same date.
            model.fromDate = model.fromDate.withTime(hourOfDay, minute, 0, 0)
            timeInput.setText(TimeUtils.formatDateTime(activity, model.fromDate))
        }
    }

    private inner class TextChangeWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            validateInput()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    private inner class SubtypeSelectedListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            adapterView: AdapterView<*>,
            view: View?,
            position: Int,
            id: Long
        ) {
            val newPosition = subtypeInput.selectedItemPosition
            // The subtype and unit are reassigned on every callback, including the initial
            // selection. This relies on the array order noted at the subtypes getter.
            model.subtype = BabyRecord.HEALTH_SUBTYPE_VALUES[newPosition]
            model.unit = UnitConverter.unitFor(model.subtype)

            val oldPosition = subtypeInput.tag as Int
            // Only a real change re-renders the amount fields, and doing so rewrites the number
            // field from model.amount.
            if (newPosition != oldPosition) {
                subtypeInput.tag = newPosition
                renderAmountFields()
                // 子类型切换后立即重新校验
                validateInput()
            }
        }

        override fun onNothingSelected(adapterView: AdapterView<*>) {}
    }
}
