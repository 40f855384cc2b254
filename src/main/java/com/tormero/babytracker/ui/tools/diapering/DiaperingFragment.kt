/*
 * Records a diapering change with one tap on the pee, poo or both button, stamped either now or at
 * a time chosen beforehand. The chosen time is kept in a nullable field that the time label shows,
 * and each save uses it once and then resets it to now. Every save publishes a record-changed
 * event and reschedules the diapering alarm. The list below shows diapering records only.
 */
package com.tormero.babytracker.ui.tools.diapering

import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.alarm.AlarmScheduler
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.ui.common.BabyRecordsListView
import com.tormero.babytracker.ui.tools.BaseToolFragment
import com.tormero.babytracker.util.QuickAddLauncher
import com.tormero.babytracker.util.TimeUtils
import org.joda.time.LocalDateTime

/** Diapering tool screen: pee, poo or both recorded now or at the chosen time; the diapering records below. */
class DiaperingFragment : BaseToolFragment() {
    override val title: String get() = getString(R.string.activity_diapering)
    override val primaryColor = R.color.diapering_primary
    override val darkColor = R.color.diapering_dark
    /**
     * Null means "now": the current time is read at the moment of saving, not when it was picked.
     */
    private var time: LocalDateTime? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout is attached directly into the tool_content frame supplied by the base
        // fragment.
        layoutInflater.inflate(R.layout.diapering_fragment, view.findViewById<FrameLayout>(R.id.tool_content), true)
        view.findViewById<View>(R.id.fabInToolbar).setOnClickListener { QuickAddLauncher.open(requireActivity(), RecordType.DIAPERING) }
        view.findViewById<View>(R.id.peeButton).setOnClickListener { save(RecordSubtype.PEE) }
        view.findViewById<View>(R.id.pooButton).setOnClickListener { save(RecordSubtype.POO) }
        view.findViewById<View>(R.id.bothButton).setOnClickListener { save(RecordSubtype.PEEPOO) }
        view.findViewById<View>(R.id.timeView).setOnClickListener { pickTime() }
        showTime()
        view.findViewById<BabyRecordsListView>(R.id.recordsList).apply {
            setTypes(RecordType.DIAPERING)
            refresh()
        }
    }

    private fun pickTime() {
        val now = LocalDateTime()
        TimePickerDialog(requireContext(), { _, hour, minute ->
            time = now.withTime(hour, minute, 0, 0).let { if (it.isAfter(now)) it.minusDays(1) else it }
            showTime()
        }, now.hourOfDay, now.minuteOfHour, DateFormat.is24HourFormat(requireContext())).show()
    }

    private fun showTime() {
        requireView().findViewById<TextView>(R.id.timeView).text =
            time?.let { TimeUtils.formatDateTime(requireContext(), it) } ?: getString(R.string.tools_now)
    }

    private fun save(subtype: RecordSubtype) {
        // When no time was picked, LocalDateTime() stamps the record at the tap.
        RecordRepository.getInstance().save(BabyRecord(RecordType.DIAPERING, time ?: LocalDateTime(), subtype = subtype))
        // Clearing the picked time makes the next tap default to now again.
        time = null
        showTime()
        EventBus.getInstance().publish(AppEvent.EventNames.recordChanged())
        AlarmScheduler.instance.scheduleAlarm(AlarmType.DIAPERING)
    }
}
