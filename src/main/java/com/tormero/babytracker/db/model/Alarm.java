/*
 * Holds one alarm as an object: a type, an interval and an enabled flag on top of BaseEntity. The
 * type is fixed after construction, while interval and enabled have setters. Equality and hashing
 * use only these three fields.
 */
package com.tormero.babytracker.db.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Alarm extends BaseEntity {
    private AlarmType type;
    private int interval;
    private boolean enabled;

    public final AlarmType getType() {
        return this.type;
    }

    public final int getInterval() {
        return this.interval;
    }

    public final void setInterval(int interval) {
        this.interval = interval;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Alarm(AlarmType type, int interval, boolean enabled) {
        super();
        this.type = type;
        this.interval = interval;
        this.enabled = enabled;
    }

    // Bit 2 of defaults selects a zero interval, bit 4 a disabled alarm
    public Alarm(AlarmType type, int interval, boolean enabled, int defaults, DefaultConstructorMarker marker) {
        // For example, defaults 6 forces interval 0 and enabled false whatever was passed, while 0
        // keeps both arguments. The type is always passed through.
        this(type, 0 != (defaults & 2) ? 0 : interval, 0 != (defaults & 4) ? false : enabled);
    }

    /**
     * Inherited BaseEntity state is not compared, so two objects with the same three settings are
     * equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Alarm) {
                Alarm alarm = (Alarm) other;
                if (Intrinsics.areEqual(this.type, alarm.type) && this.interval == alarm.interval && this.enabled == alarm.enabled) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        AlarmType alarmType = this.type;
        // Computes 31*(31*h(type)+interval)+(enabled?1:0), with a null type counting as 0. For
        // example, a null type with interval 180 and enabled true gives 31*180+1 = 5581.
        return 31 * (31 * (alarmType != null ? alarmType.hashCode() : 0) + this.interval) + (this.enabled ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Alarm(type=" + this.type + ", interval=" + this.interval + ", enabled=" + this.enabled + ")";
    }

}
