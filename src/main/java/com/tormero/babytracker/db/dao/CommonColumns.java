/*
 * Holds one constant whose getName returns the stored column name "id".
 */
package com.tormero.babytracker.db.dao;

/** Columns every table has. */
public enum CommonColumns {
    ID("id");

    private final String name;

    CommonColumns(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
