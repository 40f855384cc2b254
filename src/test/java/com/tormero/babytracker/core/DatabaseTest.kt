/*
 * Checks the defaults of a fresh database and the upgrade from a version-1 schema. The first test
 * reads the seeded baby and alarms. It then writes settings through the shared AppSettings
 * instance and reads them back through a newly created one. The second test builds the old
 * single-baby tables by hand with raw SQL and then starts the core services so the app's open
 * upgrades them. Its assertions check that the key-value rows became baby fields and settings,
 * that the record and note survived, and that reminders are off.
 */
package com.tormero.babytracker.core

import android.database.sqlite.SQLiteDatabase
import com.tormero.babytracker.db.AppDatabase
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.services.repository.NoteRepository
import com.tormero.babytracker.services.repository.AlarmRepository
import com.tormero.babytracker.ui.settings.SettingsModel.ParentType
import com.tormero.babytracker.ui.settings.baby.Gender
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    @Test
    fun freshDatabaseHasABabyToTrackAndSettingsPersist() {
        CoreTestApp.start()
        val baby = BabyRepository.getInstance().currentBaby
        assertEquals(Gender.NONE, baby.gender)
        assertTrue(AlarmRepository.getInstance().getAlarm(AlarmType.ANNIVERSARY).enabled)
        assertEquals(180, AlarmRepository.getInstance().getAlarm(AlarmType.PUMPING).interval)

        val settings = AppSettings.factory.getInstance()
        settings.weightImperial = true
        settings.parentType = ParentType.DAD
        settings.lastOpenedChart = RecordType.SLEEPING
        // A second instance is created so the checks read stored values, not fields of the
        // instance that was written. volumeImperial was never set and is expected to stay false.
        val reread = AppSettings.factory.createInstance()
        assertTrue(reread.weightImperial)
        assertFalse(reread.volumeImperial)
        assertEquals(ParentType.DAD, reread.parentType)
        assertEquals(RecordType.SLEEPING, reread.lastOpenedChart)
    }

    @Test
    fun upgradeFromTheSingleBabySchemaKeepsTheData() {
        val context = RuntimeEnvironment.getApplication()
        // runCatching swallows the failure when there is nothing to close, so the delete below
        // runs either way.
        runCatching { AppDatabase.getInstance().close() } // the app's start may have created the current schema
        // Removing the file makes openOrCreateDatabase below start empty, so the old tables are
        // created without clashing with current ones.
        context.deleteDatabase(AppDatabase.NAME)
        val file = context.getDatabasePath(AppDatabase.NAME).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE key_value (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT, tool TEXT)")
            execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, text TEXT)")
            execSQL("CREATE TABLE baby_record (id INTEGER PRIMARY KEY AUTOINCREMENT, from_date INTEGER, to_date INTEGER, " +
                "type TEXT, subtype TEXT, category TEXT, amount REAL, unit TEXT, details TEXT)")
            execSQL("CREATE INDEX 'baby_record_index' ON 'baby_record' ('from_date' DESC,'to_date' DESC,'type')")
            execSQL("CREATE TABLE rating (id INTEGER PRIMARY KEY)")
            // In this schema the baby's name, birthday and gender exist only as key_value rows.
            // The checks after the upgrade expect them on the current baby.
            execSQL("INSERT INTO key_value (key, value) VALUES ('babyName', 'Anna'), ('birthday', '2020-01-02'), " +
                "('babyGender', 'GIRL'), ('notificationEnabled', 'false'), ('weightImperial', 'true')")
            execSQL("INSERT INTO note (date, text) VALUES ('2020-02-03', 'first smile')")
            // The weight is stored as 3500 with unit KILOGRAMS, and after the upgrade the record
            // is expected to read 3.5, the stored value divided by 1000.
            execSQL("INSERT INTO baby_record (from_date, type, subtype, category, amount, unit, details) " +
                "VALUES (1580000000000, 'GROWTH', 'GROWTH_WEIGHT', 'NONE', 3500, 'KILOGRAMS', '')")
            // user_version 1 marks the file as older than the app's schema, so the app's open
            // upgrades the tables instead of creating them.
            version = 1
            close()
        }

        CoreTestApp.start()
        val baby = BabyRepository.getInstance().currentBaby
        assertEquals("Anna", baby.name)
        assertEquals(LocalDate(2020, 1, 2), baby.birthday)
        assertEquals(Gender.GIRL, baby.gender)
        assertTrue(AppSettings.factory.getInstance().weightImperial)
        assertEquals(3.5, RecordRepository.getInstance().latest(RecordType.GROWTH)!!.amount, 0.0)
        assertEquals("first smile", NoteRepository.getInstance().getNote(LocalDate(2020, 2, 3))!!.text)
        // Both reminders are expected off here, while the fresh-database test above expects the
        // anniversary reminder on.
        assertFalse(AlarmRepository.getInstance().getAlarm(AlarmType.ANNIVERSARY).enabled)
        assertFalse(AlarmRepository.getInstance().getAlarm(AlarmType.PUMPING).enabled)
    }
}
