/*
 * Card for editing the current baby's birthday and gender on the growth screen. Both values are
 * read from the repository when the card is built and shown in a date field and a spinner. Picking
 * a date in the dialog or an item in the spinner only changes local fields. Nothing reaches the
 * repository until the done button runs saveChanges, which writes each non-null value and logs an
 * analytics event for it.
 */
package com.tormero.babytracker.ui.statistics.growth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.Baby;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.baby.BabyRepository;
import com.tormero.babytracker.ui.settings.baby.Gender;
import com.tormero.babytracker.util.TimeUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class EditChildDataCard extends FrameLayout {

  private final BabyRepository profileService = BabyRepository.Companion.getInstance();
  /**
   * Used only for the analytics label (day, short month name, year); the field itself is formatted
   * through TimeUtils.
   */
  private final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd MMM yyyy");
  private final EditText dateField;
  private final Spinner genderSpinner;
  private final AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();

  /**
   * Field initializers run before the constructor body, so these copies reflect the baby as it was
   * when the card was built and are not refreshed afterwards.
   */
  private LocalDate birthday = profileService.getCurrentBaby().getBirthday();
  private Gender gender = profileService.getCurrentBaby().getGender();

  public EditChildDataCard(Context context, AttributeSet attrs) {
    super(context, attrs);

    View view = LayoutInflater.from(context).inflate(R.layout.edit_child_data_card, this, true);

    final AppCompatButton doneView = view.findViewById(R.id.done);
    doneView.setOnClickListener(new View.OnClickListener() {

      @Override
      public final void onClick(View clicked) {
        saveChanges();
      }
    });

    final AppCompatEditText dateFieldView = view.findViewById(R.id.date);
    dateField = dateFieldView;

    final AppCompatSpinner spinnerView = view.findViewById(R.id.gender);
    genderSpinner = spinnerView;

    dateField.setOnClickListener(new View.OnClickListener() {

      @Override
      public final void onClick(View clicked) {
        showBirthdayPicker();
      }
    });

    // Both widgets must be bound before these calls, because the update methods write into
    // dateField and genderSpinner.
    updateDateField();
    updateGenderSpinner();

    genderSpinner.setOnItemSelectedListener(new GenderSpinnerListener());
  }

  private final void updateGenderSpinner() {
    Gender sex = gender;
    if (sex != null) {
      // Spinner positions must follow the declaration order of Gender, since this uses the ordinal
      // and the listener maps back with values()[position].
      int selectedPos = sex.ordinal();
      genderSpinner.setSelection(selectedPos);
    }
  }

  private final void updateDateField() {
    // With no birthday the field is cleared to an empty string rather than showing a placeholder
    // date.
    String text = "";
    if (birthday != null) {
      LocalDate date = birthday;

      text = TimeUtils.INSTANCE.formatFullDate(date);
    }

    dateField.setText(text);
  }

  private final void showBirthdayPicker() {
    // Without a stored birthday the picker opens on today's date.
    LocalDate date = this.birthday != null
        ? this.birthday
        : new LocalDate();
    final int originYear = date.getYear();
    // Joda months run from 1 to 12, while the picker takes 0-based months, so March (3) is passed
    // as 2. onDateSet adds the 1 back.
    int originMonth = date.getMonthOfYear() - 1;
    int originDay= date.getDayOfMonth();

    DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
      @Override
      public final void onDateSet(DatePickerDialog dialog, int year, int month, int dayOfMonth) {
        LocalDate pickedDate = new LocalDate(year, month + 1, dayOfMonth);
        setBirthday(pickedDate);
      }
    };
    DatePickerDialog birthdayPicker = DatePickerDialog
        .newInstance(callback, originYear, originMonth, originDay);

    int accentColor = ContextCompat.getColor(getContext(), R.color.primary);
    birthdayPicker.setAccentColor(accentColor);

    // Caps the selectable range at today, so a future birthday cannot be picked.
    birthdayPicker.setMaxDate(TimeUtils.INSTANCE.toCalendar(new LocalDate()));
    Context context = getContext();
    birthdayPicker.setLocale(context.getResources().getConfiguration().locale);
    if (!birthdayPicker.isAdded()) {
      Context hostContext = getContext();
      // The dialog needs a FragmentManager, so when the host context is not a FragmentActivity the
      // tap does nothing.
      if (hostContext instanceof FragmentActivity) {
        FragmentActivity activity = (FragmentActivity) hostContext;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        birthdayPicker.show(fragmentManager, "baby_card_DatePicker");
      }
    }

  }

  /**
   * Only updates local state and the text field; the repository is written only by saveChanges.
   */
  private final void setBirthday(LocalDate date) {
    this.birthday = date;
    updateDateField();
  }

  private final void saveChanges() {
    Baby data = profileService.getCurrentBaby();
    LocalDate date = this.birthday;
    // Birthday and gender are saved independently: a null value is skipped, and each saved value
    // gets its own updateBaby call and analytics event.
    if (date != null) {
      data.setBirthday(date);
      profileService.updateBaby(data);
      this.analytics.trackEvent("growth_baby_birthday", com.tormero.babytracker.services.analytics.AnalyticsAction.EDIT
          , dateFormatter.print(date));
    }

    Gender newGender = this.gender;
    if (newGender != null) {
      data.setGender(newGender);
      profileService.updateBaby(data);
      this.analytics.trackEvent("growth_baby_gender", com.tormero.babytracker.services.analytics.AnalyticsAction.EDIT
          , "new gender: " + newGender.name());
    }

  }

  public final class GenderSpinnerListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Only records the choice locally; it is persisted when the done button is pressed.
      Gender selected = Gender.values()[position];
      gender = selected;
    }
  }
}
