/*
 * Moves all app data between devices as one JSON file. start dumps every DAO's rows into a Backup
 * object, writes it under the app's files directory and offers it through a share chooser. restore
 * parses such a stream back into a Backup and writes it over the database in one transaction. Both
 * directions share one Jackson mapper, which has Joda date handling, a constructor mapping for
 * Alarm, and ignores unknown fields.
 */
package com.tormero.babytracker.ui.settings.backup.helpers

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.tormero.babytracker.R
import com.tormero.babytracker.db.AppDatabase
import com.tormero.babytracker.db.model.Alarm
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.KeyValue
import com.tormero.babytracker.db.model.Note
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.ui.settings.backup.TransferDataDialog
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import java.io.File
import java.io.InputStream

// Writes all the data to a .abt file (JSON) to hand to another device, and reads such a file back over the data.
class BackupImporter(private val context: Context) {

    /**
     * A getter, so each use asks AppDatabase.getInstance() again rather than keeping one instance.
     */
    private val db get() = AppDatabase.getInstance()

    /**
     * Unknown properties are skipped, so fields that a file carries but the model classes lack do
     * not stop a restore.
     */
    private val mapper = ObjectMapper()
        .registerModule(SimpleModule()
            .addSerializer(LocalDate::class.java, DateTimeJsonSupport.LocalDateSerializer())
            .addDeserializer(LocalDate::class.java, DateTimeJsonSupport.LocalDateDeserializer())
            .addSerializer(LocalDateTime::class.java, DateTimeJsonSupport.LocalDateTimeSerializer())
            .addDeserializer(LocalDateTime::class.java, DateTimeJsonSupport.LocalDateTimeDeserializer()))
        .addMixIn(Alarm::class.java, AlarmCreator::class.java)
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    fun start() {
        val file = File(context.filesDir, "export/backup" + TransferDataDialog.BACKUP_FILE_EXTENSION)
        // The export folder may not exist yet, and each export overwrites the same file.
        file.parentFile?.mkdirs()
        mapper.writeValue(file, Backup(db.babyDao.getAll(), db.recordDao.getAll(), db.sessionDao.getAll(),
            db.noteDao.getAll(), db.settingsDao.getAll(), db.alarmDao.getAll()))
        // The authority must match the FileProvider declared for the app, and the read grant lets
        // the receiving app open the URI.
        val uri = FileProvider.getUriForFile(context, TransferDataDialog.Companion.fileProviderAuthority, file)
        val intent = Intent(Intent.ACTION_SEND)
            .setType(TransferDataDialog.Companion.mimeType)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.transfer_data_backup)))
    }

    // Replaces every baby with its records, sessions, notes and reminders, and the settings, by the backup's.
    fun restore(input: InputStream?) {
        // The whole stream is parsed before the transaction starts, so a null stream or malformed
        // JSON throws while the database is still untouched.
        val backup = input!!.use { mapper.readValue(it, Backup::class.java) }
        val database = db.open()
        // Babies are saved before records, sessions, notes and alarms. If any save throws,
        // setTransactionSuccessful is skipped, and endTransaction then rolls back the deletions as
        // well.
        database.beginTransaction()
        try {
            database.delete(db.settingsDao.tableName, null, null)
            database.delete(db.babyDao.tableName, null, null)
            backup.babies.forEach { db.babyDao.save(it) }
            backup.records.forEach { db.recordDao.save(it) }
            backup.sessions.forEach { db.sessionDao.save(it) }
            backup.notes.forEach { db.noteDao.save(it) }
            backup.settings.forEach { db.settingsDao.save(it) }
            backup.alarms.forEach { db.alarmDao.save(it) }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        // The settings table was just replaced, so the cached settings are reloaded. The
        // babySelected event makes listeners such as the statistics screen read their data again.
        AppSettings.factory.getInstance().reload()
        EventBus.getInstance().publish(AppEvent.EventNames.babySelected())
    }

    /**
     * Every parameter has a default, so Kotlin gives this class a no-argument constructor that
     * Jackson can use, and a list missing from the file stays empty.
     */
    class Backup(
        var babies: List<Baby> = emptyList(),
        var records: List<BabyRecord> = emptyList(),
        var sessions: List<BabyRecord> = emptyList(),
        var notes: List<Note> = emptyList(),
        var settings: List<KeyValue> = emptyList(),
        var alarms: List<Alarm> = emptyList()
    )

    // Alarm has no setter for its type: Jackson builds it through its constructor.
    abstract class AlarmCreator @JsonCreator constructor(
        @JsonProperty("type") type: AlarmType,
        @JsonProperty("interval") interval: Int,
        @JsonProperty("enabled") enabled: Boolean
    )
}
