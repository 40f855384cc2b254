package com.tormero.babytracker.util;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/** Utils for entity of date and time */
public final class DateUtils {

  public static final DateUtils INSTANCE = new DateUtils();
  private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");

  private DateUtils() {
  }

  /** Convert map with string key to map with LocalDate key */
  public final SortedMap<LocalDate, String> toLocalDateMap(SortedMap<String, String> stringKeyMap) {
    // Keys are re-sorted by date rather than by string; one unparseable key throws and no map is
    // returned.
    TreeMap<LocalDate, String> treeMap = new TreeMap<>();
    for (Map.Entry<String, String> entry : stringKeyMap.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      // If two keys parse to the same date, the later one in string order overwrites the earlier.
      treeMap.put(parseDate(key), value);
    }
    return treeMap;
  }

  /** Parse date with pattern yyyy-MM-dd */
  public final LocalDate parseDate(String stringDate) {
    // Joda formatters are immutable and thread-safe, so one shared instance serves every call;
    // malformed input throws IllegalArgumentException.
    return formatter.parseLocalDate(stringDate);
  }

  /** Format LocalDate to string on pattern yyyy-MM-dd */
  public final String formatDate(LocalDate localDate) {
    return formatter.print(localDate);
  }

}
