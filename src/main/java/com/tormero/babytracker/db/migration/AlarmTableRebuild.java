/*
 * Rebuilds the alarm table so that each type can appear only once, then adds a PUMPING alarm.
 * SQLite's ALTER TABLE cannot add a UNIQUE constraint. rebuildAlarmTable therefore creates
 * alarm_temp, copies the rows across, drops the old table and renames the copy. migrate runs the
 * rebuild first so that the constraint already guards the PUMPING insert.
 */
package com.tormero.babytracker.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tormero.babytracker.db.dao.BaseDao;

/**
 * Rewrites the alarm table to include a PUMPING alarm
 */

public final class AlarmTableRebuild {
    public static final AlarmTableRebuild INSTANCE = new AlarmTableRebuild();
    private static String alarmTable = "alarm", typeColumn = "type", intervalColumn = "interval", enabledColumn = "enabled";

    private AlarmTableRebuild() {
    }

    public void migrate(SQLiteDatabase db) {
        rebuildAlarmTable(db);
        insertPumpingAlarm(db);
    }

    public void rebuildAlarmTable(SQLiteDatabase db) {
        String sql =
                "\n" +
                        "                CREATE TABLE alarm_temp\n" +
                        "                (\n" +
                        "                " + BaseDao.Companion.getIdColumn() + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "                " + typeColumn + " VARCHAR(30) NOT NULL UNIQUE ON CONFLICT IGNORE,\n" +
                        "                " + intervalColumn + " INTEGER,\n" +
                        "                " + enabledColumn + " VARCHAR(10)\n" +
                        "                );\n" +
                        "                ";
        db.execSQL(sql);
        // The copy goes by column position, so alarm_temp's four columns must follow the old
        // table's order. ON CONFLICT IGNORE silently skips any row whose type was already copied.
        db.execSQL("INSERT INTO alarm_temp SELECT * FROM " + alarmTable + ";");
        db.execSQL("DROP TABLE " + alarmTable + ";");
        db.execSQL("ALTER TABLE " + "alarm_temp" + " RENAME TO " + alarmTable + ";");
    }

    public void insertPumpingAlarm(SQLiteDatabase db) {
        // The text has no '|', so trimMargin only drops the blank first and last lines and keeps
        // the indentation, which SQLite ignores. If a PUMPING row already exists, this insert is
        // ignored rather than failing.
        String sql = kotlin.text.StringsKt.trimMargin(
                "\n                INSERT INTO " + alarmTable + " (" + typeColumn + ", " + intervalColumn + ", " + enabledColumn + ")\n" +
                        "                VALUES\n" +
                        "                ('PUMPING', 180, 'false')\n" +
                        "                ",
                "|"
        );
        db.execSQL(sql);
    }
}
