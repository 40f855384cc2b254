/*
 * Holds three lookup tables indexed by RecordSubtype ordinal. Each gives weight, height and head
 * entries the case numbers 1, 2 and 3, while every other subtype keeps Java's default of 0. The
 * tables hold identical values but are separate arrays, so changing one never affects a switch
 * that reads another.
 */
package com.tormero.babytracker.ui.statistics.growth;

import com.tormero.babytracker.db.model.RecordSubtype;

/** Case numbers for switches over the growth entry types. */
public final class GrowthTypeSwitchMaps {
   /**
    * Sized to the full enum, so every subtype's ordinal is a valid index.
    */
   public static final int[] ENTRY_TYPE_MAP = new int[RecordSubtype.values().length];
   public static final int[] SECOND_ENTRY_TYPE_MAP;
   public static final int[] THIRD_ENTRY_TYPE_MAP;

   static {
      ENTRY_TYPE_MAP[RecordSubtype.GROWTH_WEIGHT.ordinal()] = 1;
      ENTRY_TYPE_MAP[RecordSubtype.GROWTH_HEIGHT.ordinal()] = 2;
      ENTRY_TYPE_MAP[RecordSubtype.GROWTH_HEAD.ordinal()] = 3;
      SECOND_ENTRY_TYPE_MAP = new int[RecordSubtype.values().length];
      SECOND_ENTRY_TYPE_MAP[RecordSubtype.GROWTH_WEIGHT.ordinal()] = 1;
      SECOND_ENTRY_TYPE_MAP[RecordSubtype.GROWTH_HEIGHT.ordinal()] = 2;
      SECOND_ENTRY_TYPE_MAP[RecordSubtype.GROWTH_HEAD.ordinal()] = 3;
      THIRD_ENTRY_TYPE_MAP = new int[RecordSubtype.values().length];
      THIRD_ENTRY_TYPE_MAP[RecordSubtype.GROWTH_WEIGHT.ordinal()] = 1;
      THIRD_ENTRY_TYPE_MAP[RecordSubtype.GROWTH_HEIGHT.ordinal()] = 2;
      THIRD_ENTRY_TYPE_MAP[RecordSubtype.GROWTH_HEAD.ordinal()] = 3;
   }
}
