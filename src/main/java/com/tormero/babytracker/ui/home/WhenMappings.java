package com.tormero.babytracker.ui.home;

import com.tormero.babytracker.db.model.RecordType;

// Maps record types to the branch numbers of a switch over them.
public final class WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Types that are not listed keep 0, which matches no branch.
        int[] mapping = new int[RecordType.values().length];
        mapping[RecordType.FEEDING.ordinal()] = 1;
        mapping[RecordType.SLEEPING.ordinal()] = 2;
        mapping[RecordType.PUMP.ordinal()] = 3;
        mapping[RecordType.LEISURE.ordinal()] = 4;
        $EnumSwitchMapping$0 = mapping;
    }
}
