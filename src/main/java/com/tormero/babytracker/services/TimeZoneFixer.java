package com.tormero.babytracker.services;

import android.os.Build;

import java.util.Date;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

/**
 * Below API level 21, shifts the default Joda time zone by the difference between the
 * system clock and Joda's local clock so both report the same local time.
 */
public final class TimeZoneFixer {

    public static final TimeZoneFixer instance = new TimeZoneFixer();

    private TimeZoneFixer() {
    }

    /**
     * Example: the Java zone is +1h and the Joda zone +2h. Joda's local time reads 3,600,000 ms
     * ahead, so the new offset is 7,200,000 − 3,600,000, i.e. +1h. The result is a fixed offset
     * with no daylight-saving changes afterwards.
     */
    public final void fixLegacyTimeZone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        long javaMillis = new Date().getTime();
        long backportMillis = new LocalDateTime().toDate().getTime();
        long discrepancyMillis = backportMillis - javaMillis;
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis(
                DateTimeZone.getDefault().getOffset(javaMillis) - (int) discrepancyMillis));
    }

}
