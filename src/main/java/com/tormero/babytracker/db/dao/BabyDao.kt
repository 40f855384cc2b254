/*
 * Maps baby rows to Baby entities, with the birthday kept as formatted date text and the gender by
 * enum name. Lookup by id binds the id as an argument. Lookup by name ignores case, matching the
 * table's rule that names are unique.
 */
package com.tormero.babytracker.db.dao

import android.content.ContentValues
import android.database.Cursor
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.ui.settings.baby.Gender
import com.tormero.babytracker.util.DateUtils

/** The baby table. */
class BabyDao : BaseDao<Baby>() {
    override val tableName = "baby"
    override val columns = arrayOf(idColumn, "baby_name", "baby_birth", "baby_gender")
    override val timeColumn = idColumn

    override fun readRecord(cursor: Cursor) = Baby(
        cursor.getString(1) ?: "",
        cursor.getString(2)?.takeIf { it.isNotEmpty() }?.let { DateUtils.INSTANCE.parseDate(it) },
        cursor.getString(3)?.let { Gender.valueOf(it) } ?: Gender.NONE
    ).apply { id = cursor.getString(0) }

    override fun toContentValues(record: Baby) = ContentValues().apply {
        put("baby_name", record.name)
        put("baby_birth", record.birthday?.let { DateUtils.INSTANCE.formatDate(it) })
        // A null gender is stored as NONE, so reads never find null in this column.
        put("baby_gender", (record.gender ?: Gender.NONE).name)
    }

    fun findById(id: String): Baby? = toRecords(query(tableName, columns, "$idColumn = ?", arrayOf(id), null, null)).firstOrNull()

    fun findByName(name: String): Baby? =
        toRecords(query(tableName, columns, "baby_name = ? COLLATE NOCASE", arrayOf(name), null, null)).firstOrNull()
}
