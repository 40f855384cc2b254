/*
 * Time picker for the start of the running session of one record type. show looks up that session
 * and opens the picker at its start time. onTimeSet writes the new start back through the session
 * DAO and then runs the optional callback.
 */
package com.tormero.babytracker.ui.tools.common;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.tormero.babytracker.db.AppDatabase;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.records.SessionRepository;

import org.joda.time.LocalDateTime;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Lets the user move the start time of the running session of a type. */
public final class StartTimeDialog implements Showable, TimePickerDialog.OnTimeSetListener {
    private final Activity activity;
    private final RecordType type;
    private final SessionRepository sessions = SessionRepository.Companion.getInstance();
    private Function0<Unit> onStartTimeUpdated;
    private BabyRecord session;

    public StartTimeDialog(Activity activity, RecordType type) {
        this.activity = activity;
        this.type = type;
    }

    public void setOnStartTimeUpdated(Function0<Unit> callback) {
        this.onStartTimeUpdated = callback;
    }

    @Override
    public void show() {
        // Looked up on every show, and no picker opens when no session is running.
        session = sessions.findActiveRecord(type);
        if (session == null) return;
        LocalDateTime from = session.getFromDate();
        new TimePickerDialog(activity, this, from.getHourOfDay(), from.getMinuteOfHour(),
                DateFormat.is24HourFormat(activity)).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        LocalDateTime now = new LocalDateTime();
        // Example: at 08:10, a pick of 23:30 is later than now and becomes 23:30 yesterday, while
        // a pick of 07:50 stays today. Seconds and milliseconds become zero.
        LocalDateTime start = now.withTime(hourOfDay, minute, 0, 0);
        // a time later than now was meant for yesterday
        if (start.isAfter(now)) start = start.minusDays(1);
        // session is the one found by the show call that opened this picker.
        session.setFromDate(start);
        AppDatabase.Companion.getInstance().getSessionDao().save(session);
        if (onStartTimeUpdated != null) onStartTimeUpdated.invoke();
    }
}
