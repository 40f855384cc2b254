/*
 * Maps KeyValue objects to and from rows of the key_value table through the BaseDao hooks, and
 * saves a single setting by key and baby, updating its row or adding one. The key is kept in
 * summary, the value in details and the tool as its enum name in type.
 */
package com.tormero.babytracker.db.dao

import android.content.ContentValues
import android.database.Cursor
import com.tormero.babytracker.db.model.KeyValue
import com.tormero.babytracker.db.model.RecordType

/** The key_value table: one setting per key, global (baby_id NULL) or per baby. */
class SettingsDao : BaseDao<KeyValue>() {
    override val tableName = "key_value"
    override val columns = arrayOf(idColumn, "key", "value", "tool", "baby_id")
    override val timeColumn = idColumn

    /**
     * Reads columns by position, so the indexes must follow the order of columns: 0 id, 1 key, 2
     * value, 3 tool, 4 baby_id; a null tool stays null.
     */
    override fun readRecord(cursor: Cursor) = KeyValue().apply {
        id = cursor.getString(0)
        summary = cursor.getString(1)
        details = cursor.getString(2)
        type = cursor.getString(3)?.let { RecordType.valueOf(it) }
        babyId = cursor.getString(4)
    }

    override fun toContentValues(record: KeyValue) = ContentValues().apply {
        put("key", record.summary)
        put("value", record.details)
        put("tool", record.type?.name)
        put("baby_id", record.babyId)
    }

    fun save(key: String, value: String?, tool: RecordType?, babyId: String?) {
        val where = if (babyId == null) "key = ? AND baby_id IS NULL" else "key = ? AND baby_id = $babyId"
        // Takes the first matching row, or else a new record for the key and baby, so the save
        // below either updates or inserts.
        val record = toRecords(query(tableName, columns, where, arrayOf(key), null, "1")).firstOrNull()
            ?: KeyValue().also { it.summary = key; it.babyId = babyId }
        record.details = value
        record.type = tool
        save(record)
    }
}
