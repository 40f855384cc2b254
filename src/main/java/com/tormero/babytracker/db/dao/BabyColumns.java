package com.tormero.babytracker.db.dao;

/** Columns of the baby table, and the baby_id column of the tables whose rows belong to a baby. */
public enum BabyColumns {
    BABY_ID("baby_id"),
    BABY_NAME("baby_name"),
    BABY_BIRTH("baby_birth"),
    BABY_GENDER("baby_gender");

    private final String name;

    BabyColumns(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
