/*
 * Checks when AlarmScheduler sets reminders on the AlarmManager. Each test enables an alarm with a
 * 60-minute interval and saves it through AlarmRepository, saves records, schedules, and then
 * reads the shadow AlarmManager. The feeding test expects the trigger one hour after the start of
 * the middle of three feedings. It then expects no alarm once a feeding session is running. The
 * second test makes Build report Lollipop MR1 for one scheduling call and expects an RTC_WAKEUP
 * alarm.
 */
package com.tormero.babytracker.core

import android.app.AlarmManager
import android.content.Context
import android.os.Build
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.alarm.AlarmScheduler
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.services.records.SessionRepository
import com.tormero.babytracker.services.repository.AlarmRepository
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AlarmSchedulerTest {

    @Test
    fun feedingReminderFollowsTheStartOfTheLatestSession() {
        val context = CoreTestApp.start()
        val alarm = AlarmRepository.getInstance().getAlarm(AlarmType.FEEDING)
        alarm.enabled = true
        alarm.interval = 60
        AlarmRepository.getInstance().save(alarm)
        // start is 40 minutes ago, so with the 60-minute interval the expected trigger lands 20
        // minutes in the future.
        val start = LocalDateTime().withMillisOfSecond(0).minusMinutes(40)
        val records = RecordRepository.getInstance()
        records.save(BabyRecord(RecordType.FEEDING, start.minusHours(3), start.minusHours(3).plusMinutes(10), RecordSubtype.LEFT_BREAST))
        records.save(BabyRecord(RecordType.FEEDING, start, start.plusMinutes(10), RecordSubtype.LEFT_BREAST))
        // This right-breast feeding begins 5 minutes after the left one ends. The expected trigger
        // still follows the left one's start, so it is 20 minutes from now, not 35.
        records.save(BabyRecord(RecordType.FEEDING, start.plusMinutes(15), start.plusMinutes(25), RecordSubtype.RIGHT_BREAST))

        AlarmScheduler.instance.scheduleAlarm(AlarmType.FEEDING)
        val manager = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val expected = start.plusMinutes(60).toDateTime().millis
        // Both sides are compared as doubles with a delta of 1000 ms, allowing up to one second
        // between the computed and scheduled times.
        assertEquals(expected.toDouble(), manager.nextScheduledAlarm!!.triggerAtTime.toDouble(), 1000.0)

        // no reminder while a feeding is in progress
        SessionRepository.getInstance().startRecord(RecordType.FEEDING, RecordSubtype.LEFT_BREAST)
        AlarmScheduler.instance.scheduleAlarm(AlarmType.FEEDING)
        // The earlier alarm is gone after rescheduling, so scheduling while a session runs cancels
        // the pending reminder rather than only skipping a new one.
        assertNull(manager.nextScheduledAlarm)
    }

    @Test
    fun aReminderBeforeAndroid6WakesTheDevice() {
        val context = CoreTestApp.start()
        val alarm = AlarmRepository.getInstance().getAlarm(AlarmType.DIAPERING)
        alarm.enabled = true
        alarm.interval = 60
        AlarmRepository.getInstance().save(alarm)
        RecordRepository.getInstance().save(BabyRecord(RecordType.DIAPERING, LocalDateTime().minusMinutes(10), null, RecordSubtype.PEE))

        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, and ReflectionHelpers overwrites it so scheduling sees
        // API 22. The finally block restores the runner's value even if scheduling throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1)
        try {
            AlarmScheduler.instance.scheduleAlarm(AlarmType.DIAPERING)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        val manager = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertEquals(AlarmManager.RTC_WAKEUP, manager.nextScheduledAlarm!!.type)
    }
}
