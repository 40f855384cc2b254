/*
 * Upgrades a single-baby database to a schema where records belong to a baby row. migrate first
 * reads the legacy key/value settings into LegacyBabyCache, which is held in the shared lateinit
 * oldStorage. It then creates the baby table, inserts one baby and writes that baby's id into
 * key_value, note, baby_record and alarm. After that it renames photo files to carry the id, drops
 * the rating table and cancels notifications and alarms. The order matters: the cache must be
 * filled before migrateBabies deletes the profile keys, and the baby row must exist before
 * findBabyId reads its id.
 */
package com.tormero.babytracker.db.migration

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.tormero.babytracker.db.model.KeyValue
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.alarm.AlarmBroadcastReceiver
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import java.io.File

object DatabaseMigration {
    /**
     * Assigned only at the start of migrate and read only by migrateBabies; reading it before
     * migrate has run throws UninitializedPropertyAccessException.
     */
    private lateinit var oldStorage: LegacyBabyCache

    fun migrate(db: SQLiteDatabase, context: Context) {
        // Built before any schema change, so its query sees key_value without a baby_id column and
        // still finds the birthday, name and gender rows that migrateBabies deletes.
        oldStorage = LegacyBabyCache(db)

        db.execSQL(createBabyTableSql)
        // The id comes back as a string and is pasted as a literal into the SQL text of every
        // later step.
        val newBabyId = migrateBabies(db)
        migrateKeyValueBabyId(db, newBabyId)

        addBabyIdColumn(db, noteTable, newBabyId)
        addBabyIdColumn(db, babyRecordTable, newBabyId)
        migrateAlarmTable(db, newBabyId)
        // Stored with a null tool and a null baby_id, so this setting belongs to no baby.
        insertLastTrackedBabyId(db, newBabyId)
        // Runs after baby_id has been added to baby_record, because the rebuilt index includes
        // that column.
        recreateBabyRecordIndex(db)

        renameProfilePhoto(context, newBabyId)
        renameMonthlyPhotos(context, newBabyId)
        dropRatingTable(db)

        cancelNotificationsAndAlarms(context)
    }

