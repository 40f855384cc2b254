/*
 * Gives each table's DAO shared query, read, save and delete code, built on the subclass's table
 * name, columns and row mapping. Each call fetches the connection through AppDatabase.getInstance,
 * so the database must be opened before any DAO is used.
 */
package com.tormero.babytracker.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.tormero.babytracker.db.AppDatabase
import com.tormero.babytracker.db.model.BaseEntity

/** Reads and writes the rows of one table as entities. */
abstract class BaseDao<T : BaseEntity> {
    abstract val tableName: String
    abstract val columns: Array<String>
    abstract val timeColumn: String

    protected abstract fun readRecord(cursor: Cursor): T
    protected abstract fun toContentValues(record: T): ContentValues

    val database: SQLiteDatabase get() = AppDatabase.getInstance().open()

    fun query(table: String, columns: Array<String>, selection: String?, args: Array<String>?,
              orderBy: String?, limit: String?): Cursor =
        database.query(table, columns, selection, args, null, null, orderBy, limit)

    /**
     * Reads each row with the subclass mapping. The cursor is closed afterwards, even if the
     * mapping throws.
     */
    fun toRecords(cursor: Cursor): List<T> {
        val result = ArrayList<T>()
        cursor.use { while (it.moveToNext()) result.add(readRecord(it)) }
        return result
    }

    fun getAll(): List<T> = toRecords(query(tableName, columns, null, null, null, null))

    /** Inserts a new row (the entity gets its id) or updates the row of the entity's id (inserts it with that id if none). */
    fun save(record: T): T {
        val values = toContentValues(record)
        val id = record.id
        if (id == null) {
            values.remove(idColumn)
            // The id column is removed so SQLite assigns one. insertOrThrow raises SQLException
            // when the insert fails, for example on a duplicate baby name.
            record.id = database.insertOrThrow(tableName, null, values).toString()
        } else if (database.update(tableName, values, "$idColumn = ?", arrayOf(id)) == 0) {
            values.put(idColumn, id)
            database.insertOrThrow(tableName, null, values)
        }
        return record
    }

    /**
     * True only when a row with the entity's id was removed.
     */
    fun delete(record: T): Boolean = database.delete(tableName, "$idColumn = ?", arrayOf(record.id)) > 0

    companion object {
        val idColumn = "id"
    }
}
