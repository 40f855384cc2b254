package com.tormero.babytracker.ui.statistics.growth

import com.tormero.babytracker.db.model.RecordSubtype

/**
 * WHO Child Growth Standards: 3rd and 97th percentiles by month of age, from birth to 24 months
 * (weight in kg, length and head circumference in cm).
 */
object GrowthStandards {

    // Per subtype: boys 3rd, boys 97th, girls 3rd, girls 97th
    private val percentiles = mapOf(
        RecordSubtype.GROWTH_WEIGHT to listOf(
            doubleArrayOf(2.5, 3.4, 4.4, 5.1, 5.6, 6.1, 6.4, 6.7, 7.0, 7.2, 7.5, 7.7, 7.8, 8.0, 8.2, 8.4, 8.5, 8.7, 8.9, 9.0, 9.2, 9.3, 9.5, 9.7, 9.8),
            doubleArrayOf(4.3, 5.7, 7.0, 7.9, 8.6, 9.2, 9.7, 10.2, 10.5, 10.9, 11.2, 11.5, 11.8, 12.1, 12.4, 12.7, 12.9, 13.2, 13.5, 13.7, 14.0, 14.3, 14.5, 14.8, 15.1),
            doubleArrayOf(2.4, 3.2, 4.0, 4.6, 5.1, 5.5, 5.8, 6.1, 6.3, 6.6, 6.8, 7.0, 7.1, 7.3, 7.5, 7.7, 7.8, 8.0, 8.2, 8.3, 8.5, 8.7, 8.8, 9.0, 9.2),
            doubleArrayOf(4.2, 5.4, 6.5, 7.4, 8.1, 8.7, 9.2, 9.6, 10.0, 10.4, 10.7, 11.0, 11.3, 11.6, 11.9, 12.2, 12.5, 12.7, 13.0, 13.3, 13.5, 13.8, 14.1, 14.3, 14.6)),
        RecordSubtype.GROWTH_HEIGHT to listOf(
            doubleArrayOf(46.3, 51.1, 54.7, 57.6, 60.0, 61.9, 63.6, 65.1, 66.5, 67.7, 69.0, 70.2, 71.3, 72.4, 73.4, 74.4, 75.4, 76.3, 77.2, 78.1, 78.9, 79.7, 80.5, 81.3, 82.1),
            doubleArrayOf(53.4, 58.4, 62.2, 65.3, 67.8, 69.9, 71.6, 73.2, 74.7, 76.2, 77.6, 78.9, 80.2, 81.5, 82.7, 83.9, 85.1, 86.2, 87.3, 88.4, 89.5, 90.5, 91.6, 92.6, 93.6),
            doubleArrayOf(45.6, 50.0, 53.2, 55.8, 58.0, 59.9, 61.5, 62.9, 64.3, 65.6, 66.8, 68.0, 69.2, 70.3, 71.3, 72.4, 73.3, 74.3, 75.2, 76.2, 77.0, 77.9, 78.7, 79.6, 80.3),
            doubleArrayOf(52.7, 57.4, 60.9, 63.8, 66.2, 68.2, 70.0, 71.6, 73.2, 74.7, 76.1, 77.5, 78.9, 80.2, 81.4, 82.7, 83.9, 85.0, 86.2, 87.3, 88.4, 89.4, 90.5, 91.5, 92.5)),
        RecordSubtype.GROWTH_HEAD to listOf(
            doubleArrayOf(32.1, 35.1, 36.9, 38.3, 39.4, 40.3, 41.0, 41.7, 42.2, 42.6, 43.0, 43.4, 43.6, 43.9, 44.2, 44.4, 44.6, 44.8, 45.0, 45.2, 45.3, 45.5, 45.6, 45.8, 45.9),
            doubleArrayOf(36.9, 39.5, 41.3, 42.7, 43.9, 44.8, 45.6, 46.3, 46.9, 47.4, 47.8, 48.2, 48.5, 48.8, 49.1, 49.3, 49.6, 49.8, 50.0, 50.2, 50.4, 50.5, 50.7, 50.8, 51.0),
            doubleArrayOf(31.7, 34.3, 36.0, 37.2, 38.2, 39.0, 39.7, 40.4, 40.9, 41.3, 41.7, 42.0, 42.3, 42.6, 42.9, 43.1, 43.3, 43.5, 43.7, 43.9, 44.1, 44.3, 44.4, 44.6, 44.7),
            doubleArrayOf(36.1, 38.5, 40.2, 41.5, 42.6, 43.5, 44.2, 44.9, 45.5, 46.0, 46.4, 46.8, 47.1, 47.4, 47.7, 48.0, 48.2, 48.4, 48.7, 48.9, 49.1, 49.2, 49.4, 49.6, 49.7)))

    /** Monthly values from birth: the 97th percentile, or with [surface] the 3rd (the lower edge of the band). */
    fun getValues(subtype: RecordSubtype, isBoy: Boolean, surface: Boolean): DoubleArray =
        percentiles.getValue(subtype)[(if (isBoy) 0 else 2) + (if (surface) 0 else 1)]
}
