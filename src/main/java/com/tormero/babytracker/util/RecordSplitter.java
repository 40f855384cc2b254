/*
 * Selects and reshapes lists of BabyRecord by calendar day through one shared instance.
 * filterByDateRange keeps the records that lie within a span of whole days. splitAtMidnight breaks
 * records that cross a day boundary into two deep copies, and splitAmount divides a positive
 * amount between the copies by their durations. Both public methods return new lists.
 */
package com.tormero.babytracker.util;

import com.tormero.babytracker.db.model.BabyRecord;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Seconds;

public final class RecordSplitter {

    public static final RecordSplitter instance;

    private RecordSplitter() {
    }

    /**
     * The range runs from midnight at the start of fromDate to midnight after toDate, with both
     * ends inclusive, so a record ending exactly at that later midnight is kept. A record with no
     * end date is judged by its start time alone.
     */
    public final List<BabyRecord> filterByDateRange(List<BabyRecord> records, LocalDate fromDate, LocalDate toDate) {
        ArrayList<BabyRecord> list = new ArrayList<>();
        LocalDateTime rangeStart = fromDate.toLocalDateTime(LocalTime.MIDNIGHT);
        LocalDateTime rangeEnd = toDate.toLocalDateTime(LocalTime.MIDNIGHT).plusDays(1);
        for (BabyRecord record : records) {
            LocalDateTime recordFrom = record.getFromDate();
            LocalDateTime recordTo = record.getToDate();
            if (recordTo == null) {
                recordTo = recordFrom;
            }
            if (!recordFrom.isBefore(rangeStart) && !recordTo.isAfter(rangeEnd)) {
                list.add(record);
            }
        }
        return list;
    }

    // Records ending on a later day than they start are cut at the midnight that begins their end day.
    public final List<BabyRecord> splitAtMidnight(List<BabyRecord> records) {
        ArrayList<BabyRecord> list = new ArrayList<>();
        for (BabyRecord record : records) {
            LocalDateTime fromDate = record.getFromDate();
            LocalDateTime toDate = record.getToDate();
            // Records with no end, records that stay within one day, and records ending exactly at
            // midnight all pass through whole. A record spanning several days is cut only once, so
            // its first part may still cover more than one day.
            if (toDate != null && !fromDate.toLocalDate().equals(toDate.toLocalDate())
                    && !toDate.equals(toDate.withFields(LocalTime.MIDNIGHT))) {
                BabyRecord firstPart = TimeUtils.INSTANCE.deepCopy(record);
                firstPart.setToDate(toDate.withMillisOfDay(0));
                BabyRecord secondPart = TimeUtils.INSTANCE.deepCopy(record);
                LocalDateTime recordTo = record.getToDate();
                LocalDateTime midnight = recordTo.withMillisOfDay(0);
                secondPart.setFromDate(midnight);
                // A zero or negative amount is left unchanged on both copies.
                if (firstPart.getAmount() > 0) {
                    splitAmount(firstPart, secondPart);
                }
                list.add(firstPart);
                list.add(secondPart);
                continue;
            }
            list.add(record);
        }
        return list;
    }

    // Shares the first record's amount between both parts in proportion to their durations.
    private void splitAmount(BabyRecord firstPart, BabyRecord secondPart) {
        // For example, a first part of 7200 seconds and a second part of 3600 seconds, with an
        // amount of 90, end up with 60 and 30.
        int firstSeconds = Seconds.secondsBetween(firstPart.getFromDate(), firstPart.getToDate()).getSeconds();
        int secondSeconds = Seconds.secondsBetween(secondPart.getFromDate(), secondPart.getToDate()).getSeconds();
        double amount = firstPart.getAmount();
        double firstDuration = (double)firstSeconds;
        double totalDuration = (double)(firstSeconds + secondSeconds);
        firstPart.setAmount(firstDuration * amount / totalDuration);
        secondPart.setAmount(amount * (double)secondSeconds / totalDuration);
    }

    static {
        instance = new RecordSplitter();
    }
}
