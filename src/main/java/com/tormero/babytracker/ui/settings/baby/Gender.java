package com.tormero.babytracker.ui.settings.baby;

/** A baby's gender; the profile spinner lists them in this order. */
public enum Gender {
    NONE,
    BOY,
    GIRL
}
