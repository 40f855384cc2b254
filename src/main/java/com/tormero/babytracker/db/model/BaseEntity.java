package com.tormero.babytracker.db.model;

import java.io.Serializable;

/** A row of the database: its id and the id of the baby it belongs to. */
public class BaseEntity implements Serializable {
    private String id;
    private String babyId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBabyId() {
        return babyId;
    }

    public void setBabyId(String babyId) {
        this.babyId = babyId;
    }
}
