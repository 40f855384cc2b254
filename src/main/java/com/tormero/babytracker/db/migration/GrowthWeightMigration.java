/*
 * Rescales weight amounts in baby_record by dividing them by 1000, touching only rows of type
 * GROWTH and subtype GROWTH_WEIGHT whose amount exceeds 300.
 */
package com.tormero.babytracker.db.migration;

import android.database.sqlite.SQLiteDatabase;

public final class GrowthWeightMigration {
    public static final GrowthWeightMigration INSTANCE = new GrowthWeightMigration();
    private static int maxAmount = 300, divisor = 1000;
    private static String table = "baby_record", amountColumn = "amount", typeColumn = "type",
            subtypeColumn = "subtype", growthType = "GROWTH", growthWeightSubtype = "GROWTH_WEIGHT";

    private GrowthWeightMigration() {
    }

    public void migrate(SQLiteDatabase db) {
        // The threshold leaves small values alone. For example, 3500 becomes 3.5 (or 3 if SQLite
        // divides two integers), which a later run no longer matches, while 250 is never changed.
        String sql = kotlin.text.StringsKt.trimMargin(
                "\n" +
                        "            UPDATE " + table + "\n" +
                        "            SET " + amountColumn + " =  " + amountColumn + "/" + divisor + "\n" +
                        "            WHERE " + amountColumn + " > " + maxAmount + "\n" +
                        "            AND " + typeColumn + " = '" + growthType + "'\n" +
                        "            AND " + subtypeColumn + " = '" + growthWeightSubtype + "'\n" +
                        "            ",
                "|"
        );

        db.execSQL(sql);
    }
}
