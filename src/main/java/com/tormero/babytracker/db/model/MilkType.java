/*
 * Kinds of milk, with NONE as a separate choice.
 */
package com.tormero.babytracker.db.model;

public enum MilkType {
    NONE,
    FORMULA,
    BREAST_MILK
}
