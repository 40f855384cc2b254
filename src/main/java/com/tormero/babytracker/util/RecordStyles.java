/*
 * Maps each record type and subtype to a drawable icon, a color int and a localized title, looking
 * every value up through the supplied Context. icon() is the combined entry point: it uses the
 * subtype icon for most types, the type icon for SLEEPING, and throws for GALLERY. Unknown types
 * throw everywhere, but an unknown subtype is only logged and drawn with a fallback icon. Every
 * method is static, so callers need no instance.
 */
package com.tormero.babytracker.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.CrashLogger;

/** Provides colors and styles for baby records. */
public final class RecordStyles {

  /**
   * Holds no state, since every method is static and ignores it.
   */
  public static final RecordStyles INSTANCE = new RecordStyles();

  private RecordStyles() {}

  /**
   * Each of the eight listed types has its own drawable; GROWTH shares scale with GROWTH_WEIGHT
   * and FEEDING shares ic_bottle with BOTTLE. A null type fails at the switch with a
   * NullPointerException.
   */
  public static Drawable typeIcon(Context context, RecordType type) {
    int drawableId;
    switch (type) {
      case FEEDING:
        drawableId = R.drawable.ic_bottle;
        break;
      case SLEEPING:
        drawableId = R.drawable.ic_sleep;
        break;
      case DIAPERING:
        drawableId = R.drawable.ic_diaper;
        break;
      case PUMP:
        drawableId = R.drawable.ic_pump;
        break;
      case GROWTH:
        drawableId = R.drawable.scale;
        break;
      case HEALTH:
        drawableId = R.drawable.cross;
        break;
      case LEISURE:
        drawableId = R.drawable.leisure;
        break;
      case GALLERY:
        drawableId = R.drawable.camera_border;
        break;
      default:
        // Reached only by an enum constant not listed above.
        throw new IllegalArgumentException();
    }
    Drawable icon = ContextCompat.getDrawable(context, drawableId);
    // Turns a null lookup into an exception, so callers always receive a non-null Drawable.
    if (icon == null) {
      throw new IllegalArgumentException("No icon for " + type);
    }
    return icon;
  }

  /**
   * Unlike typeIcon, an unlisted subtype does not throw here; only a missing resource does.
   */
  public static Drawable subtypeIcon(Context context, RecordSubtype subtype) {
    final int drawableId;
    switch (subtype) {
      case LEFT_BREAST:
        drawableId = R.drawable.ic_l;
        break;
      case RIGHT_BREAST:
        drawableId = R.drawable.ic_r;
        break;
      case BOTTLE:
        drawableId = R.drawable.ic_bottle;
        break;
      case MEAL:
        drawableId = R.drawable.ic_meal;
        break;
      case POO:
        drawableId = R.drawable.ic_poo;
        break;
      case PEE:
        drawableId = R.drawable.ic_pee;
        break;
      case PEEPOO:
        drawableId = R.drawable.ic_pee_poo;
        break;
      case PUMP_LEFT:
        drawableId = R.drawable.ic_pump_l;
        break;
      case PUMP_RIGHT:
        drawableId = R.drawable.ic_pump_r;
        break;
      case PUMP_BOTH:
        drawableId = R.drawable.ic_pump_b;
        break;
      case GROWTH_WEIGHT:
        drawableId = R.drawable.scale;
        break;
      case GROWTH_HEIGHT:
        drawableId = R.drawable.ruler;
        break;
      case GROWTH_HEAD:
        drawableId = R.drawable.measuring_tape;
        break;
      case HEALTH_MEDICATIONS:
        drawableId = R.drawable.medications;
        break;
      case HEALTH_TEMPERATURE:
        drawableId = R.drawable.temperature;
        break;
      case HEALTH_VACCINATIONS:
        drawableId = R.drawable.vaccination;
        break;
      case LEISURE_TUMMY:
        drawableId = R.drawable.tummy;
        break;
      case LEISURE_PLAY:
        drawableId = R.drawable.block_toy;
        break;
      case LEISURE_WALK:
        drawableId = R.drawable.ic_stroller;
        break;
      case LEISURE_BATH:
        drawableId = R.drawable.ic_duck;
        break;
      default:
        // Logs the unknown subtype and falls back to the ic_l icon, so the caller still gets a
        // Drawable.
        CrashLogger.instance
            .logException(
                new IllegalArgumentException(
                    "No subicon for " + subtype));
        drawableId = R.drawable.ic_l;
    }
    Drawable icon = ContextCompat.getDrawable(context, drawableId);
    if (icon == null) {
      throw new IllegalArgumentException("No icon for " + subtype);
    }
    return icon;
  }

  /**
   * The subtype is not checked against the type; for example, (PUMP, PUMP_BOTH) gives ic_pump_b,
   * while (SLEEPING, any subtype) gives ic_sleep from typeIcon. GALLERY falls to the default and
   * throws.
   */
  public static Drawable icon(Context context, RecordType type, RecordSubtype subtype) {
    switch (type) {
      case FEEDING:
      case DIAPERING:
      case PUMP:
      case GROWTH:
      case HEALTH:
      case LEISURE:
        return subtypeIcon(context, subtype);
      case SLEEPING:
        return typeIcon(context, type);
      default:
        throw new IllegalArgumentException("No subicon for type " + type.name());
    }
  }

  /**
   * The color depends on the record's type alone; its subtype has no effect.
   */
  public static int recordColor(Context context, BabyRecord record) {
    return typeColor(context, record.getType());
  }

  /**
   * Returns a resolved color int rather than a resource id, so the result can be passed straight
   * to color setters.
   */
  public static int typeColor(Context context, RecordType babyRecordType) {
    switch (babyRecordType) {
      case FEEDING:
        return ContextCompat.getColor(context, R.color.feeding_primary);
      case SLEEPING:
        return ContextCompat.getColor(context, R.color.sleeping_primary);
      case DIAPERING:
        return ContextCompat.getColor(context, R.color.diapering_primary);
      case PUMP:
        return ContextCompat.getColor(context, R.color.pump_primary);
      case GROWTH:
        return ContextCompat.getColor(context, R.color.growth_primary);
      case HEALTH:
        return ContextCompat.getColor(context, R.color.health_primary);
      case LEISURE:
        return ContextCompat.getColor(context, R.color.leisure_primary);
      case GALLERY:
        return ContextCompat.getColor(context, R.color.gallery_primary);
      default:
        throw new IllegalArgumentException("No color for " + babyRecordType);
    }
  }

  /**
   * Covers the same eight types as typeIcon and typeColor, so a newly added type needs a case in
   * all three.
   */
  public static String typeTitle(Context context, RecordType type) {
    String title;
    switch (type) {
      case FEEDING:
        title = context.getString(R.string.activity_feeding);
        break;
      case SLEEPING:
        title = context.getString(R.string.activity_sleep);
        break;
      case DIAPERING:
        title = context.getString(R.string.activity_diapering);
        break;
      case PUMP:
        title = context.getString(R.string.activity_pump);
        break;
      case GROWTH:
        title = context.getString(R.string.activity_growth);
        break;
      case HEALTH:
        title = context.getString(R.string.activity_health);
        break;
      case LEISURE:
        title = context.getString(R.string.activity_leisure);
        break;
      case GALLERY:
        title = context.getString(R.string.activity_gallery);
        break;
      default:
        throw new IllegalArgumentException();
    }
    // Ensures the caller never receives a null title.
    if (title == null) {
      throw new IllegalArgumentException("No title for " + type);
    }
    return title;
  }
}
