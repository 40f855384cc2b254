package com.tormero.babytracker.db.schema

/** Columns of the baby_session table: the records in progress, one per type and baby, without an end. */
object SessionColumns {
    fun tableName() = "baby_session"
    fun timeColumn() = RecordColumns.timeColumn()
    fun allColumns() = RecordColumns.allColumns().filter { it != RecordColumns.toTimeColumn() }.toTypedArray()
}
