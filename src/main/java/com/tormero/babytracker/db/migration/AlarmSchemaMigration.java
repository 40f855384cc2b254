/*
 * Gives an existing database an alarm table: it creates the table if absent, seeds four alarms,
 * then moves the notificationEnabled setting from the key_value table onto the ANNIVERSARY alarm.
 * migrate runs these steps in a fixed order. The update needs the seeded ANNIVERSARY row to exist,
 * and the setting must be read before it is deleted. All SQL runs on the database handle the
 * caller passes in.
 */
package com.tormero.babytracker.db.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Patches the database to include the alarm table
 */
public final class AlarmSchemaMigration {
    public static final AlarmSchemaMigration INSTANCE = new AlarmSchemaMigration();
    private static String settingsTable = "key_value", keyColumn = "key", valueColumn = "value", notificationKey = "notificationEnabled";
    private static String alarmTable = "alarm", typeColumn = "type", enabledColumn = "enabled";

    private AlarmSchemaMigration() {
    }

    public void migrate(SQLiteDatabase db) {
        createAlarmTable(db);
        insertDefaultAlarms(db);
        migrateNotificationSetting(db);
    }

    private void createAlarmTable(SQLiteDatabase db) {
        final String sql =
                "CREATE TABLE IF NOT EXISTS alarm (\n" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "type VARCHAR(30) NOT NULL,\n" +
                        "interval INTEGER,\n" +
                        "enabled VARCHAR(10)\n" +
                        ");";
        db.execSQL(sql);
    }

    /**
     * Each default stores its interval as a number and enabled as the text 'true' or 'false'.
     * ANNIVERSARY starts at interval 0 and 'true', which migrateNotificationSetting then
     * overwrites with the old setting.
     */
    private void insertDefaultAlarms(SQLiteDatabase db) {
        final String sql =
                "INSERT INTO alarm (type, interval, enabled)\n" +
                        "VALUES\n" +
                        "('FEEDING', 180, 'false'),\n" +
                        "('SLEEPING', 180, 'false'),\n" +
                        "('DIAPERING', 120, 'false'),\n" +
                        "('ANNIVERSARY', 0, 'true')";
        db.execSQL(sql);
    }

    private void migrateNotificationSetting(SQLiteDatabase db) {
        boolean notificationEnabled = readNotificationEnabled(db);
        updateAnniversaryAlarm(db, notificationEnabled);
        deleteNotificationSetting(db);
    }

    /**
     * With no notificationEnabled row, moveToFirst leaves the cursor after the last row, so the
     * loop is skipped and false is returned. With several rows, the last one parsed wins.
     * Boolean.parseBoolean treats null or any text other than a case-insensitive 'true' as false.
     */
    private boolean readNotificationEnabled(SQLiteDatabase db) {
        final String selectStatement =
                "select " + valueColumn + " FROM " + settingsTable +
                        " WHERE " + keyColumn +
                        " = '" + notificationKey + "'";
        final Cursor cursor = db.rawQuery(selectStatement, new String[0]);
        boolean result = false;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String value = cursor.getString(0);
                result = Boolean.parseBoolean(value);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    private void updateAnniversaryAlarm(SQLiteDatabase db, boolean notificationEnabled) {
        ContentValues values = new ContentValues();
        // Written as the text 'true' or 'false' to match the VARCHAR enabled column and the seeded
        // rows.
        values.put(enabledColumn, String.valueOf(notificationEnabled));
        db.update(alarmTable, values, typeColumn + "=" + "'ANNIVERSARY'", null);
    }

    private void deleteNotificationSetting(SQLiteDatabase db) {
        db.delete(settingsTable, keyColumn + "=" + "'" + notificationKey + "'", null);
    }
}
