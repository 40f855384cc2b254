/*
 * Builds the reminder settings list by hand: onCreateView inflates one row per AlarmType value,
 * and bindRow ties each row to that type's Alarm, read once for the current baby. Every change,
 * whether a switch flip or a chosen interval, changes that same Alarm object, saves it and
 * reschedules that type's reminder. The anniversary row hides its interval.
 */
package com.tormero.babytracker.ui.alarms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.Alarm
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.services.alarm.AlarmScheduler
import com.tormero.babytracker.services.repository.AlarmRepository
import com.tormero.babytracker.util.ui.FragmentNavigator

// Reminder settings: one row per alarm type with its on/off switch and, but for the anniversary, its interval.
class AlarmsFragment : Fragment() {

    private val alarms = AlarmRepository.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.alarms_fragment, container, false)
        view.findViewById<ImageView>(R.id.backButton).setOnClickListener { FragmentNavigator.goBack(this) }
        val list = view.findViewById<LinearLayout>(R.id.alarmsList)
        val titles = resources.getStringArray(R.array.alarm_titles)
        for (type in AlarmType.values()) {
            val row = inflater.inflate(R.layout.alarm_item, list, false)
            // Titles are looked up by ordinal, so alarm_titles must list one title per AlarmType
            // in declaration order; a shorter array throws.
            row.findViewById<TextView>(R.id.alarmTitle).text = titles[type.ordinal]
            bindRow(row, type)
            list.addView(row)
        }
        return view
    }

    private fun bindRow(row: View, type: AlarmType) {
        val alarm = alarms.getAlarm(type)
        val switch = row.findViewById<SwitchCompat>(R.id.alarmSwitch)
        val intervalView = row.findViewById<TextView>(R.id.alarmInterval)
        // The checked state is set before the listener is attached, so this first value does not
        // trigger a save.
        switch.isChecked = alarm.enabled
        switch.setOnCheckedChangeListener { _, checked ->
            alarm.enabled = checked
            save(type, alarm)
        }
        if (type == AlarmType.ANNIVERSARY) {
            intervalView.visibility = View.GONE
            return
        }
        intervalView.text = formatInterval(alarm.interval)
        intervalView.setOnClickListener {
            // The choice at the tapped index sets both the stored minutes and the label shown.
            val choices = INTERVALS.map { formatInterval(it) }.toTypedArray()
            AlertDialog.Builder(requireContext())
                .setItems(choices) { _, which ->
                    alarm.interval = INTERVALS[which]
                    intervalView.text = choices[which]
                    save(type, alarm)
                }
                .show()
        }
    }

    private fun save(type: AlarmType, alarm: Alarm) {
        alarms.save(alarm)
        AlarmScheduler.instance.scheduleAlarm(type)
    }

    /**
     * Splits the minutes into hours and remaining minutes: 90 gives 1 and 30 for the
     * alarm_interval format.
     */
    private fun formatInterval(minutes: Int) = getString(R.string.alarm_interval, minutes / 60, minutes % 60)

    companion object {
        // Twelve choices in 30-minute steps: 30, 60, and so on up to 360 minutes.
        private val INTERVALS = (1..12).map { it * 30 }
    }
}
