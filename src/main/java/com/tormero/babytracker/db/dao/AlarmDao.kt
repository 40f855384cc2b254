/*
 * Maps alarm rows to Alarm entities for BaseDao's generic reads and writes. The type is stored by
 * enum name and the enabled flag as text. findByType returns the one alarm a baby has of a given
 * type, and insertDefaults seeds five alarms for a new baby.
 */
package com.tormero.babytracker.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.tormero.babytracker.db.model.Alarm
import com.tormero.babytracker.db.model.AlarmType

/** The alarm table: one reminder setting per alarm type and baby. */
class AlarmDao : BaseDao<Alarm>() {
    override val tableName = "alarm"
    override val columns = arrayOf(idColumn, "type", "interval", "enabled", "baby_id")
    override val timeColumn = idColumn

    override fun readRecord(cursor: Cursor) =
        Alarm(AlarmType.valueOf(cursor.getString(1)), cursor.getInt(2), cursor.getString(3).toBoolean()).apply {
            id = cursor.getString(0)
            babyId = cursor.getString(4)
        }

    override fun toContentValues(record: Alarm) = ContentValues().apply {
        put("type", record.type.name)
        put("interval", record.interval)
        put("enabled", record.enabled.toString())
        put("baby_id", record.babyId)
    }

    fun findByType(babyId: String, type: AlarmType): Alarm? =
        toRecords(query(tableName, columns, "baby_id = $babyId AND type = '${type.name}'", null, null, null)).firstOrNull()

    companion object {
        /** The reminders a new baby starts with. */
        fun insertDefaults(db: SQLiteDatabase, babyId: String) = db.execSQL(
            "INSERT INTO alarm (type, interval, enabled, baby_id) VALUES ('FEEDING', 180, 'false', $babyId), " +
                "('SLEEPING', 180, 'false', $babyId), ('DIAPERING', 120, 'false', $babyId), " +
                "('PUMPING', 180, 'false', $babyId), ('ANNIVERSARY', 0, 'true', $babyId)"
        )
    }
}
