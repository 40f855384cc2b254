/*
 * Lookup tables that turn a RecordType or RecordSubtype into a small case number for switches in
 * the statistics screens. Each array is indexed by the constant's ordinal and filled once in the
 * static block. A listed constant gets its position 1..n, and every other constant keeps Java's
 * default 0, so a switch on table[x.ordinal()] takes its default branch for it.
 */
package com.tormero.babytracker.ui.statistics.common;

import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;

/**
 * 统计界面中按记录类型和子类型分支时使用的序号映射表
 */
public final class StatisticsSwitchMaps {

  /**
   * Allocated at declaration, which runs before the static block because it comes first; the only
   * table that numbers GROWTH among record types, with NONE last as 7.
   */
  public static final int[] RECORD_TYPE_ALL = new int[RecordType.values().length];
  /**
   * Same order as RECORD_TYPE_ALL minus GROWTH, so LEISURE is 5 and NONE 6 here.
   */
  public static final int[] RECORD_TYPE_WITH_NONE;
  public static final int[] LEISURE_TYPE_PRIMARY;
  public static final int[] RECORD_TYPE_PRIMARY;
  public static final int[] LEISURE_TYPE_SECONDARY;
  public static final int[] RECORD_TYPE_NO_DIAPERING;
  public static final int[] RECORD_TYPE_SUMMARY;
  public static final int[] FEEDING_TYPE_SUMMARY;
  public static final int[] DIAPER_TYPE_SUMMARY;
  public static final int[] PUMP_TYPE_SUMMARY;
  public static final int[] LEISURE_TYPE_SUMMARY;
  public static final int[] RECORD_TYPE_DETAIL;
  /**
   * Each subtype *_DETAIL table numbers every constant its *_SUMMARY counterpart numbers plus one
   * more, though positions can differ.
   */
  public static final int[] FEEDING_TYPE_DETAIL;
  public static final int[] DIAPER_TYPE_DETAIL;
  public static final int[] PUMP_TYPE_DETAIL;
  public static final int[] LEISURE_TYPE_DETAIL;
  public static final int[] GROWTH_TYPE_DETAIL;

