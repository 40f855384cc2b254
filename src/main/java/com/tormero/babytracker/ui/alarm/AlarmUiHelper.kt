package com.tormero.babytracker.ui.alarm

import android.content.Context
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.events.AppEvent

/** What the reminders show and which records they follow. */
object AlarmUiHelper {

    /**
     * Each string takes the baby's name as its format argument.
     */
    fun notificationText(context: Context, type: AlarmType, baby: Baby): String = context.getString(
        when (type) {
            AlarmType.FEEDING -> R.string.alarm_feeding_text
            AlarmType.SLEEPING -> R.string.alarm_sleeping_text
            AlarmType.DIAPERING -> R.string.alarm_diapering_text
            AlarmType.PUMPING -> R.string.alarm_pumping_text
            AlarmType.ANNIVERSARY -> R.string.alarm_anniversary_text
        }, baby.name
    )

    /** One code per alarm type and baby (1..5 above the baby's, apart from the record notifications' 6..9). */
    fun requestCode(type: AlarmType, baby: Baby): Int = baby.id!!.hashCode() * 13 + type.ordinal + 1

    /**
     * For example, FEEDING gives "alarm:feeding".
     */
    fun notificationUri(type: AlarmType): String = "alarm:" + type.name.lowercase()

    fun recordTypeFor(type: AlarmType): RecordType = when (type) {
        AlarmType.FEEDING -> RecordType.FEEDING
        AlarmType.SLEEPING -> RecordType.SLEEPING
        AlarmType.DIAPERING -> RecordType.DIAPERING
        AlarmType.PUMPING -> RecordType.PUMP
        // The anniversary follows no record type.
        AlarmType.ANNIVERSARY -> RecordType.NONE
    }

    /** The alarm that an event names, if any. */
    fun fromEvent(event: String): AlarmType? =
        if (event == AppEvent.EventNames.sessionChanged()) AlarmType.PUMPING else null
}
