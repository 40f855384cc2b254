/*
 * Names the baby_record columns in one place. allColumns lists them in the same order as the
 * CREATE TABLE, and reads that go by column index depend on that order.
 */
package com.tormero.babytracker.db.schema

/** Columns of the baby_record table. */
object RecordColumns {
    fun tableName() = "baby_record"
    fun timeColumn() = "from_date"
    fun toTimeColumn() = "to_date"
    fun typeColumn() = "type"
    fun subtypeColumn() = "subtype"
    fun categoryColumn() = "category"
    fun amountColumn() = "amount"
    fun unitColumn() = "unit"
    fun detailsColumn() = "details"
    fun allColumns() = arrayOf("id", timeColumn(), toTimeColumn(), typeColumn(), subtypeColumn(), categoryColumn(),
        amountColumn(), unitColumn(), detailsColumn(), "baby_id")
}
