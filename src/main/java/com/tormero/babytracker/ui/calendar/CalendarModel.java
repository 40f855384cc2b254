/*
 * Builds per-day calendar markers for a window of dates: which days have a note, which day is the
 * baby's birthday, and an age label for each day on or after the birthday. The window starts on
 * the first day of the month before a reference date and ends, exclusive, on the first day of the
 * month two months after it; the constructor uses today and setDateRange moves it. Callers set the
 * range, then call reloadDays, which rebuilds the live TreeMap that getDayStates returns in date
 * order.
 */
package com.tormero.babytracker.ui.calendar;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.Note;
import com.tormero.babytracker.services.baby.BabyRepository;
import com.tormero.babytracker.services.repository.NoteRepository;
import com.tormero.babytracker.util.TimeUtils;

import java.util.TreeMap;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatterBuilder;

public final class CalendarModel {
    private final Context context;
    private final NoteRepository noteStore;
    private final BabyRepository profileService;
    /**
     * Sorted by date; after a reload it holds only days that received at least one marker.
     */
    private TreeMap<LocalDate, DayState> dayStates;
    private LocalDate minDate;
    private LocalDate maxDate;

    public CalendarModel(Context context) {
        this.context = context;
        this.noteStore = NoteRepository.Companion.getInstance();
        this.profileService = BabyRepository.Companion.getInstance();
        this.dayStates = new TreeMap<>();
        // A reference day in month M gives minDate as day 1 of M-1 and maxDate as day 1 of M+2, a
        // three-month window.
        this.minDate = new LocalDate().minusMonths(1).dayOfMonth().withMinimumValue();
        this.maxDate = new LocalDate().plusMonths(2).dayOfMonth().withMinimumValue();
    }

    public final TreeMap<LocalDate, DayState> getDayStates() {
        return this.dayStates;
    }

    /**
     * Only moves the bounds; dayStates still reflects the old window until reloadDays runs.
     */
    public final void setDateRange(LocalDate date) {
        this.minDate = date.minusMonths(1).dayOfMonth().withMinimumValue();
        this.maxDate = date.plusMonths(2).dayOfMonth().withMinimumValue();
    }

    public final void reloadDays() {
        // Clearing first drops markers from the previous range, so notes or ages from an old
        // window do not survive a reload.
        this.dayStates.clear();

        // Each note in the window marks its day; several notes on one day just set the same flag
        // again.
        for (Note note : this.noteStore.getNotes(this.minDate, this.maxDate)) {
            DayState dayState = this.getDayState(note.getDate());
            if (dayState != null) {
                dayState.setMarked(true);
            }
        }

        // With no birthday set, no birthday or age entries are added.
        LocalDate startDate = this.profileService.getCurrentBaby().getBirthday();

        if (startDate != null) {
            // The birthday entry is added even when the birthday lies outside the current window.
            DayState dayState = this.getDayState(startDate);
            if (dayState != null) {
                dayState.setBirthday(true);
            }

            LocalDate date = new LocalDate(this.minDate);

            // Walks one day at a time from minDate up to the day before maxDate.
            while (date.isBefore(this.maxDate)) {
                Days days = Days.daysBetween(startDate, date);

                // A negative count means this day precedes the birthday, so it gets no age text;
                // with a birthday on the 10th of the window's first month, days 1 to 9 are
                // skipped.
                if (days.getDays() < 0) {
                    date = date.plusDays(1);
                } else {
                    Period age = TimeUtils.INSTANCE.periodSince(date, startDate);

                    // When periodSince gives null, the day keeps whatever entry it already had and
                    // no age is set.
                    if (age != null) {
                        dayState = this.getOrCreateDayState(date);
                        dayState.setAgeText(this.formatAge(age));
                    }

                    date = date.plusDays(1);
                }
            }
        }
    }

    /**
     * Inserts an empty DayState when the date has none, so the result is never null.
     */
    private final DayState getDayState(LocalDate date) {
        if (this.dayStates.get(date) == null) {
            this.dayStates.put(date, DayState.factory.create());
        }

        return this.dayStates.get(date);
    }

    /**
     * Prints only non-zero years, months and weeks, each with its localized suffix and spaced
     * apart; other fields of the period, such as days, are left out. For 2 years, 5 months and 1
     * week it prints 2 with the year suffix, 5 with the month suffix, then 1 with the week suffix.
     */
    private final String formatAge(Period age) {
        String formatted = (new PeriodFormatterBuilder()).
                printZeroNever().
                appendYears().
                appendSuffix(this.context.getString(R.string.app_time_y)).
                appendSeparatorIfFieldsBefore(" ").
                appendMonths().
                appendSuffix(this.context.getString(R.string.app_time_m)).
                appendSeparatorIfFieldsBefore(" ").
                appendWeeks().
                appendSuffix(this.context.getString(R.string.app_time_w)).
                toFormatter().
                print(age);

        return formatted;
    }

    /**
     * Same lookup-or-insert as getDayState, but reads the map once when the entry already exists.
     */
    private final DayState getOrCreateDayState(LocalDate date) {
        DayState dayState = this.dayStates.get(date);
        if (dayState == null) {
            dayState = DayState.factory.create();
            this.dayStates.put(date, dayState);
        }

        return dayState;
    }

    /**
     * Per-day markers read by the calendar: a note exists, the day is the birthday, and the age
     * label, which stays null until set.
     */
    public final static class DayState {
        private boolean marked;
        private boolean birthday;
        /**
         * Shared creator for entries; its public constructor ignores the marker argument.
         */
        public static final DayState.DayStateFactory factory = new DayState.DayStateFactory(null);
        private String ageText;

        public final void setMarked(boolean marked) {
            this.marked = marked;
        }

        public final boolean isMarked() {
            return this.marked;
        }

        public final void setBirthday(boolean birthday) {
            this.birthday = birthday;
        }

        public final boolean isBirthday() {
            return this.birthday;
        }

        public final void setAgeText(String ageText) {
            this.ageText = ageText;
        }

        public final String getAgeText() {
            return this.ageText;
        }

        public final static class DayStateFactory {
            private DayStateFactory() {
            }

            public DayStateFactory(DefaultConstructorMarker marker) {
                this();
            }

            public final CalendarModel.DayState create() {
                return new CalendarModel.DayState();
            }
        }
    }
}
