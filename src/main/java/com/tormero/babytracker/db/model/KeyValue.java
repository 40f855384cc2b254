package com.tormero.babytracker.db.model;

/** A row of the key_value table: a setting's key (summary) and value (details), global or for one baby. */
public final class KeyValue extends BaseEntity {
    /**
     * Null when the setting belongs to no tool; stored by enum name.
     */
    private RecordType type;
    /**
     * A new row starts with empty strings, but the setters accept null.
     */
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
