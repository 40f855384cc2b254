/*
 * Finer record kinds; GrowthWeightMigration matches the GROWTH_WEIGHT name in baby_record's
 * subtype column.
 */
package com.tormero.babytracker.db.model;

public enum RecordSubtype {
    NONE,
    LEFT_BREAST,
    RIGHT_BREAST,
    BOTTLE,
    MEAL,
    PEE,
    POO,
    PEEPOO,
    PUMP_LEFT,
    PUMP_RIGHT,
    PUMP_BOTH,
    GROWTH_WEIGHT,
    GROWTH_HEIGHT,
    GROWTH_HEAD,
    HEALTH_MEDICATIONS,
    HEALTH_TEMPERATURE,
    HEALTH_VACCINATIONS,
    LEISURE_TUMMY,
    LEISURE_PLAY,
    LEISURE_WALK,
    LEISURE_BATH

}
