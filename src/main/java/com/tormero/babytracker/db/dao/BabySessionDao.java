/*
 * Stores sessions, reusing BabyRecord, in a table whose table, projection and time-column names
 * come from SessionColumns, while filters and stored fields use the RecordColumns and BabyColumns
 * column names. Query, count and delete methods build WHERE strings around the baby id and pass
 * them to the BaseDao helpers, and toRecords maps rows back through readRecord. Sessions carry no
 * end time: toContentValues writes none and readRecord never sets one. findByTypeAndBaby expects
 * at most one session per type and baby and deletes any extras it finds, so lookups through it can
 * also write.
 */
package com.tormero.babytracker.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tormero.babytracker.db.schema.RecordColumns;
import com.tormero.babytracker.db.schema.SessionColumns;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.MeasureUnit;
import com.tormero.babytracker.db.model.MilkType;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.CrashLogger;
import com.tormero.babytracker.util.TimeUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;

public final class BabySessionDao extends BaseDao<BabyRecord> {

    /**
     * Set from SessionColumns in the constructor. The queries below still name columns through
     * RecordColumns and BabyColumns, so they only work where the session table has columns with
     * those names.
     */
    private String tableName;

    private String[] columns;

    private String timeColumn;

    public BabySessionDao() {
        this.tableName = SessionColumns.INSTANCE.tableName();
        this.columns = SessionColumns.INSTANCE.allColumns();
        this.timeColumn = SessionColumns.INSTANCE.timeColumn();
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
     * Uses the same bit mapping as the record DAO's version. Bits 1, 2 and 4 null the three lists,
     * 8 and 16 null the dates, 32 forces ascending order, 64 nulls the limit and 128 nulls the
     * baby id.
     */
    public static /* synthetic */ List queryRecords$default(BabySessionDao babySessionDao, List itemTypes, List subtypes, List categories, LocalDateTime fromDate, LocalDateTime toDate, boolean asc, String limit, String babyId, int defaults, Object marker) {
        List itemTypesOrNull = (defaults & 1) != 0 ? null : itemTypes;
        List subtypesOrNull = (defaults & 2) != 0 ? null : subtypes;
        List categoriesOrNull = (defaults & 4) != 0 ? null : categories;
        LocalDateTime fromDateOrNull = (defaults & 8) != 0 ? null : fromDate;
        LocalDateTime toDateOrNull = (defaults & 16) != 0 ? null : toDate;
        boolean ascending = (defaults & 32) != 0 ? true : asc;
        String limitOrNull = (defaults & 64) != 0 ? null : limit;
        String babyIdOrNull = (defaults & 128) != 0 ? null : babyId;
        return babySessionDao.queryRecords(itemTypesOrNull, subtypesOrNull, categoriesOrNull, fromDateOrNull, toDateOrNull, ascending, limitOrNull, babyIdOrNull);
    }

    /**
     * Builds the same filter as the record DAO, but against the session table. It starts from the
     * baby-id match and adds optional IN lists and a half-open time range in default-zone
     * milliseconds. It then orders by the session time column and applies the given limit.
     */
    @NotNull
    public final List<BabyRecord> queryRecords(@Nullable List<? extends RecordType> itemTypes,
                                               @Nullable List<? extends RecordSubtype> subtypes,
                                               @Nullable List<? extends MilkType> categories,
                                               @Nullable LocalDateTime fromDate, @Nullable LocalDateTime toDate,
                                               boolean asc,
                                               @Nullable String limit,
                                               @NotNull String babyId) {
        String selection = BabyColumns.BABY_ID.getName() + " = '" + babyId + "'";
        if (itemTypes != null) {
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
     * Counts all sessions for the baby by fetching the matching rows and reading the cursor size;
     * a null cursor counts as 0.
     */
    public final int countByBaby(@NotNull String babyId) {
        String where = BabyColumns.BABY_ID.getName() + " = '" + babyId + "'";
        Cursor cursor = query(getTableName(), getColumns(), where, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }

    /**
     * Here the baby id goes in as a bind argument for the ? placeholder rather than being built
     * into the string. No order is given, so which row counts as first depends on the order the
     * database returns.
     */
    @Nullable
    public final BabyRecord findByTypeAndBaby(@NotNull RecordType type, @NotNull String babyId) {
        String where = "(" + RecordColumns.INSTANCE.typeColumn() + " = '" + type + "' and " + BabyColumns.BABY_ID.getName() + " = ?)";
        Cursor cursor = query(getTableName(), getColumns(), where, new String[]{babyId}, null, null);
        List<BabyRecord> result = toRecords(cursor);
        BabyRecord babyRecord = null;
        // One matching row is the normal case; with no rows the method returns null.
        if (result.size() == 1) {
            babyRecord = result.get(0);
        } else if (result.size() > 1) {
            // Logs the duplicate through CrashLogger before the cleanup below. With three matching
            // rows, rows 2 and 3 are deleted and row 1 is returned, so later calls find a single
            // session.
            CrashLogger.instance.logException(new IllegalStateException("More than one baby sessions"));

            // Keep the first session and drop the duplicates.
            int size = result.size();
            for (int i = 1; i < size; ++i) {
                delete(result.get(i));
            }
            babyRecord = result.get(0);
        }
        return babyRecord;
    }

    /**
     * Goes through findByTypeAndBaby, so checking whether a session exists can also delete
     * duplicate sessions.
     */
    public final boolean existsByTypeAndBaby(@NotNull RecordType type, @NotNull String babyId) {
        BabyRecord record = findByTypeAndBaby(type, babyId);
        return record != null;
    }

    /**
     * Removes every session of the given type for the baby, with the baby id bound as an argument;
     * returns true when any row was deleted.
     */
    public final boolean deleteByTypeAndBaby(@NotNull RecordType type, @NotNull String babyId) {
        int count = getDatabase().delete(getTableName(), RecordColumns.INSTANCE.typeColumn() + "='" + type + "' and " +
                BabyColumns.BABY_ID.getName() + " = ?", new String[]{babyId});
        return count > 0;
    }

    /**
     * Removes all of the baby's sessions regardless of type; returns true when at least one row
     * was deleted.
     */
    public final boolean deleteByBabyId(@NotNull String babyId) {
        int count = getDatabase().delete(getTableName(), BabyColumns.BABY_ID.getName() + "='" + babyId + "'", null);
        return count > 0;
    }


    // BaseDao
    @Override
    @NotNull
    protected BabyRecord readRecord(@NotNull Cursor cursor) {
        // Uses the same mapping as the record DAO's readRecord but without the end time. Enum
        // names go through valueOf, which throws on unknown names, and NULL subtype, category or
        // unit become NONE.
        long time = cursor.getLong(cursor.getColumnIndexOrThrow(RecordColumns.INSTANCE.timeColumn()));
        String recordType = cursor.getString(cursor.getColumnIndexOrThrow(RecordColumns.INSTANCE.typeColumn()));

        RecordType type = RecordType.valueOf(recordType);
        BabyRecord babyRecord = new BabyRecord(type, new LocalDateTime(time));
        babyRecord.setId(cursor.getString(cursor.getColumnIndexOrThrow(CommonColumns.ID.getName())));

        String babyIdColumn = BabyColumns.BABY_ID.getName();
        babyRecord.setBabyId(cursor.getString(cursor.getColumnIndexOrThrow(babyIdColumn)));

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
        // NULL details keep the value set by the BabyRecord constructor.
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
        // The start time is converted through TimeUtils.toMillisSkippingGap rather than a local
        // helper, and no end-time value is included in the result.
        ContentValues values = new ContentValues();
        values.put(CommonColumns.ID.getName(), record.getId());
        values.put(RecordColumns.INSTANCE.timeColumn(), TimeUtils.INSTANCE.toMillisSkippingGap(record.getFromDate()));
        values.put(RecordColumns.INSTANCE.typeColumn(), record.getType().name());
        values.put(RecordColumns.INSTANCE.subtypeColumn(), record.getSubtype().name());
        values.put(RecordColumns.INSTANCE.categoryColumn(), record.getCategory().name());
        values.put(RecordColumns.INSTANCE.unitColumn(), record.getUnit().name());
        values.put(RecordColumns.INSTANCE.amountColumn(), record.getAmount());
        values.put(RecordColumns.INSTANCE.detailsColumn(), record.getDetails());
        values.put(BabyColumns.BABY_ID.getName(), record.getBabyId());
        return values;
    }

    /**
     * Quotes and joins the values into an SQL list, so [X, Y] becomes ('X','Y'). The two helpers
     * below do the same for subtypes and categories.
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
