/*
 * Schedules one broadcast per alarm type and baby to AlarmBroadcastReceiver through AlarmManager.
 * scheduleAlarm first cancels any pending broadcast with the same request code. millisUntilAlarm
 * then decides the delay: anniversary alarms count down to the baby's birthday reference time, and
 * other alarms count an interval in minutes from the baby's last matching record. A delay of zero
 * means no alarm is set. A single instance lives in the companion and must be created with init
 * first.
 */
package com.tormero.babytracker.services.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.tormero.babytracker.db.model.Alarm
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.services.records.SessionRepository
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.services.repository.AlarmRepository
import com.tormero.babytracker.ui.alarm.AlarmUiHelper
import com.tormero.babytracker.ui.tools.SessionGrouper
import com.tormero.babytracker.util.TimeUtils
import org.joda.time.DateTime
import org.joda.time.LocalDateTime

class AlarmScheduler private constructor(private val context: Context) {

    private val babyRepo = BabyRepository.getInstance()
    private val alarmRepo = AlarmRepository.getInstance()
    private val recordRepo = RecordRepository.getInstance()
    private val sessionRepo = SessionRepository.getInstance()

    @JvmOverloads
    fun scheduleAlarm(alarmType: AlarmType, baby: Baby = babyRepo.currentBaby) {
        val pendingIntent = buildPendingIntent(alarmType, baby)
        // Cancelling first makes rescheduling replace the old alarm; the rebuilt PendingIntent
        // matches the earlier one because the class and request code are the same and extras are
        // not compared.
        cancelAlarm(pendingIntent)
        setAlarm(alarmType, baby)
    }

    private fun setAlarm(alarmType: AlarmType, baby: Baby) {
        val interval = millisUntilAlarm(alarmRepo.getAlarm(alarmType, baby), baby)
        // Zero covers disabled alarms, a missing reference time, an active record and an interval
        // already past, so none of these schedule anything.
        if (interval > 0) {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent = buildPendingIntent(alarmType, baby)
            val time = System.currentTimeMillis() + interval
            // On M and later, setAlarmClock fires exactly even in idle mode and shows as an
            // upcoming alarm; older versions fall back to setExact or plain set with RTC_WAKEUP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setAlarmClock(
                    AlarmManager.AlarmClockInfo(time, pendingIntent),
                    pendingIntent
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                manager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent)
            } else {
                manager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent)
            }
        }
    }

    private fun buildPendingIntent(alarmType: AlarmType, baby: Baby): PendingIntent {
        val intent = Intent(context, AlarmBroadcastReceiver::class.java)
        intent.putExtra(
            "alarmBabyId",
            baby.id
        )
        intent.putExtra("ALARM_TYPE", alarmType.name)
        val code = AlarmUiHelper.requestCode(alarmType, baby)
        return PendingIntent.getBroadcast(context, code, intent, 0)
    }

    private fun cancelAlarm(pendingIntent: PendingIntent?) {
        if (pendingIntent != null) {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            manager.cancel(pendingIntent)
        }
    }

    fun millisUntilAlarm(alarm: Alarm, baby: Baby): Long {
        return when {
            !alarm.enabled -> {
                0
            }
            alarm.type === AlarmType.ANNIVERSARY -> {
                millisUntilAnniversary(baby)
            }
            else -> {
                millisUntilInterval(alarm, baby)
            }
        }
    }

    private fun millisUntilAnniversary(baby: Baby): Long {
        val event = TimeUtils.birthdayReferenceTime(baby)
        if (event != null) {
            val now = LocalDateTime()
            return TimeUtils.millisBetweenLocal(now, event)
        }
        return 0
    }

    private fun millisUntilInterval(alarm: Alarm, baby: Baby): Long {
        val eventTime = lastEventTime(alarm.type, baby)
        if (eventTime != null) {
            // For example, a 180-minute interval after a record at 10:00 gives 13:00. At 11:30
            // that is 5,400,000 ms, while at 13:30 the result is negative and 0 is returned.
            val nextTime = eventTime.toDateTime().plusMinutes(alarm.interval)
            val now = DateTime()
            val interval = TimeUtils.millisBetweenDateTime(now, nextTime)
            if (interval >= 0) {
                return interval
            }
        }
        return 0
    }

    private fun lastEventTime(alarmType: AlarmType, baby: Baby): LocalDateTime? {
        val type = AlarmUiHelper.recordTypeFor(alarmType)
        val currentRecord = sessionRepo.findActiveRecord(type, baby)
        // While a record of this type is in progress there is no last event, so no interval alarm
        // is scheduled.
        if (currentRecord != null)
            return null
        // Feeding uses grouped sessions; other types query records for the baby, which throws if
        // the baby's id is null.
        val records: List<BabyRecord> =
            if (alarmType == AlarmType.FEEDING) SessionGrouper.groupRecords(
                0,
                baby
            ) else recordRepo.findRecords(type, 1, baby.id!!)
        if (records.isEmpty())
            return null
        // Feeding takes the start of the last grouped session, sleeping takes the end of the first
        // record, and other types take the start of the first record.
        return when (alarmType) {
            AlarmType.FEEDING -> records.last().fromDate
            AlarmType.SLEEPING -> records[0].toDate
            else -> records[0].fromDate
        }
    }

    /**
     * Only the AlarmManager entries are cancelled here; posted notifications are handled
     * separately by AlarmNotifier.cancelAll.
     */
    fun cancelAll(baby: Baby) {
        for (type in AlarmType.values()) {
            cancelAlarm(buildPendingIntent(type, baby))
        }
    }

    companion object {

        lateinit var instance: AlarmScheduler

        fun init(context: Context): AlarmScheduler {
            instance = AlarmScheduler(context)
            return instance
        }
    }
}