  static {
    RECORD_TYPE_ALL[RecordType.FEEDING.ordinal()] = 1;
    RECORD_TYPE_ALL[RecordType.SLEEPING.ordinal()] = 2;
    RECORD_TYPE_ALL[RecordType.DIAPERING.ordinal()] = 3;
    RECORD_TYPE_ALL[RecordType.PUMP.ordinal()] = 4;
    RECORD_TYPE_ALL[RecordType.GROWTH.ordinal()] = 5;
    RECORD_TYPE_ALL[RecordType.LEISURE.ordinal()] = 6;
    RECORD_TYPE_ALL[RecordType.NONE.ordinal()] = 7;
    // Sizing every table by the whole enum keeps any ordinal in range, so unlisted constants read
    // 0 instead of throwing.
    RECORD_TYPE_WITH_NONE = new int[RecordType.values().length];
    RECORD_TYPE_WITH_NONE[RecordType.FEEDING.ordinal()] = 1;
    RECORD_TYPE_WITH_NONE[RecordType.SLEEPING.ordinal()] = 2;
    RECORD_TYPE_WITH_NONE[RecordType.DIAPERING.ordinal()] = 3;
    RECORD_TYPE_WITH_NONE[RecordType.PUMP.ordinal()] = 4;
    RECORD_TYPE_WITH_NONE[RecordType.LEISURE.ordinal()] = 5;
    RECORD_TYPE_WITH_NONE[RecordType.NONE.ordinal()] = 6;
    // LEISURE_TYPE_PRIMARY and LEISURE_TYPE_SECONDARY hold the same entries, TUMMY through BATH as
    // 1 to 4.
    LEISURE_TYPE_PRIMARY = new int[RecordSubtype.values().length];
    LEISURE_TYPE_PRIMARY[RecordSubtype.LEISURE_TUMMY.ordinal()] = 1;
    LEISURE_TYPE_PRIMARY[RecordSubtype.LEISURE_PLAY.ordinal()] = 2;
    LEISURE_TYPE_PRIMARY[RecordSubtype.LEISURE_WALK.ordinal()] = 3;
    LEISURE_TYPE_PRIMARY[RecordSubtype.LEISURE_BATH.ordinal()] = 4;
    RECORD_TYPE_PRIMARY = new int[RecordType.values().length];
    RECORD_TYPE_PRIMARY[RecordType.FEEDING.ordinal()] = 1;
    RECORD_TYPE_PRIMARY[RecordType.SLEEPING.ordinal()] = 2;
    RECORD_TYPE_PRIMARY[RecordType.DIAPERING.ordinal()] = 3;
    RECORD_TYPE_PRIMARY[RecordType.PUMP.ordinal()] = 4;
    RECORD_TYPE_PRIMARY[RecordType.LEISURE.ordinal()] = 5;
    LEISURE_TYPE_SECONDARY = new int[RecordSubtype.values().length];
    LEISURE_TYPE_SECONDARY[RecordSubtype.LEISURE_TUMMY.ordinal()] = 1;
    LEISURE_TYPE_SECONDARY[RecordSubtype.LEISURE_PLAY.ordinal()] = 2;
    LEISURE_TYPE_SECONDARY[RecordSubtype.LEISURE_WALK.ordinal()] = 3;
    LEISURE_TYPE_SECONDARY[RecordSubtype.LEISURE_BATH.ordinal()] = 4;
    // DIAPERING is skipped and the numbers close up: PUMP is 3 here against 4 in
    // RECORD_TYPE_PRIMARY, and DIAPERING looks up as 0.
    RECORD_TYPE_NO_DIAPERING = new int[RecordType.values().length];
    RECORD_TYPE_NO_DIAPERING[RecordType.FEEDING.ordinal()] = 1;
    RECORD_TYPE_NO_DIAPERING[RecordType.SLEEPING.ordinal()] = 2;
    RECORD_TYPE_NO_DIAPERING[RecordType.PUMP.ordinal()] = 3;
    RECORD_TYPE_NO_DIAPERING[RecordType.LEISURE.ordinal()] = 4;
    // RECORD_TYPE_SUMMARY and RECORD_TYPE_DETAIL match RECORD_TYPE_PRIMARY entry for entry,
    // leaving GROWTH and NONE at 0.
    RECORD_TYPE_SUMMARY = new int[RecordType.values().length];
    RECORD_TYPE_SUMMARY[RecordType.FEEDING.ordinal()] = 1;
    RECORD_TYPE_SUMMARY[RecordType.SLEEPING.ordinal()] = 2;
    RECORD_TYPE_SUMMARY[RecordType.DIAPERING.ordinal()] = 3;
    RECORD_TYPE_SUMMARY[RecordType.PUMP.ordinal()] = 4;
    RECORD_TYPE_SUMMARY[RecordType.LEISURE.ordinal()] = 5;
    // RIGHT_BREAST gets no number here, while FEEDING_TYPE_DETAIL numbers it 3 between BOTTLE and
    // MEAL, so MEAL is 3 here but 4 there.
    FEEDING_TYPE_SUMMARY = new int[RecordSubtype.values().length];
    FEEDING_TYPE_SUMMARY[RecordSubtype.LEFT_BREAST.ordinal()] = 1;
    FEEDING_TYPE_SUMMARY[RecordSubtype.BOTTLE.ordinal()] = 2;
    FEEDING_TYPE_SUMMARY[RecordSubtype.MEAL.ordinal()] = 3;
    DIAPER_TYPE_SUMMARY = new int[RecordSubtype.values().length];
    DIAPER_TYPE_SUMMARY[RecordSubtype.PEE.ordinal()] = 1;
    DIAPER_TYPE_SUMMARY[RecordSubtype.POO.ordinal()] = 2;
    // Right precedes left here, the reverse of PUMP_TYPE_DETAIL: PUMP_RIGHT is 1 in summary and 2
    // in detail.
    PUMP_TYPE_SUMMARY = new int[RecordSubtype.values().length];
    PUMP_TYPE_SUMMARY[RecordSubtype.PUMP_RIGHT.ordinal()] = 1;
    PUMP_TYPE_SUMMARY[RecordSubtype.PUMP_LEFT.ordinal()] = 2;
    // LEISURE_TUMMY is omitted and reads 0, though LEISURE_TYPE_DETAIL lists it last as 4 and the
    // primary tables first as 1.
    LEISURE_TYPE_SUMMARY = new int[RecordSubtype.values().length];
    LEISURE_TYPE_SUMMARY[RecordSubtype.LEISURE_PLAY.ordinal()] = 1;
    LEISURE_TYPE_SUMMARY[RecordSubtype.LEISURE_WALK.ordinal()] = 2;
    LEISURE_TYPE_SUMMARY[RecordSubtype.LEISURE_BATH.ordinal()] = 3;
    RECORD_TYPE_DETAIL = new int[RecordType.values().length];
    RECORD_TYPE_DETAIL[RecordType.FEEDING.ordinal()] = 1;
    RECORD_TYPE_DETAIL[RecordType.SLEEPING.ordinal()] = 2;
    RECORD_TYPE_DETAIL[RecordType.DIAPERING.ordinal()] = 3;
    RECORD_TYPE_DETAIL[RecordType.PUMP.ordinal()] = 4;
    RECORD_TYPE_DETAIL[RecordType.LEISURE.ordinal()] = 5;
    FEEDING_TYPE_DETAIL = new int[RecordSubtype.values().length];
    FEEDING_TYPE_DETAIL[RecordSubtype.LEFT_BREAST.ordinal()] = 1;
    FEEDING_TYPE_DETAIL[RecordSubtype.BOTTLE.ordinal()] = 2;
    FEEDING_TYPE_DETAIL[RecordSubtype.RIGHT_BREAST.ordinal()] = 3;
    FEEDING_TYPE_DETAIL[RecordSubtype.MEAL.ordinal()] = 4;
    DIAPER_TYPE_DETAIL = new int[RecordSubtype.values().length];
    DIAPER_TYPE_DETAIL[RecordSubtype.PEE.ordinal()] = 1;
    DIAPER_TYPE_DETAIL[RecordSubtype.POO.ordinal()] = 2;
    // PEEPOO is numbered only in the detail table; DIAPER_TYPE_SUMMARY leaves it at 0.
    DIAPER_TYPE_DETAIL[RecordSubtype.PEEPOO.ordinal()] = 3;
    PUMP_TYPE_DETAIL = new int[RecordSubtype.values().length];
    PUMP_TYPE_DETAIL[RecordSubtype.PUMP_LEFT.ordinal()] = 1;
    PUMP_TYPE_DETAIL[RecordSubtype.PUMP_RIGHT.ordinal()] = 2;
    PUMP_TYPE_DETAIL[RecordSubtype.PUMP_BOTH.ordinal()] = 3;
    LEISURE_TYPE_DETAIL = new int[RecordSubtype.values().length];
    LEISURE_TYPE_DETAIL[RecordSubtype.LEISURE_PLAY.ordinal()] = 1;
    LEISURE_TYPE_DETAIL[RecordSubtype.LEISURE_WALK.ordinal()] = 2;
    LEISURE_TYPE_DETAIL[RecordSubtype.LEISURE_BATH.ordinal()] = 3;
    LEISURE_TYPE_DETAIL[RecordSubtype.LEISURE_TUMMY.ordinal()] = 4;
    // The only growth-subtype table: weight 1, height 2, head 3, any other subtype 0.
    GROWTH_TYPE_DETAIL = new int[RecordSubtype.values().length];
    GROWTH_TYPE_DETAIL[RecordSubtype.GROWTH_WEIGHT.ordinal()] = 1;
    GROWTH_TYPE_DETAIL[RecordSubtype.GROWTH_HEIGHT.ordinal()] = 2;
    GROWTH_TYPE_DETAIL[RecordSubtype.GROWTH_HEAD.ordinal()] = 3;
  }

}
