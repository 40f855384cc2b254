/*
 * Units of measure, with NONE as one of five choices.
 */
package com.tormero.babytracker.db.model;

public enum MeasureUnit {
    NONE,
    KILOGRAMS,
    MILLILITRES,
    CENTIMETERS,
    CELSIUS
}
