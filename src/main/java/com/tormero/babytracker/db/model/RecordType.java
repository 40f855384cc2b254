/*
 * Record kinds; GrowthWeightMigration matches the GROWTH name in baby_record's type column.
 */
package com.tormero.babytracker.db.model;

public enum RecordType {
    FEEDING,
    SLEEPING,
    DIAPERING,
    LEISURE,
    PUMP,
    GROWTH,
    NONE,
    HEALTH,
    GALLERY
}
