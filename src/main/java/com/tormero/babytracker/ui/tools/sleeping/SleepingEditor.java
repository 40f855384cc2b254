/*
 * Shows a dialog for editing a sleeping record's start and wake-up date and time and its notes,
 * and for saving or deleting the record. The constructor fills four picker-driven fields and a
 * notes field from the given record. Each picker callback writes into the working copy `model` and
 * then refreshes the matching field's text. On save, validate rejects a span of a day or more, a
 * wake-up before the start, and an overlap with another stored sleeping record; only input that
 * passes is saved, announced with recordChanged, and the dialog closed. Cancel, close, save,
 * failure and removal are reported to the analytics tracker.
 */
package com.tormero.babytracker.ui.tools.sleeping;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.records.RecordRepository;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.ui.tools.common.EditorActionListener;
import com.tormero.babytracker.ui.tools.common.Showable;
import com.tormero.babytracker.util.TimeUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Arrays;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public final class SleepingEditor implements Showable {
    /**
     * Working copy that every picker and the save and delete paths read and write; it comes from
     * deepCopy of the record passed in, so edits land here rather than on that argument.
     */
    private final BabyRecord model;
    private final Activity activity;
    private RecordRepository recordStore;
    private final Context context;
    private final EventBus eventBus;
    private final AnalyticsTracker eventLogger;
    /**
     * Shows the current validation message; it is set to an empty string once the input passes or
     * any date/time field changes.
     */
    private final TextView errorView;
    private final AppCompatEditText dateField;
    private final AppCompatEditText timeField;
    private final AppCompatEditText dateWokeUpField;
    private final AppCompatEditText timeWokeUpField;
    private final EditText detailsField;
    /**
     * Built once in the constructor and reused by show, the save button binding and deleteRecord's
     * dismiss.
     */
    private final AlertDialog dialog;

    /**
     * The initial text of every field is read from the passed record, while later picks change
     * only `model`; the activity must also be a FragmentActivity, because showDatePicker casts it
     * to one.
     */
    public SleepingEditor(Activity activity, BabyRecord sleeping) {
        this.activity = activity;
        this.model = TimeUtils.INSTANCE.deepCopy(sleeping);
        this.context = activity.getApplicationContext();
        this.eventLogger = AnalyticsTracker.Companion.getInstance();
        this.recordStore = RecordRepository.Companion.getInstance();
        this.eventBus = EventBus.Companion.getInstance();

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.sleeping_editor, null, false);
        this.errorView = (TextView) view.findViewById(R.id.error);
        this.detailsField = (EditText) view.findViewById(R.id.details);
        this.detailsField.setText(sleeping.getDetails());
        this.detailsField.setOnEditorActionListener(new EditorActionListener());
        dateField = (AppCompatEditText) view.findViewById(R.id.date);
        timeField = (AppCompatEditText) view.findViewById(R.id.time);
        dateField.setText(TimeUtils.INSTANCE.formatShortDate(sleeping.getFromDate().toLocalDate()));
        timeField.setText(TimeUtils.INSTANCE.formatDateTime(activity, sleeping.getFromDate()));

        dateWokeUpField = (AppCompatEditText) view.findViewById(R.id.dateWokeUp);
        timeWokeUpField = (AppCompatEditText) view.findViewById(R.id.timeWokeUp);
        dateWokeUpField.setText(TimeUtils.INSTANCE.formatShortDate(
                sleeping.getToDate().toLocalDate()));
        timeWokeUpField.setText(TimeUtils.INSTANCE.formatDateTime(activity,
                sleeping.getToDate()));
        // The negative button logs CANCEL, and the cancel listener logs CLOSE when the dialog is
        // cancelled rather than dismissed by a button. The positive button gets a null listener
        // here and its real handler in onShow.
        this.dialog = new AlertDialog.Builder(activity)
                .setNegativeButton(activity.getString(R.string.app_cancel),
                        (new DialogInterface
                                .OnClickListener() {
                            public final void onClick(DialogInterface di, int
                            which) {
                                SleepingEditor.this.logAction(AnalyticsAction.CANCEL);
                            }
                        }))
                .setPositiveButton(activity.getString(R.string.app_save), null)
                .setOnCancelListener((new DialogInterface
                        .OnCancelListener() {
                    public final void onCancel(DialogInterface di) {
                        SleepingEditor.this.logAction(AnalyticsAction.CLOSE);
                    }
                })).setView(view).create();
        // getButton only returns the positive button once the dialog exists on screen, so the save
        // handler is attached here instead of at build time.
        this.dialog.setOnShowListener((new
                DialogInterface.OnShowListener() {
            public final void onShow(DialogInterface di) {
                SleepingEditor.this.bindSaveButton();
            }
        }));
        this.dateField.setOnClickListener((new View
                .OnClickListener() {
            public final void onClick(View it) {
                SleepingEditor.this.pickFromDate();
            }
        }));
        // The same StartTimeListener object opens the time picker on click and receives its
        // result.
        this.timeField.setOnClickListener((new
                StartTimeListener()));
        this.dateWokeUpField.setOnClickListener((new View
                .OnClickListener() {
            public final void onClick(View it) {
                SleepingEditor.this.pickToDate();
            }
        }));
        this.timeWokeUpField.setOnClickListener((new
                EndTimeListener()));
        // A separate watcher per field; each one only clears the error state, so stale
        // highlighting disappears as soon as any date or time is changed.
        this.dateField.addTextChangedListener(new FieldWatcher());
        this.timeField.addTextChangedListener(new FieldWatcher());
        this.dateWokeUpField.addTextChangedListener(new FieldWatcher());
        this.timeWokeUpField.addTextChangedListener((new
                FieldWatcher()));
        ImageView removeButton = (ImageView) view.findViewById(R.id.removeButton);
        // Records without an id have not been stored yet, so they get no remove button.
        removeButton.setVisibility(sleeping.getId() == null?View.GONE:View.VISIBLE);
        ((ImageView)view.findViewById(R.id.removeButton)).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                SleepingEditor.this.deleteRecord();
            }
        }));
    }

    @Override
    public void show() {
        this.dialog.show();
    }

    /**
     * Opens the date picker on the current start date and replaces only the date part, so the time
     * of day already chosen is kept.
     */
    private final void pickFromDate() {
        LocalDate date = this.model.getFromDate().toLocalDate();
        DatePickerDialog.OnDateSetListener listener = (new DatePickerDialog.OnDateSetListener() {

            @Override
            public final void onDateSet(DatePickerDialog datePicker, int year, int month, int day) {
                // The picker's month is zero-based, so choosing 5 March arrives as month 2 and is
                // stored as month 3.
                SleepingEditor.this.model.setFromDate(SleepingEditor.this.model.getFromDate().withDate(year, month + 1, day));
                SleepingEditor.this.dateField.setText(TimeUtils.INSTANCE.formatShortDate(SleepingEditor.this.model.getFromDate().toLocalDate()));
            }
        });
        this.showDatePicker(date, listener);
    }

    /**
     * Same flow as pickFromDate, but it reads and updates the wake-up date and its field.
     */
    private final void pickToDate() {
        LocalDate date = this.model.getToDate().toLocalDate();
        DatePickerDialog.OnDateSetListener listener = (new DatePickerDialog.OnDateSetListener() {

            @Override
            public final void onDateSet(DatePickerDialog view, int year, int month, int day) {
                BabyRecord record = SleepingEditor.this.model;
                LocalDateTime toDate = record.getToDate();
                // withDate keeps the hour and minute, so moving the wake-up to the next day at
                // 07:30 yields 07:30 on that day.
                record.setToDate(toDate.withDate(year, month + 1, day));
                SleepingEditor.this.dateWokeUpField.setText(TimeUtils.INSTANCE.formatShortDate(SleepingEditor.this.model.getToDate().toLocalDate()));
            }
        });
        this.showDatePicker(date, listener);
    }

    private final void showDatePicker(LocalDate date, DatePickerDialog.OnDateSetListener listener) {
        // the picker counts months from 0, joda from 1
        DatePickerDialog dialog = DatePickerDialog.newInstance(listener, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        // Today is the latest selectable date, so neither the start nor the wake-up date can be
        // picked in the future.
        dialog.setMaxDate(TimeUtils.INSTANCE.toCalendar(new LocalDate()));
        dialog.setThemeDark(TimeUtils.INSTANCE.isDarkMode(this.context));
        dialog.setAccentColor(ContextCompat.getColor(this.activity, R.color.sleeping_primary));
        // The cast throws ClassCastException if the editor was built with an Activity that is not
        // a FragmentActivity.
        dialog.show(((FragmentActivity) this.activity).getSupportFragmentManager(), "datePicker");
    }

    /**
     * Notes are copied from the text field into the model only here. The record is saved before
     * the analytics event and the recordChanged broadcast, so listeners that reload see the stored
     * change.
     */
    private final void bindSaveButton() {
        // -1 is the positive (save) button; it only closes the dialog when the input is valid
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                if(SleepingEditor.this.validate()) {
                    SleepingEditor.this.model.setDetails(SleepingEditor.this.detailsField.getText().toString());
                    TimeUtils.INSTANCE.hideKeyboard(it, SleepingEditor.this.context);
                    SleepingEditor.this.recordStore.save(SleepingEditor.this.model);
                    SleepingEditor.this.eventLogger.trackEvent("record_editor", AnalyticsAction.SAVE, SleepingEditor.this.model.toString());
                    SleepingEditor.this.eventBus.publish(AppEvent.EventNames.recordChanged());
                    SleepingEditor.this.dialog.dismiss();
                }
            }
        }));
    }

    /**
     * The checks run in a fixed order and the first failure wins. Each failure colours the suspect
     * fields, shows its message and logs a FAILURE event, and only full success clears the errors.
     */
    private final boolean validate() {
        // daysBetween counts whole days and is negative when the wake-up comes first. So 22:00 to
        // 22:00 the next day gives 1 and is rejected, while 22:00 to 21:59 the next day gives 0
        // and passes this step.
        Days days = Days.daysBetween(this.model.getFromDate(), this.model.getToDate());
        String message;
        if (days.getDays() >= 1) {
            this.dateWokeUpField.setTextColor(ContextCompat.getColor(this.activity, R.color.error));
            this.timeWokeUpField.setTextColor(ContextCompat.getColor(this.activity, R.color.error));
            this.timeField.setTextColor(ContextCompat.getColor(this.activity, R.color.primary_text));
            this.errorView.setText(R.string.record_error_longer_than_1_day);
            message = this.activity.getString(R.string.record_error_longer_than_1_day);
            this.eventLogger.trackEvent("record_editor", AnalyticsAction.FAILURE, message);
            return false;
        } else if (this.model.getToDate().isBefore(this.model.getFromDate())) {
            this.dateWokeUpField.setTextColor(ContextCompat.getColor(this.activity, R.color.error));
            this.timeWokeUpField.setTextColor(ContextCompat.getColor(this.activity, R.color.error));
            this.timeField.setTextColor(ContextCompat.getColor(this.activity, R.color.primary_text));
            this.errorView.setText(R.string.record_error_finish_before_start);
            message = this.activity.getString(R.string.record_error_finish_before_start);
            this.eventLogger.trackEvent("record_editor", AnalyticsAction.FAILURE, message);
            return false;
        } else {
            // An empty string means no other sleeping record overlaps. Otherwise the query runs
            // again to fill the message.
            if(this.findOverlap().length() != 0) {
                this.timeWokeUpField.setTextColor(ContextCompat.getColor(this.activity, R.color.error));
                this.timeField.setTextColor(ContextCompat.getColor(this.activity, R.color.error));
                this.dateWokeUpField.setTextColor(ContextCompat.getColor(this.activity, R.color.primary_text));
                String format = this.activity.getString(R.string.record_error_intersects);
                Object[] args = new Object[]{this.findOverlap()};
                // The overlapping record's formatted text fills the single placeholder of the
                // intersects message.
                message = String.format(format, Arrays.copyOf(args, args.length));
                this.errorView.setText(message);
                this.eventLogger.trackEvent("record_editor", AnalyticsAction.FAILURE, message);
                return false;
            } else {
                clearErrors();
                return true;
            }
        }
    }

    /**
     * Resets the message and the three fields that validate can colour; the start date field is
     * never coloured, so it is not reset.
     */
    private final void clearErrors() {
        this.errorView.setText("");
        this.timeWokeUpField.setTextColor(ContextCompat.getColor(this.activity, R.color.primary_text));
        this.timeField.setTextColor(ContextCompat.getColor(( Context ) this.activity, R.color.primary_text));
        this.dateWokeUpField.setTextColor(ContextCompat.getColor(this.activity, R.color.primary_text));
    }

    /** Returns the formatted sleeping record that overlaps this one, or "" if there is none besides itself. */
    private final String findOverlap() {
        // Asks the store for sleeping records in the edited span, which may include the record
        // being edited itself.
        List<BabyRecord> list = this.recordStore.findRecords(RecordType.SLEEPING, this.model.getFromDate(),
                this.model.getToDate());
        // Zero results give an empty string. One result is reported only if its id differs from
        // the model's. With two or more, the first entry is skipped if it is the edited record, so
        // results [self, A, …] report A and [B, self] report B. A model without an id matches no
        // stored id, so any hit counts as an overlap.
        return list.size() <= 1 ? (list.size() == 1 && !list.get(0).getId().equalsIgnoreCase(this.model.getId())?list.get(0).format(DateFormat.is24HourFormat(this.activity)):"") : list.get(list.get(0).getId().equalsIgnoreCase(this.model.getId()) ? 1 : 0).format(DateFormat.is24HourFormat(this.activity));
    }

    private final void deleteRecord() {
        // Deletes using the working copy, whose id comes from the passed record, then broadcasts
        // recordChanged so views reload.
        this.recordStore.delete(this.model);
        this.eventBus.publish(AppEvent.EventNames.recordChanged());
        this.eventLogger.trackEvent("record_editor", AnalyticsAction.REMOVE);
        this.dialog.dismiss();
    }

    private final void logAction(AnalyticsAction action) {
        this.eventLogger.trackEvent("record_editor", action);
    }

    /**
     * Serves as both the click handler that opens a time picker on the current start time and the
     * callback that stores the chosen time.
     */
    private final class StartTimeListener implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {

        @Override
        public void onClick(View v) {
            LocalDateTime date = model.getFromDate();
            new TimePickerDialog(activity, R.style.SleepingTimePicker, this, date.getHourOfDay(), date.getMinuteOfHour(), DateFormat.is24HourFormat(activity)).show();
        }

        public  void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Seconds and milliseconds are zeroed and the date is kept, so picking 21:15 on a
            // start of 20:47:33 yields 21:15:00.000 on the same day.
            model.setFromDate(model.getFromDate().withTime(hourOfDay, minute, 0, 0));
            timeField.setText(TimeUtils.INSTANCE.formatDateTime(activity, model.getFromDate()));
        }
    }

    /**
     * Mirrors StartTimeListener for the wake-up time, writing to the model's end time and the
     * wake-up time field.
     */
    private final class EndTimeListener implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {

        @Override
        public void onClick(View v) {
            LocalDateTime date = model.getToDate();
            new TimePickerDialog(activity, R.style.SleepingTimePicker, this, date.getHourOfDay(), date.getMinuteOfHour(), DateFormat.is24HourFormat(activity)).show();
        }

        public  void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            model.setToDate(model.getToDate().withTime(hourOfDay, minute, 0, 0));
            timeWokeUpField.setText(TimeUtils.INSTANCE.formatDateTime(activity, model.getToDate()));
        }
    }

    /**
     * Only afterTextChanged does anything; the other two callbacks are required by TextWatcher and
     * left empty.
     */
    private final class FieldWatcher implements TextWatcher {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Picker callbacks also fire this through setText, so every pick clears errors, and the
         * input is only checked again on the next save.
         */
        public void afterTextChanged(Editable s) {
            clearErrors();
        }
    }

}
