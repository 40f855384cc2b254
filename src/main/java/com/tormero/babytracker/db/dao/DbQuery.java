package com.tormero.babytracker.db.dao;

/** Columns every table has. */
public enum DbQuery {
    ID("id");

    private final String name;

    DbQuery(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
