/*
 * Alarm kinds; the migrations write these same names as alarm type text.
 */
package com.tormero.babytracker.db.model;

public enum AlarmType {
    FEEDING,
    SLEEPING,
    DIAPERING,
    PUMPING,
    ANNIVERSARY
}