    // Rebuilds the alarm table with a baby_id column, assigning all existing alarms to the given baby.
    private fun migrateAlarmTable(database: SQLiteDatabase, babyId: String) {
        // SQLite's ADD COLUMN cannot add a NOT NULL column without a default, and it cannot add a
        // UNIQUE constraint. The table is therefore rebuilt by renaming it, creating the new one
        // and copying the rows across.
        database.execSQL("ALTER TABLE alarm RENAME TO alarm_old;")
        // Because of UNIQUE(type, baby_id) ON CONFLICT REPLACE, a later insert of the same type
        // for the same baby replaces the existing row instead of failing.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS alarm ( id INTEGER PRIMARY KEY AUTOINCREMENT NOT " +
                        "NULL, type VARCHAR(30) NOT NULL, interval INTEGER, enabled VARCHAR(10)," +
                        " baby_id INTEGER NOT NULL, UNIQUE(type, baby_id) ON CONFLICT REPLACE, " +
                        "FOREIGN KEY (baby_id) REFERENCES baby (id) ON DELETE CASCADE );"
        )
        // Copies the old ids unchanged and gives every row the same baby_id literal.
        database.execSQL(
                "INSERT INTO alarm (id, type, interval, enabled, baby_id)\n" +
                        "  SELECT id, type, interval, enabled, $babyId\n" +
                        "  FROM alarm_old;"
        )
        database.execSQL("DROP TABLE alarm_old;")
    }

    private fun migrateBabies(database: SQLiteDatabase): String {
        // A missing birthday or name becomes an empty string and a missing gender becomes "NONE",
        // so the insert always supplies all three values.
        val birthday = oldStorage.birthday ?: ""
        val gender = oldStorage.babyGender ?: "NONE"
        // Doubling single quotes keeps the name valid inside the SQL literal, so O'Neil is written
        // as 'O''Neil'.
        val name = oldStorage.babyName?.replace("'", "''") ?: ""

        database.execSQL(
                "INSERT INTO $babyTable " +
                        "($babyNameColumn, $babyBirthColumn, $babyGenderColumn) " +
                        "VALUES('$name', '$birthday', '$gender')"
        )

        // Their values are already held in oldStorage and now live in the baby row.
        database.execSQL(
                "DELETE FROM  $keyValueTable " +
                        "WHERE $keyColumn = '$birthdayKey' " +
                        "OR $keyColumn = '$babyNameKey' " +
                        "OR $keyColumn = '$babyGenderKey'"
        )

        // execSQL returns nothing, so the new id is read back with a query.
        return findBabyId(database)
    }

    /**
     * The column has no NOT NULL, so existing rows start as null; the UPDATE then sets baby_id on
     * every row of the table.
     */
    private fun addBabyIdColumn(database: SQLiteDatabase, tableName: String, babyId: String) {
        database.execSQL(
                """
            |ALTER TABLE $tableName
            |ADD COLUMN $babyIdColumn INTEGER
            |REFERENCES $babyTable($idColumn)
            |ON DELETE CASCADE;
            """.trimMargin()
        )

        database.execSQL(
                """
            |UPDATE $tableName
            |SET $babyIdColumn = $babyId;
            """.trimMargin()
        )
    }

    /**
     * Defaults to null, so only rows bound to a tool, plus the parentType row, get the baby id.
     * Every other row stays global.
     */
    private fun migrateKeyValueBabyId(database: SQLiteDatabase, babyId: String) {
        database.execSQL(
                "ALTER TABLE $keyValueTable ADD COLUMN $babyIdColumn INTEGER DEFAULT NULL " +
                        "REFERENCES $babyTable($idColumn) ON DELETE CASCADE"
        )
        database.execSQL(
                "UPDATE $keyValueTable SET $babyIdColumn = $babyId " +
                        "WHERE $toolColumn is not null OR $keyColumn = '$parentTypeKey'"
        )
    }

    /**
     * The value column holds the id as text, for example '1'.
     */
    private fun insertLastTrackedBabyId(database: SQLiteDatabase, babyId: String) {
        database.execSQL(
                "INSERT INTO $keyValueTable ($keyColumn, $valueColumn, $toolColumn, $babyIdColumn) " +
                        "VALUES('lastTrackedBabyId', '$babyId', null, null)"
        )
    }

    private fun recreateBabyRecordIndex(database: SQLiteDatabase) {
        // There is no IF EXISTS, so this throws if the old schema lacks baby_record_index.
        database.execSQL("DROP INDEX 'baby_record_index'")
        database.execSQL(
                "CREATE INDEX 'baby_record_index' ON '$babyRecordTable' (" +
                        "'$fromDateColumn' DESC,'$toDateColumn' DESC,'$typeColumn','$babyIdColumn')"
        )
    }

    private fun dropRatingTable(database: SQLiteDatabase) {
        database.execSQL("DROP TABLE IF EXISTS $ratingTable")
    }

    /**
     * Checks indices 0 to 63. For baby id 1, monthly_photo_5.jpg becomes monthly_photo_1_5.jpg;
     * missing files are skipped and the result of renameTo is not checked.
     */
    private fun renameMonthlyPhotos(context: Context, babyId: String) {
        val cw = ContextWrapper(context)
        val photoDir = cw.getDir("monthlyPhotos", Context.MODE_PRIVATE)
        for (i in 0..63) {
            val oldFileName = String.format("${monthlyPhotoFile}_$i.jpg")
            val oldFile = File(photoDir, oldFileName)

            if (oldFile.exists()) {
                oldFile.renameTo(
                        File(photoDir, "${monthlyPhotoFile}_${babyId}_$i.jpg")
                )
            }
        }
    }

    /**
     * The profile photo lives in the same monthlyPhotos directory; for id 1, profile_photo.jpg
     * becomes profile_photo_1.jpg.
     */
    private fun renameProfilePhoto(context: Context, newBabyId: String) {
        val cw = ContextWrapper(context)
        val photoDir = cw.getDir("monthlyPhotos", Context.MODE_PRIVATE)

        val oldFile = File(photoDir, "$profilePhotoFile.jpg")

        if (oldFile.exists()) {
            oldFile.renameTo(
                    File(photoDir, "${profilePhotoFile}_$newBabyId.jpg")
            )
        }
    }

    /**
     * Returns the id of the first row the query yields and closes the cursor; the loop body
     * returns, so it runs at most once. If the cursor is null or the table is empty, isAfterLast
     * is true at once and the method throws.
     */
    fun findBabyId(db: SQLiteDatabase): String {
        val cursor = db.query(babyTable, arrayOf(idColumn), null, null, null, null, null)
        if (cursor != null) {
            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                val currentId = cursor.getString(cursor.getColumnIndexOrThrow(idColumn))
                cursor.close()

                return currentId
            }
        }
        throw IllegalStateException("Unable to find baby id")
    }

    /**
     * cancelAll removes every notification this app has posted.
     */
    private fun cancelNotificationsAndAlarms(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager
        notificationManager.cancelAll()

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Alarms are matched by PendingIntent, so only those with request codes 1 to 5 and this
        // receiver intent are cancelled.
        for (i in 1..5) {
            alarmManager.cancel(createAlarmIntent(context, i))
        }
    }

    /**
     * PendingIntents match on request code and intent filter fields but not on extras, so this
     * extra-free intent finds an alarm set with the same code and receiver.
     */
    private fun createAlarmIntent(context: Context, alarmId: Int): PendingIntent {
        val intent = Intent(context, AlarmBroadcastReceiver::class.java)

        return PendingIntent.getBroadcast(
                context,
                alarmId,
                intent,
                0
        )
    }

    private const val idColumn = "id"
    private const val babyTable = "baby"
    private const val babyNameColumn = "baby_name"
    private const val babyBirthColumn = "baby_birth"
    private const val babyGenderColumn = "baby_gender"
    private const val babyIdColumn = "baby_id"
    private const val babyRecordTable = "baby_record"
    private const val fromDateColumn = "from_date"
    private const val toDateColumn = "to_date"
    private const val typeColumn = "type"
    private const val keyValueTable = "key_value"
    private const val keyColumn = "key"
    private const val toolColumn = "tool"
    private const val valueColumn = "value"
    private const val birthdayKey = "birthday"
    private const val babyNameKey = "babyName"
    private const val babyGenderKey = "babyGender"
    private const val noteTable = "note"
    private const val ratingTable = "rating"
    private const val toolStartTimeKey = "toolStartTime"
    private const val parentTypeKey = "parentType"
    private const val toolSubTypeKey = "toolSubType"
    private const val profilePhotoFile = "profile_photo"
    private const val monthlyPhotoFile = "monthly_photo"

    /**
     * The name is unique without regard to case, so "Ana" and "ana" conflict.
     */
    private val createBabyTableSql = """
            |CREATE TABLE IF NOT EXISTS $babyTable
            |(
            |$idColumn INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            |$babyNameColumn VARCHAR(30),
            |$babyBirthColumn VARCHAR(30),
            |$babyGenderColumn VARCHAR(30),
            |UNIQUE ($babyNameColumn COLLATE NOCASE)
            |);""".trimMargin()

    /**
     * Parses text of the form yyyy-MM-dd HH:mm:ss.SSS; text in any other form makes Joda throw
     * IllegalArgumentException.
     */
    object DateParser {
        private val formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS")

        fun parse(stringDate: String): LocalDateTime? {
            // Compares against the four-letter text "null" as stored in the table, not against a
            // Kotlin null.
            return if (stringDate == "null") {
                null
            } else {
                formatter.parseLocalDateTime(stringDate)
            }
        }
    }

    // Reads the pre-migration key/value rows before the schema is changed.
    private class LegacyBabyCache(private val database: SQLiteDatabase) {
        /**
         * Keyed by the row's tool; only rows with a non-null tool and a matching key are included.
         */
        private var toolStartTimes: HashMap<RecordType, LocalDateTime?> = hashMapOf()
        private var toolSubTypes: HashMap<RecordType, RecordSubtype?> = hashMapOf()
        private var birthdayValue: String? = null
        private var babyNameValue: String? = null
        private var babyGenderValue: String? = null

        /**
         * Reads the table once and parses everything at construction; an unknown subtype name
         * makes RecordSubtype.valueOf throw, which aborts the migration.
         */
        init {
            val allKeyValues = this.readKeyValues()

            toolStartTimes =
                    buildValueMap(toolStartTimeKey, allKeyValues) { DateParser.parse(it) }

            toolSubTypes =
                    buildValueMap(toolSubTypeKey, allKeyValues) { RecordSubtype.valueOf(it) }

            birthdayValue = findValue(birthdayKey, allKeyValues)
            babyNameValue = findValue(babyNameKey, allKeyValues)
            babyGenderValue = findValue(babyGenderKey, allKeyValues)
        }

        val birthday get() = birthdayValue
        val babyName get() = babyNameValue
        val babyGender get() = babyGenderValue

        /**
         * Reads id, tool, key and value from every key_value row, in query order.
         */
        fun readKeyValues(): ArrayList<KeyValue> {
            val allKeyValues = arrayListOf<KeyValue>()

            val cursor = this.database.query(
                    keyValueTable,
                    arrayOf(idColumn, toolColumn, keyColumn, valueColumn),
                    null, null, null, null, null, null
            )
            if (cursor != null) {
                cursor.moveToFirst()

                while (!cursor.isAfterLast) {
                    allKeyValues.add(readKeyValue(cursor))

                    cursor.moveToNext()
                }

                cursor.close()
            }

            return allKeyValues
        }

        /**
         * A null tool leaves type unset; a non-null tool must be a RecordType constant name or
         * valueOf throws.
         */
        fun readKeyValue(cursor: Cursor): KeyValue {
            val keyValue = KeyValue()

            keyValue.setId(cursor.getString(cursor.getColumnIndexOrThrow(idColumn)))
            keyValue.summary = cursor.getString(cursor.getColumnIndexOrThrow(keyColumn))
            keyValue.details = cursor.getString(cursor.getColumnIndexOrThrow(valueColumn))

            val toolString = cursor.getString(cursor.getColumnIndexOrThrow(toolColumn))
            if (toolString != null) {
                keyValue.type = RecordType.valueOf(toolString)
            }

            return keyValue
        }

        private fun findValue(key: String, values: List<KeyValue>): String? {
            return searchValue(key, values)
        }

        /**
         * When several rows share a tool, the later row overwrites the earlier one in the map.
         */
        private fun <T> buildValueMap(
                key: String,
                values: List<KeyValue>,
                convertValue: (String) -> T
        ): HashMap<RecordType, T> {
            val map = hashMapOf<RecordType, T>()
            values.forEach {
                val tool = it.type
                if ((it.summary == key) && tool != null) {
                    map[tool] = convertValue(it.details)
                }
            }
            return map
        }

        /**
         * When a key appears more than once, the first row returned by the query wins.
         */
        private fun searchValue(key: String, values: List<KeyValue>) : String? {
            return values.firstOrNull {
                it.summary == key
            }?.details
        }

        companion object
    }
}
