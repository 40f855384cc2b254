/*
 * Converts between metric stored values and the units chosen in AppSettings, and builds unit
 * labels and number strings for display. Each conversion reads the matching imperial flag on every
 * call and returns the value unchanged when that flag is off, so convertForStorage undoes
 * convertForDisplay for the same unit. unitFor maps a record subtype to its metric unit, which
 * then selects the label, conversion and number format.
 */
package com.tormero.babytracker.util;

import android.content.Context;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.MeasureUnit;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.services.AppSettings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;

/** Gives correct conversions and convert value to metric or imperial depend on user choice in settings */
public final class UnitConverter {

  public static final UnitConverter INSTANCE = new UnitConverter();
  /**
   * Settings are fetched on every call rather than cached, so a changed preference applies to the
   * next conversion.
   */
  private static AppSettings settings() {
    return AppSettings.factory.getInstance();
  }

  private UnitConverter() {
  }

  /** Unit for subtype */
  public static MeasureUnit unitFor(RecordSubtype subtype) {
    // Subtypes without a measured amount fall to NONE, which gets an empty label and passes values
    // through unconverted.
    switch (subtype) {
      case BOTTLE:
      case PUMP_LEFT:
      case PUMP_RIGHT:
      case PUMP_BOTH:
        return MeasureUnit.MILLILITRES;
      case GROWTH_WEIGHT:
        return MeasureUnit.KILOGRAMS;
      case GROWTH_HEAD:
      case GROWTH_HEIGHT:
        return MeasureUnit.CENTIMETERS;
      case HEALTH_TEMPERATURE:
        return MeasureUnit.CELSIUS;
      default:
        return MeasureUnit.NONE;
    }
  }

  /** Short unit label (kg, ml, etc.) */
  public static String unitLabel(Context context, MeasureUnit unit) {
    if (unit == MeasureUnit.KILOGRAMS) {
      return getWeightLabel(context);
    } else if (unit == MeasureUnit.MILLILITRES) {
      return getVolumeLabel(context);
    } else if (unit == MeasureUnit.CENTIMETERS) {
      return getLengthLabel(context);
    } else if (unit == MeasureUnit.CELSIUS) {
      return getTemperatureLabel(context);
    } else {
      // NONE or any other unit gets no label, so formatWithUnit appends nothing.
      return "";
    }
  }

  /** Short unit label (kg, ml, etc.) for the unit of the subtype */
  public static String subtypeLabel(Context context,
      RecordSubtype subtype) {
    return unitLabel(context, unitFor(subtype));
  }

  // region Volume

  /** Device volume label */
  public static String getVolumeLabel(Context context) {
    return settings().getVolumeImperial()
        ? context.getString(R.string.units_oz)
        : context.getString(R.string.units_ml);
  }

  /** Convert fl oz -> ml */
  public static double ozToMl(double value) {
    // Example: 4 oz entered with imperial volume is stored as 4 × 29.5735 = 118.294 ml; with
    // metric volume the input is already ml.
    return settings().getVolumeImperial()
        ? value * 29.5735
        : value;
  }

  /** Convert ml -> fl oz */
  public static double mlToOz(double value) {
    return settings().getVolumeImperial()
        ? value / 29.5735
        : value;
  }

  /**
   * Convert mL to the display volume unit.
   * @return string value in the selected volume unit.
   */
  public static String formatVolume(Context context, double volumeML, boolean addLabel) {
    double valueConverted = mlToOz(volumeML);
    // At most one decimal, trailing zero dropped, using the default locale's separator, unlike
    // formatAmount, which forces US symbols; e.g. 118.294 ml in imperial becomes 4.0000 oz and
    // prints "4".
    String volumeStr = new DecimalFormat("#.#").format(valueConverted);
    if (addLabel) {
      volumeStr = volumeStr + getVolumeLabel(context);
    }
    return volumeStr;
  }

  // endregion

  // region Weight

  /** Device weight label */
  public static String getWeightLabel(Context context) {
    return settings().getWeightImperial()
        ? context.getString(R.string.units_lb)
        : context.getString(R.string.units_kg);
  }

  /** Convert lb -> kg */
  public static double lbToKg(double value) {
    // Example: 10 lb / 2.20462262 ≈ 4.536 kg.
    return settings().getWeightImperial()
        ? value / 2.20462262
        : value;
  }

  /** Convert kg -> lb */
  public static double kgToLb(double value) {
    return settings().getWeightImperial()
        ? value * 2.20462262
        : value;
  }

  // endregion

  // region Length

  /** Device length label */
  public static String getLengthLabel(Context context) {
    return settings().getLengthImperial()
        ? context.getString(R.string.units_in)
        : context.getString(R.string.units_cm);
  }

  /** Convert in -> cm */
  public static double inToCm(double value) {
    // Example: 20 in × 2.54 = 50.8 cm.
    return settings().getLengthImperial()
        ? value * 2.54
        : value;
  }

