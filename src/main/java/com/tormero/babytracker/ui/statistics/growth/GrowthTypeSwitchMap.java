package com.tormero.babytracker.ui.statistics.growth;

import com.tormero.babytracker.db.model.RecordSubtype;

/** Case numbers for a switch over the growth entry types. */
public final class GrowthTypeSwitchMap {
   /**
    * Indexed by ordinal, so the cases stay right if the enum is reordered. Subtypes other than the
    * three growth ones stay 0 and match no case.
    */
   public static final int[] ENTRY_TYPE_MAP = new int[RecordSubtype.values().length];

   static {
      ENTRY_TYPE_MAP[RecordSubtype.GROWTH_WEIGHT.ordinal()] = 1;
      ENTRY_TYPE_MAP[RecordSubtype.GROWTH_HEIGHT.ordinal()] = 2;
      ENTRY_TYPE_MAP[RecordSubtype.GROWTH_HEAD.ordinal()] = 3;
   }
}
