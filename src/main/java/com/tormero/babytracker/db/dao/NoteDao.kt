/*
 * Maps note rows to Note entities with dates stored as text. findNotes lists one baby's notes in a
 * date range, ordered by day. Dates are stored in one fixed text format, so comparing them as text
 * orders them as days, and the range filter relies on this.
 */
package com.tormero.babytracker.db.dao

import android.content.ContentValues
import android.database.Cursor
import com.tormero.babytracker.db.model.Note
import com.tormero.babytracker.util.DateUtils
import org.joda.time.LocalDate

/** The note table: a day's note per baby, dates as yyyy-MM-dd. */
class NoteDao : BaseDao<Note>() {
    override val tableName = "note"
    override val columns = arrayOf(idColumn, "date", "text", "baby_id")
    override val timeColumn = "date"

    override fun readRecord(cursor: Cursor) = Note(DateUtils.INSTANCE.parseDate(cursor.getString(1)), cursor.getString(2) ?: "").apply {
        id = cursor.getString(0)
        babyId = cursor.getString(3)
    }

    override fun toContentValues(record: Note) = ContentValues().apply {
        put("date", DateUtils.INSTANCE.formatDate(record.date))
        put("text", record.text)
        put("baby_id", record.babyId)
    }

    fun findNotes(babyId: String, from: LocalDate?, to: LocalDate?): List<Note> {
        // Either bound may be null for an open range. Both bounds are inclusive, so equal from and
        // to dates return that one day's notes.
        var where = "baby_id = $babyId"
        if (from != null) where += " AND date >= '${DateUtils.INSTANCE.formatDate(from)}'"
        if (to != null) where += " AND date <= '${DateUtils.INSTANCE.formatDate(to)}'"
        return toRecords(query(tableName, columns, where, null, "$timeColumn ASC", null))
    }
}