  /** Convert cm -> in */
  public static double cmToIn(double value) {
    return settings().getLengthImperial()
        ? value / 2.54
        : value;
  }

  // endregion

  // region Temperature

  /** Device temperature label */
  public static String getTemperatureLabel(Context context) {
    return AppSettings.factory.getInstance().getDegreeImperial()
        ? context.getString(R.string.units_F)
        : context.getString(R.string.units_C);
  }

  /** Convert F -> C */
  public static double fahrenheitToCelsius(double value) {
    // Example: 98.6 °F gives (98.6 − 32) / 1.8 = 37 °C.
    return AppSettings.factory.getInstance().getDegreeImperial()
        ? (value - 32) / 1.8
        : value;
  }

  /** Convert C -> F */
  public static double celsiusToFahrenheit(double value) {
    return AppSettings.factory.getInstance().getDegreeImperial()
        ? value * 1.8 + 32
        : value;
  }

  // endregion

  /** Convert value to device unit */
  public static double convertForDisplay(double value, MeasureUnit unit) {
    double result;
    // Each helper checks its own setting, so in metric mode every branch returns the input
    // unchanged.
    if (unit == MeasureUnit.KILOGRAMS) {
      result = kgToLb(value);
    } else if (unit == MeasureUnit.MILLILITRES) {
      result = mlToOz(value);
    } else if (unit == MeasureUnit.CENTIMETERS) {
      result = cmToIn(value);
    } else if (unit == MeasureUnit.CELSIUS) {
      result = celsiusToFahrenheit(value);
    } else {
      result = value;
    }
    return result;
  }

  /** Convert value from device unit to metric storage unit */
  public static double convertForStorage(double value, MeasureUnit unit) {
    double result;
    // Mirrors convertForDisplay branch by branch so a displayed value entered back is stored as
    // the original metric value.
    if (unit == MeasureUnit.KILOGRAMS) {
      result = lbToKg(value);
    } else if (unit == MeasureUnit.MILLILITRES) {
      result = ozToMl(value);
    } else if (unit == MeasureUnit.CENTIMETERS) {
      result = inToCm(value);
    } else if (unit == MeasureUnit.CELSIUS) {
      result = fahrenheitToCelsius(value);
    } else {
      result = value;
    }
    return result;
  }

  /** Convert value to device unit */
  public static double convertForDisplay(double value, RecordSubtype subtype) {
    return convertForDisplay(value, unitFor(subtype));
  }

  /** Convert amount to device unit and format it without label */
  public static String formatAmount(double amount, MeasureUnit unit) {
    double amountConverted;
    if (unit == MeasureUnit.KILOGRAMS) {
      amountConverted = kgToLb(amount);
    } else if(unit == MeasureUnit.CENTIMETERS) {
      amountConverted = cmToIn(amount);
    } else if(unit == MeasureUnit.MILLILITRES) {
      amountConverted = mlToOz(amount);
    } else if(unit == MeasureUnit.CELSIUS) {
      amountConverted = celsiusToFahrenheit(amount);
    } else if(unit == MeasureUnit.NONE) {
      amountConverted = amount;
    } else {
      // Any unit other than the five listed, including null, throws here, whereas
      // convertForDisplay passes such values through.
      throw new NoWhenBranchMatchedException();
    }
    String pattern;
    // Metric kilograms keep three decimals, pounds and imperial length two, everything else one;
    // e.g. 3.4567 kg prints "3.457" in metric and 7.6207 lb prints "7.62" in imperial.
    if (unit == MeasureUnit.KILOGRAMS && !settings().getWeightImperial()) {
      pattern = "#.###";
    } else if (unit == MeasureUnit.KILOGRAMS) {
      pattern = "#.##";
    } else if (unit == MeasureUnit.CENTIMETERS && settings().getLengthImperial()) {
      pattern = "##.##";
    } else {
      pattern = "#.#";
    }
    // US symbols force a dot as decimal separator on every device, matching what parseAmount
    // reads.
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
    return new DecimalFormat(pattern, symbols).format(amountConverted);
  }

  /** Parse the string representation to double. */
  public static double parseAmount(String valueString) {
    // Empty input yields 0.0 instead of a parse failure; a null string throws at length().
    if(valueString.length() == 0) return 0.0;
    try {
      // Commas become dots so "3,5" parses as 3.5; a grouped "1,234" therefore reads as 1.234.
      String stringPreProcessed = valueString.replace(",", ".");
      DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
      // DecimalFormat.parse stops at the first character it cannot use, so "12abc" gives 12.
      return new DecimalFormat("#.##", symbols).parse(stringPreProcessed).doubleValue();
    } catch (ParseException e) {
      // ignore exception
    }

    // Reached only when parsing fails, e.g. text that does not begin with a number.
    return 0.0;
  }

  /**
   * Converts and formats the amount, then appends the unit label with no space between them.
   */
  public static String formatWithUnit(Context context, double amount, MeasureUnit unit) {
    return formatAmount(amount, unit) + unitLabel(context, unit);
  }
}
