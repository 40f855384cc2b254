package com.tormero.babytracker.services.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import com.tormero.babytracker.MainActivity
import com.tormero.babytracker.core.CoreTestApp
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.services.repository.RecordTypeMapper
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmReminderTest {

    @Test
    fun aScheduledReminderFiresIntoANotificationThatOpensMainActivityForTheBaby() {
        val context = CoreTestApp.start()
        AlarmNotifier.init(context)
        RecordTypeMapper.get().save(RecordTypeMapper.get().toAlarm(AlarmType.DIAPERING).apply { enabled = true; interval = 60 })
        RecordRepository.getInstance().save(BabyRecord(RecordType.DIAPERING, LocalDateTime().minusMinutes(30)))
        AlarmScheduler.instance.scheduleAlarm(AlarmType.DIAPERING)

        shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        val reminder = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val tap = shadowOf(reminder.contentIntent).savedIntents.last()
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals(BabyRepository.getInstance().currentBabyId(), tap.getStringExtra("alarmBabyId"))
    }
}
