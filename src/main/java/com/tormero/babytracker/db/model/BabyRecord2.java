package com.tormero.babytracker.db.model;

public final class BabyRecord2 extends BaseEntity {
    private RecordType type;
    private String summary = "";
    private String details = "";

    public final RecordType getType() {
        return this.type;
    }

    public final void setType(RecordType type) {
        this.type = type;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final void setDetails(String details) {
        this.details = details;
    }

    public final String getDetails() {
        return this.details;
    }
}
