/*
 * Opens the app's SQLite file through SQLiteOpenHelper and provides one DAO per table. The DAOs
 * reach the database through getInstance, so getDatabase must run first. A fresh install builds
 * the version 5 tables at once and seeds the first baby, its default alarms and the
 * lastTrackedBabyId setting. An older file is brought up step by step in onUpgrade.
 */
package com.tormero.babytracker.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.tormero.babytracker.db.dao.AlarmDao
import com.tormero.babytracker.db.dao.BabyDao
import com.tormero.babytracker.db.dao.BabyRecordDao
import com.tormero.babytracker.db.dao.BabySessionDao
import com.tormero.babytracker.db.dao.NoteDao
import com.tormero.babytracker.db.dao.SettingsDao
import com.tormero.babytracker.db.migration.AlarmSchemaMigration
import com.tormero.babytracker.db.migration.AlarmTableRebuild
import com.tormero.babytracker.db.migration.DatabaseMigration
import com.tormero.babytracker.db.migration.GrowthWeightMigration

/**
 * The app's SQLite database. Versions: 1 the single-baby schema, 2 alarm table, 3 alarm table rebuilt with
 * PUMPING, 4 growth weights in kg, 5 several babies (baby table, baby_id columns) and the session table.
 */
class AppDatabase private constructor(private val context: Context) :
    SQLiteOpenHelper(context, NAME, null, VERSION) {

    val settingsDao = SettingsDao()
    val babyDao = BabyDao()
    val recordDao = BabyRecordDao()
    val sessionDao = BabySessionDao()
    val noteDao = NoteDao()
    val alarmDao = AlarmDao()

    /**
     * writableDatabase creates or upgrades the file on its first call, then returns the same open
     * connection.
     */
    fun open(): SQLiteDatabase = writableDatabase

    /**
     * SQLite keeps foreign keys off for each new connection, so without this the ON DELETE CASCADE
     * clauses would not remove a deleted baby's rows.
     */
    override fun onConfigure(db: SQLiteDatabase) {
        db.setForeignKeyConstraintsEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Baby names are unique regardless of case, so inserting a second baby named like an
        // existing one fails.
        db.execSQL("CREATE TABLE baby (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, baby_name VARCHAR(30), " +
            "baby_birth VARCHAR(30), baby_gender VARCHAR(30), UNIQUE (baby_name COLLATE NOCASE))")
        db.execSQL("CREATE TABLE key_value (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, key TEXT, value TEXT, " +
            "tool TEXT, baby_id INTEGER DEFAULT NULL REFERENCES baby(id) $CASCADE)")
        db.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, date TEXT, text TEXT, $BABY_REF $CASCADE)")
        db.execSQL("CREATE TABLE baby_record (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, from_date INTEGER, " +
            "to_date INTEGER, $RECORD_COLUMNS $CASCADE)")
        db.execSQL("CREATE INDEX 'baby_record_index' ON 'baby_record' ('from_date' DESC,'to_date' DESC,'type','baby_id')")
        db.execSQL(CREATE_SESSION_TABLE)
        // ON CONFLICT REPLACE makes a second insert for the same type and baby replace the earlier
        // row, so each baby has at most one alarm per type.
        db.execSQL("CREATE TABLE alarm (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type VARCHAR(30) NOT NULL, " +
            "interval INTEGER, enabled VARCHAR(10), baby_id INTEGER NOT NULL, UNIQUE(type, baby_id) ON CONFLICT REPLACE, " +
            "FOREIGN KEY (baby_id) REFERENCES baby (id) ON DELETE CASCADE)")
        // the first baby, tracked from the start
        db.execSQL("INSERT INTO baby (baby_name, baby_gender) VALUES ('', 'NONE')")
        // The id is read after the insert so the default alarms and the setting below can point at
        // the new baby.
        val babyId = DatabaseMigration.findBabyId(db)
        AlarmDao.insertDefaults(db, babyId)
        db.execSQL("INSERT INTO key_value (key, value) VALUES ('lastTrackedBabyId', '$babyId')")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Each step runs when the file is older than the version that step introduces, in order. A
        // version 1 file goes through all four, while a version 3 file runs only the weight and
        // multi-baby steps.
        if (oldVersion < 2) AlarmSchemaMigration.INSTANCE.migrate(db)
        if (oldVersion < 3) AlarmTableRebuild.INSTANCE.migrate(db)
        if (oldVersion < 4) GrowthWeightMigration.INSTANCE.migrate(db)
        if (oldVersion < 5) {
            DatabaseMigration.migrate(db, context)
            // The session table is new in version 5. It is created after the multi-baby migration,
            // with the same columns a fresh install gets.
            db.execSQL(CREATE_SESSION_TABLE)
        }
    }

    companion object {
        const val NAME = "babytracker.db"
        const val VERSION = 5
        private const val BABY_REF = "baby_id INTEGER REFERENCES baby(id)"
        private const val CASCADE = "ON DELETE CASCADE"
        private const val RECORD_COLUMNS =
            "type TEXT, subtype TEXT, category TEXT, amount REAL, unit TEXT, details TEXT, $BABY_REF"
        private const val CREATE_SESSION_TABLE = "CREATE TABLE baby_session (id INTEGER PRIMARY KEY AUTOINCREMENT " +
            "NOT NULL, from_date INTEGER, $RECORD_COLUMNS $CASCADE)"

        /**
         * Holds the helper that getInstance returns; it stays null until getDatabase runs.
         */
        private var instance: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Each call builds a new helper and replaces the held one. Using the application
            // context keeps the helper from holding on to an activity.
            instance = AppDatabase(context.applicationContext)
            return instance!!
        }

        fun getInstance(): AppDatabase = instance ?: throw IllegalStateException("AppDatabase is not opened")
    }
}
