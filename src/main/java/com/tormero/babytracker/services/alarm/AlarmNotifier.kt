/*
 * Builds and posts two kinds of notification, upcoming alarms and ongoing records, through one
 * shared NotificationManager, after registering their channels on Android O and later. Each
 * notification's id is also the request code of its tap PendingIntent. That code comes from the
 * alarm or record type and the baby, so the cancel methods remove a notification by recomputing
 * the same key. A single instance is kept in the companion and must be created with init before
 * getInstance is used.
 */
package com.tormero.babytracker.services.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.TaskStackBuilder
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.tormero.babytracker.MainActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.ui.alarm.AlarmUiHelper
import com.tormero.babytracker.util.RecordFormatter
import com.tormero.babytracker.util.TimeUtils

/**
 * Shows notifications for in-progress records and upcoming alarms.
 * Notification ids depend on the record or alarm type and the baby.
 */
class AlarmNotifier private constructor(private val context: Context) : ContextWrapper(context) {

    private val babyRepo = BabyRepository.getInstance()

    private val notificationManager: NotificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * The channel ids "upcoming" and "inprogress" must match the ids passed to buildNotification;
     * before O, NotificationCompat ignores the channel id, so no channel is created.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(createUpcomingChannel())
            notificationManager.createNotificationChannel(createInProgressChannel())
        }
    }

    /**
     * Pushes a notification that an alarm is upcoming.
     */
    fun notifyUpcoming(alarmType: AlarmType, baby: Baby) {
        val title = context.getString(R.string.app_name)
        val text = AlarmUiHelper.notificationText(context, alarmType, baby)
        val requestCode = AlarmUiHelper.requestCode(alarmType, baby)
        val uri = AlarmUiHelper.notificationUri(alarmType)
        val builder =
            buildNotification(title, text, "upcoming")
        // Default sound, vibration and lights are used, and auto-cancel removes the notification
        // once it is tapped.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL)
        builder.setAutoCancel(true)
        showNotification(builder, uri, requestCode, baby)
        TimeUtils.acquireWakeLock(context)
    }

    /**
     * Pushes a notification that a record is in progress.
     */
    fun notifyInProgress(babyRecordType: RecordType, babyRecordSubtype: RecordSubtype) {
        val title = context.getString(R.string.app_name)
        val typeLabel = RecordFormatter.getTypeLabel(context, babyRecordType)
        val subtypeLabel = RecordFormatter.getSubtypeLabel(context, babyRecordSubtype)
        val inProgress = context.getString(R.string.home_in_progress)
        // With a subtype this reads like "Feeding. Left. In progress"; an empty subtype label is
        // inserted as is, with no period added.
        val text =
            "$typeLabel. ${if (subtypeLabel.isEmpty()) subtypeLabel else "$subtypeLabel."} $inProgress"
        // This is the same key that cancelRecordNotification computes, so the record's
        // notification can be removed when the record ends.
        val requestCode = RecordFormatter.getHashKey(babyRecordType, babyRepo.currentBaby)
        val builder =
            buildNotification(title, text, "inprogress")
        // Ongoing keeps the notification from being swiped away; it is shown for the repository's
        // current baby with an empty URI.
        builder.setOngoing(true)
        showNotification(builder, "", requestCode, babyRepo.currentBaby)
    }

    /**
     * JvmOverloads gives Java callers a one-argument form, and the default baby is read from the
     * repository at call time.
     */
    @JvmOverloads
    fun cancelRecordNotification(type: RecordType, baby: Baby = babyRepo.currentBaby) {
        notificationManager.cancel(RecordFormatter.getHashKey(type, baby))
    }

    fun cancelAll(baby: Baby) {
        cancelRecordNotification(RecordType.FEEDING, baby)
        cancelRecordNotification(RecordType.LEISURE, baby)
        cancelRecordNotification(RecordType.SLEEPING, baby)
        cancelRecordNotification(RecordType.PUMP, baby)
        // Record notifications are cancelled only for these four types, while alarm notifications
        // are cancelled for every AlarmType.
        for (type in AlarmType.values())
            cancelAlarmNotification(type, baby)
    }

    fun cancelAlarmNotification(type: AlarmType, baby: Baby = babyRepo.currentBaby) {
        notificationManager.cancel(AlarmUiHelper.requestCode(type, baby))
    }

    private fun buildNotification(title: String, content: String, channelId: String): NotificationCompat.Builder {
        return NotificationCompat.Builder(applicationContext, channelId).setContentTitle(title)
                .setContentText(content)
                .setColor(ContextCompat.getColor(applicationContext, R.color.primary))
                .setSmallIcon(R.drawable.ic_notifications)
    }

    private fun showNotification(
        builder: NotificationCompat.Builder,
        uri: String,
        requestCode: Int,
        baby: Baby
    ) {
        // The baby id extra tells MainActivity which baby the notification concerns; SINGLE_TOP
        // with CLEAR_TOP reuses an existing MainActivity instead of stacking a new one.
        val intent = Intent(context, MainActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(uri)
        intent.putExtra(
            "alarmBabyId", baby.id
        )
        intent.flags =
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Adds the parent activities declared for MainActivity, so back navigation works after
        // opening it from the notification.
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addParentStack(MainActivity::class.java)
        stackBuilder.addNextIntent(intent)
        builder.setContentIntent(stackBuilder.getPendingIntent(requestCode, 0))

        val notification = builder.build()

        // The request code doubles as the notification id, so posting again for the same type and
        // baby replaces the earlier notification.
        notificationManager.notify(requestCode, notification)
    }

    private fun createUpcomingChannel(): NotificationChannel {
        return NotificationChannel(
            "upcoming",
            getString(R.string.alarm_channel_upcoming),
            NotificationManager.IMPORTANCE_DEFAULT
        )
    }

    private fun createInProgressChannel(): NotificationChannel {
        return NotificationChannel(
            "inprogress",
            getString(R.string.alarm_channel_in_progress),
            NotificationManager.IMPORTANCE_LOW
        )
    }

    companion object {

        /**
         * This is replaced on every init call, and reading it through getInstance before init
         * throws.
         */
        private lateinit var alarmSender: AlarmNotifier

        fun getInstance() = alarmSender

        fun init(context: Context): AlarmNotifier {
            alarmSender = AlarmNotifier(context)
            return alarmSender
        }
    }
}
