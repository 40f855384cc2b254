/*
 * Maps baby records between BabyRecord objects and a SQLite table whose names come from
 * RecordColumns, on top of the BaseDao query, delete and cursor-to-list helpers. Each reader
 * builds a WHERE string that starts with the baby-id match and appends optional filters. It then
 * hands the string to query and toRecords, and toRecords calls readRecord for each row. Writes go
 * the other way through toContentValues, which uses toEpochMillis to turn the start and optional
 * end times into epoch milliseconds in the default time zone. Time ranges in queryRecords and
 * getDiaperCounts are half-open: the lower bound is inclusive and the upper bound is exclusive.
 */
package com.tormero.babytracker.db.dao;

import kotlin.text.StringsKt;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tormero.babytracker.db.schema.RecordColumns;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.DiaperCounts;
import com.tormero.babytracker.db.model.MeasureUnit;
import com.tormero.babytracker.db.model.MilkType;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public final class BabyRecordDao extends BaseDao<BabyRecord> {

    /**
     * Table, projection and time-column names are copied from RecordColumns once in the
     * constructor and served to BaseDao through the three getters below.
     */
    private String tableName;

    private String[] columns;

    private String timeColumn;

    public BabyRecordDao() {
        this.tableName = RecordColumns.INSTANCE.tableName();
        this.columns = RecordColumns.INSTANCE.allColumns();
        this.timeColumn = RecordColumns.INSTANCE.timeColumn();
    }

    // BaseDao
    @Override
    public String getTableName() {
        return this.tableName;
    }

    // BaseDao
    @Override
    public String[] getColumns() {
        return this.columns;
    }

    // BaseDao
    @Override
    public String getTimeColumn() {
        return this.timeColumn;
    }

    /**
     * Fills in an omitted argument when its bit is set in defaults: 1 item types, 2 subtypes, 4
     * categories, 8 from date, 16 to date, 32 sort order, 64 limit, 128 baby id. Each omitted
     * list, date or string becomes null, and an omitted sort order becomes ascending. For example,
     * defaults = 40 (8 + 32) drops the from date and sorts ascending whatever asc holds. The
     * marker argument is not read.
     */
    public static /* synthetic */ List queryRecords$default(BabyRecordDao babyRecordDao, List itemTypes, List subtypes, List categories, LocalDateTime fromDate, LocalDateTime toDate, boolean asc, String limit, String babyId, int defaults, Object marker) {
        List itemTypesOrNull = (defaults & 1) != 0 ? null : itemTypes;
        List subtypesOrNull = (defaults & 2) != 0 ? null : subtypes;
        List categoriesOrNull = (defaults & 4) != 0 ? null : categories;
        LocalDateTime fromDateOrNull = (defaults & 8) != 0 ? null : fromDate;
        LocalDateTime toDateOrNull = (defaults & 16) != 0 ? null : toDate;
        boolean ascending = (defaults & 32) != 0 ? true : asc;
        String limitOrNull = (defaults & 64) != 0 ? null : limit;
        String babyIdOrNull = (defaults & 128) != 0 ? null : babyId;
        return babyRecordDao.queryRecords(itemTypesOrNull, subtypesOrNull, categoriesOrNull, fromDateOrNull, toDateOrNull, ascending, limitOrNull, babyIdOrNull);
    }

    /**
     * Joins the baby-id match with each non-null filter using "and", so a null filter places no
     * constraint on that column. Dates become epoch milliseconds through toDate in the default
     * zone and form the range [fromDate, toDate). Rows are sorted by the time column, oldest first
     * when asc is true, and limit is passed to query unchanged.
     */
    @NotNull
    public final List<BabyRecord> queryRecords(@Nullable List<? extends RecordType> itemTypes,
                                               @Nullable List<? extends RecordSubtype> subtypes,
                                               @Nullable List<? extends MilkType> categories,
                                               @Nullable LocalDateTime fromDate,
                                               @Nullable LocalDateTime toDate,
                                               boolean asc,
                                               @Nullable String limit,
                                               @NotNull String babyId) {
        String selection = BabyColumns.BABY_ID.getName() + " = '" + babyId + "'";
        if (itemTypes != null) {
            // Example: item types [X, Y] become "type in ('X','Y')" after formatTypes.
            selection += " and " + RecordColumns.INSTANCE.typeColumn() + " in " + formatTypes(itemTypes);
        }
        if (subtypes != null) {
            selection += " and " + RecordColumns.INSTANCE.subtypeColumn() + " in " + formatSubtypes(subtypes);
        }
        if (categories != null) {
            selection += " and " + RecordColumns.INSTANCE.categoryColumn() + " in " + formatCategories(categories);
        }
        if (fromDate != null) {
            selection += " and " + getTimeColumn() + " >='" + fromDate.toDate().getTime() + "'";
        }
        if (toDate != null) {
            selection += " and " + getTimeColumn() + " <'" + toDate.toDate().getTime() + "'";
        }
        selection = "(" + selection + ")";
        return toRecords(query(getTableName(), getColumns(), selection, null, getTimeColumn() + (asc ? " ASC" : " DESC"), limit));
    }

    /**
     * Returns up to limit records of one type for the baby, newest first; the int limit is turned
     * into the string form that query takes.
     */
    @NotNull
    public final List<BabyRecord> findRecentByType(@NotNull String babyId, @NotNull RecordType type, int limit) {
        String selection = BabyColumns.BABY_ID.getName() + " = '" + babyId + "' AND " + RecordColumns.INSTANCE.typeColumn() + " ='" + type + "'";
        return toRecords(query(getTableName(), getColumns(), selection, null, getTimeColumn() + " DESC", "" + limit));
    }

    /**
     * Fetches at most one row, the newest record matching both type and subtype, and returns null
     * when none matches.
     */
    @Nullable
    public final BabyRecord findLatestBySubtype(@NotNull String babyId, @NotNull RecordType type, @NotNull RecordSubtype subtype) {
        String selection = BabyColumns.BABY_ID.getName() + " = '" + babyId + "' AND " + RecordColumns.INSTANCE.typeColumn() + " ='" + type + "' AND " +
                RecordColumns.INSTANCE.subtypeColumn() + "='" + subtype + "'";
        List<BabyRecord> result = toRecords(query(getTableName(), getColumns(), selection, null, getTimeColumn() + " DESC", "1"));
        BabyRecord babyRecord = null;
        if (!result.isEmpty()) {
            babyRecord = result.get(0);
        }
        return babyRecord;
    }

    /**
     * Returns at most 10 records of the given type that intersect the segment, in no set order.
     * For example, a record from 10 to 20 against a segment from 15 to 30 gives 15 < 20 and
     * matches. A record from 10 to 15 gives 15 < 15 and does not, so spans that only touch are not
     * overlapping. In SQLite a NULL end time makes MIN return NULL, so records with no end never
     * match.
     */
    @NotNull
    public final List<BabyRecord> findOverlapping(@NotNull String babyId, @NotNull RecordType babyRecordType,
                                                  @NotNull LocalDateTime segmentStart, @NotNull LocalDateTime segmentEnd) {
        long segmentStartTime = segmentStart.toDate().getTime();
        long segmentEndTime = segmentEnd.toDate().getTime();
        // A record overlaps the segment when the later start lies before the earlier end.
        String selection = "(" + BabyColumns.BABY_ID.getName() + " = '" + babyId + "'\n            |AND " + RecordColumns.INSTANCE.typeColumn() +
                " = '" + babyRecordType.name() + "'\n            |AND MAX(" +
                RecordColumns.INSTANCE.timeColumn() + ", " + segmentStartTime + ") < MIN(" +
                RecordColumns.INSTANCE.toTimeColumn() + ", " + segmentEndTime + "))\n            |";
        // trimMargin strips each line's indentation up to and including the '|' and drops the
        // blank first and last lines.
        String trimmedSelection = StringsKt.trimMargin(selection, "|");
        Cursor cursor = query(getTableName(), getColumns(), trimmedSelection, null, null, "10");
        return toRecords(cursor);
    }

    /**
     * Counts diaper records per subtype for the baby from midnight of fromDate up to, but not
     * including, midnight of toDate, both in the default zone. Passing the same date twice
     * therefore counts nothing, and consecutive dates cover exactly one day.
     */
    @NotNull
    public final DiaperCounts getDiaperCounts(@NotNull String babyId, @NotNull LocalDate fromDate, @NotNull LocalDate toDate) {

        String sql = "\n            |SELECT " + RecordColumns.INSTANCE.subtypeColumn() + ", COUNT(*) as count\n            |FROM " +
                RecordColumns.INSTANCE.tableName() + "\n            |WHERE " + BabyColumns.BABY_ID.getName() +
                " = '" + babyId + "'\n                |AND " + RecordColumns.INSTANCE.timeColumn() + " >= " +
                fromDate.toDate().getTime() + "\n                |AND " + RecordColumns.INSTANCE.timeColumn() +
                " < " + toDate.toDate().getTime() + "\n                |AND " +
                RecordColumns.INSTANCE.typeColumn() + " = '" + RecordType.DIAPERING + "'\n            |GROUP BY " +
                RecordColumns.INSTANCE.subtypeColumn() + "\n            |";
        String query = StringsKt.trimMargin(sql, "|");
        // Raw SQL is used because the result has two computed columns, the subtype and its COUNT,
        // instead of the table projection.
        Cursor cursor = getDatabase().rawQuery(query, null);
        int peeCount = 0;
        int pooCount = 0;
        int mixedCount = 0;

        // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // all three counts stay 0.
        cursor.moveToFirst();
        String subtype;
        int count;
        while (!cursor.isAfterLast()) {
            subtype = cursor.getString(0);
            count = cursor.getInt(1);
            // Subtype names are compared ignoring case. Any group other than PEE or POO, including
            // a NULL subtype, lands in mixedCount. If several such groups exist, the last one read
            // overwrites the earlier ones.
            if (StringsKt.equals(RecordSubtype.PEE.name(), subtype, true)) {
                peeCount = count;
            } else if (StringsKt.equals(RecordSubtype.POO.name(), subtype, true)) {
                pooCount = count;
            } else {
                mixedCount = count;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return new DiaperCounts(peeCount, pooCount, mixedCount);
    }

    /**
     * Counts by loading every matching row and reading the cursor size. A null recordType counts
     * all of the baby's records, and a null cursor yields 0.
     */
    public final int countRecords(@NotNull String babyId, @Nullable RecordType recordType) {
        String selection = BabyColumns.BABY_ID.getName() + " = '" + babyId + "'";
        if (recordType != null) {
            selection += " and " + RecordColumns.INSTANCE.typeColumn() + " ='" + recordType + "'";
        }
        Cursor cursor = query(getTableName(), getColumns(), selection, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Returns true when at least one row for the baby was removed, false when none matched.
     */
    public final boolean deleteByBabyId(@NotNull String babyId) {
        int count = getDatabase().delete(getTableName(), BabyColumns.BABY_ID.getName() + "='" + babyId + "'", null);
        return count > 0;
    }

    // BaseDao
    @Override
    @NotNull
    protected BabyRecord readRecord(@NotNull Cursor cursor) {
        // Rebuilds a record from the current cursor row. Type, subtype, category and unit are
        // stored as enum names and read back with valueOf, which throws IllegalArgumentException
        // for a name that is not a constant.
        long time = cursor.getLong(cursor.getColumnIndexOrThrow(RecordColumns.INSTANCE.timeColumn()));
        String recordType = cursor.getString(cursor.getColumnIndexOrThrow(RecordColumns.INSTANCE.typeColumn()));

        RecordType type = RecordType.valueOf(recordType);
        BabyRecord babyRecord = new BabyRecord(type, new LocalDateTime(time));
        babyRecord.setId(cursor.getString(cursor.getColumnIndexOrThrow(CommonColumns.ID.getName())));
        String babyIdColumn = BabyColumns.BABY_ID.getName();
        babyRecord.setBabyId(cursor.getString(cursor.getColumnIndexOrThrow(babyIdColumn)));
        // getLong gives 0 for a NULL end time, so 0 is read as "no end" and toDate is left unset;
        // an end stored as exactly epoch 0 is treated the same way.
        long toTime = cursor.getLong(cursor.getColumnIndexOrThrow(RecordColumns.INSTANCE.toTimeColumn()));
        if (toTime != 0L) {
            babyRecord.setToDate(new LocalDateTime(toTime));
        }
        // NULL subtype, category and unit columns fall back to the NONE constant of their enum
        // rather than staying null.
        String subtypeName = cursor.getString(cursor.getColumnIndexOrThrow(RecordColumns.INSTANCE.subtypeColumn()));
        if (subtypeName != null) {
            babyRecord.setSubtype(RecordSubtype.valueOf(subtypeName));
        } else {
            babyRecord.setSubtype(RecordSubtype.NONE);
        }
        String categoryName = cursor.getString(cursor.getColumnIndexOrThrow(RecordColumns.INSTANCE.categoryColumn()));
        if (categoryName != null) {
            babyRecord.setCategory(MilkType.valueOf(categoryName));
        } else {
            babyRecord.setCategory(MilkType.NONE);
        }
        babyRecord.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow(RecordColumns.INSTANCE.amountColumn())));
        String unitName = cursor.getString(cursor.getColumnIndexOrThrow(RecordColumns.INSTANCE.unitColumn()));
        if (unitName != null) {
            babyRecord.setUnit(MeasureUnit.valueOf(unitName));
        } else {
            babyRecord.setUnit(MeasureUnit.NONE);
        }
        // NULL details leave the record's details as the BabyRecord constructor set them.
        String details = cursor.getString(cursor.getColumnIndexOrThrow(RecordColumns.INSTANCE.detailsColumn()));
        if (details != null) {
            babyRecord.setDetails(details);
        }
        return babyRecord;
    }

    // BaseDao
    @Override
    @NotNull
    protected ContentValues toContentValues(@NotNull BabyRecord record) {
        // Builds the full column set for an insert or update, including the record id and the baby
        // id, with times as epoch milliseconds.
        ContentValues values = new ContentValues();
        values.put(CommonColumns.ID.getName(), record.getId());
        values.put(RecordColumns.INSTANCE.timeColumn(), toEpochMillis(record.getFromDate()));
        values.put(RecordColumns.INSTANCE.typeColumn(), record.getType().name());
        values.put(RecordColumns.INSTANCE.subtypeColumn(), record.getSubtype().name());
        values.put(RecordColumns.INSTANCE.categoryColumn(), record.getCategory().name());
        values.put(RecordColumns.INSTANCE.unitColumn(), record.getUnit().name());
        values.put(RecordColumns.INSTANCE.amountColumn(), record.getAmount());
        values.put(RecordColumns.INSTANCE.detailsColumn(), record.getDetails());
        values.put(BabyColumns.BABY_ID.getName(), record.getBabyId());

        // The end-time column is always written, as NULL when the record has no end, so an update
        // clears an end time stored earlier.
        if (record.getToDate() != null) {
            values.put(RecordColumns.INSTANCE.toTimeColumn(), toEpochMillis(record.getToDate()));
        } else {
            // A typed null selects one ContentValues.put overload; a bare null literal would match
            // several overloads and not compile.
            Integer l = null;
            values.put(RecordColumns.INSTANCE.toTimeColumn(), l);
        }
        return values;
    }

    /**
     * Converts a local time to milliseconds in the default zone. Joda's toDateTime throws for a
     * local time that falls in a gap. For example, on a day when clocks jump from 02:00 to 03:00,
     * 02:30 is shifted to 03:30 before the conversion. Times outside a gap pass through unchanged.
     */
    private final long toEpochMillis(@NotNull LocalDateTime localDateTime) {
        LocalDateTime localDateTimeWithoutGap = localDateTime;
        // A local time inside a DST gap does not exist in the default zone; move it forward an hour.
        if (DateTimeZone.getDefault().isLocalDateTimeGap(localDateTime)) {
            localDateTimeWithoutGap = localDateTime.plusHours(1);
        }
        DateTime withZone = localDateTimeWithoutGap.toDateTime();
        return withZone.getMillis();
    }

    /**
     * Quotes and joins the values' string forms into an SQL list, so [X, Y] becomes ('X','Y') and
     * an empty list becomes (''). formatSubtypes and formatCategories below do the same for their
     * enums.
     */
    private final String formatTypes(List<? extends RecordType> types) {
        String joined = TextUtils.join("','", types);
        return "('" + joined + "')";
    }

    private final String formatSubtypes(List<? extends RecordSubtype> subtypes) {
        String joined = TextUtils.join("','", subtypes);
        return "('" + joined + "')";
    }

    private final String formatCategories(List<? extends MilkType> categories) {
        String joined = TextUtils.join("','", categories);
        return "('" + joined + "')";
    }
}
