package com.tormero.babytracker.services.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tormero.babytracker.db.AppDatabase
import com.tormero.babytracker.db.model.AlarmType

/** Receives the reminders AlarmScheduler sets (extras alarmBabyId, ALARM_TYPE): posts the notification and sets the next one. */
class AlarmBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra or a deleted baby ends here, so there is no notification and no next
        // alarm.
        val babyId = intent.getStringExtra("alarmBabyId") ?: return
        // valueOf throws for a name that is not an AlarmType.
        val type = AlarmType.valueOf(intent.getStringExtra("ALARM_TYPE") ?: return)
        val baby = AppDatabase.getInstance().babyDao.findById(babyId) ?: return
        AlarmNotifier.getInstance().notifyUpcoming(type, baby)
        // Scheduling the next one here keeps the reminder repeating.
        AlarmScheduler.instance.scheduleAlarm(type, baby)
    }
}
