/*
 * Follows a reminder from scheduling to notification and checks that saves made on the tool
 * screens set reminders again. The first test schedules a diapering reminder 60 minutes after a
 * change made 30 minutes ago. It fires the alarm's PendingIntent, idles the main looper, and
 * checks the one notification's tap intent. The second test enables both reminders, records a pee
 * and a bottle of 90 through the screens from ToolScreens, and checks each alarm's trigger against
 * its saved record.
 */
package com.tormero.babytracker.services.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import com.tormero.babytracker.MainActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.core.CoreTestApp
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.services.repository.AlarmRepository
import com.tormero.babytracker.ui.tools.ToolScreens
import com.tormero.babytracker.ui.tools.ToolScreens.click
import com.tormero.babytracker.ui.tools.ToolScreens.records
import com.tormero.babytracker.ui.tools.diapering.DiaperingFragment
import com.tormero.babytracker.ui.tools.feeding.FeedingFragment
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmReminderTest {

    @Test
    fun aScheduledReminderFiresIntoANotificationThatOpensMainActivityForTheBaby() {
        val context = CoreTestApp.start()
        // CoreTestApp.start does not set up AlarmNotifier, so the test does it here to give the
        // fired alarm a notifier to post through.
        AlarmNotifier.init(context)
        AlarmRepository.getInstance().save(AlarmRepository.getInstance().getAlarm(AlarmType.DIAPERING).apply { enabled = true; interval = 60 })
        RecordRepository.getInstance().save(BabyRecord(RecordType.DIAPERING, LocalDateTime().minusMinutes(30)))
        AlarmScheduler.instance.scheduleAlarm(AlarmType.DIAPERING)

        // send() delivers the PendingIntent the scheduler registered, as the system would when the
        // alarm goes off. The idle then runs what that delivery posted to the main thread.
        shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        // single() requires exactly one notification after the alarm fires.
        val reminder = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val tap = shadowOf(reminder.contentIntent).savedIntents.last()
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // The tap carries the baby id under "alarmBabyId", the same extra NotificationTapTest
        // feeds to MainActivity.
        assertEquals(BabyRepository.getInstance().currentBabyId(), tap.getStringExtra("alarmBabyId"))
    }

    @Test
    fun aDiaperChangeAndABottleSetTheirRemindersAgain() {
        val diapering = ToolScreens.open(::DiaperingFragment).requireView()
        for (type in listOf(AlarmType.DIAPERING, AlarmType.FEEDING))
            AlarmRepository.getInstance().save(AlarmRepository.getInstance().getAlarm(type).apply { enabled = true; interval = 60 })
        click(diapering, R.id.peeButton)
        click(ToolScreens.open(::FeedingFragment).requireView(), R.id.bottleButton)
        ToolScreens.dialog().findViewById<EditText>(R.id.amountNumber).setText("90")
        // dialog() is called again to fetch the amount dialog, and confirming it saves the bottle
        // feeding.
        ToolScreens.press(ToolScreens.dialog(), DialogInterface.BUTTON_POSITIVE)

        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java)).scheduledAlarms
        for (type in listOf(RecordType.DIAPERING, RecordType.FEEDING)) {
            // Alarms are told apart by the "ALARM_TYPE" extra of their PendingIntent, matched
            // against the RecordType name, so DIAPERING and FEEDING must be the same names in both
            // enums.
            val reminder = alarms.single { shadowOf(it.operation).savedIntent.getStringExtra("ALARM_TYPE") == type.name }
            // Each trigger is expected at the record's start plus the 60-minute interval, within
            // one second.
            assertEquals(records(type).single().fromDate.plusMinutes(60).toDate().time.toDouble(), reminder.triggerAtTime.toDouble(), 1000.0)
        }
    }
}
