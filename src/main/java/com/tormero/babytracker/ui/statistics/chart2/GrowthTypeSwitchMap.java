package com.tormero.babytracker.ui.statistics.chart2;

import com.tormero.babytracker.db.model.EntryType;

/** Case numbers for a switch over the growth entry types. */
public final class GrowthTypeSwitchMap {
   public static final int[] ENTRY_TYPE_MAP = new int[EntryType.values().length];

   static {
      ENTRY_TYPE_MAP[EntryType.GROWTH_WEIGHT.ordinal()] = 1;
      ENTRY_TYPE_MAP[EntryType.GROWTH_HEIGHT.ordinal()] = 2;
      ENTRY_TYPE_MAP[EntryType.GROWTH_HEAD.ordinal()] = 3;
   }
}
