/*
 * Holds a dated text note on top of BaseEntity. The marker constructor fills in omitted arguments,
 * and the no-argument constructor relies on it for defaults.
 */
package com.tormero.babytracker.db.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.LocalDate;

public final class Note extends BaseEntity {
    private LocalDate date;
    private String text;

    public Note(LocalDate date, String text) {
        this.date = date;
        this.text = text;
    }

    public final LocalDate getDate() {
        return this.date;
    }

    public final String getText() {
        return this.text;
    }

    public final void setDate(LocalDate date) {
        this.date = date;
    }

    public final void setText(String text) {
        this.text = text;
    }

    // Bit 1 of defaults selects today's date, bit 2 an empty text
    public Note(LocalDate date, String text, int defaults, DefaultConstructorMarker marker) {
        this(0 != (defaults & 1) ? LocalDate.now() : date, 0 != (defaults & 2) ? "" : text);
    }

    /**
     * Mask 3 sets both bits, so the date is LocalDate.now() at construction and the text is empty.
     * The null arguments are ignored.
     */
    public Note() {
        this(null, null, 3, null);
    }
}
