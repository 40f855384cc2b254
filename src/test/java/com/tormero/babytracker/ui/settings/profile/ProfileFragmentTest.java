/*
 * Tests the settings profile screen: renaming and adding babies, setting birth date and gender,
 * switching and deleting the current baby, and refusing to delete the last baby. @Before restarts
 * the app through SettingsHost and shows a new ProfileFragment for each test. enterName fills and
 * confirms the latest name dialog and returns it, so a test can check whether it stayed open.
 * moreMenu opens the more-button popup and returns its list, whose rows are clicked by position.
 */
package com.tormero.babytracker.ui.settings.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.Baby;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.BabyPhotoStore;
import com.tormero.babytracker.services.alarm.AlarmNotifier;
import com.tormero.babytracker.services.baby.BabyRepository;
import com.tormero.babytracker.services.records.RecordRepository;
import com.tormero.babytracker.ui.settings.SettingsHost;
import com.tormero.babytracker.ui.settings.baby.Gender;

import android.graphics.Bitmap;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    private AppCompatActivity activity;
    private ProfileFragment fragment;
    /**
     * Field initialisers run when JUnit creates the test instance, before showProfile restarts the
     * app.
     */
    private final BabyRepository babies = BabyRepository.Companion.getInstance();

    @Before
    public void showProfile() {
        activity = SettingsHost.start();
        fragment = SettingsHost.show(activity, new ProfileFragment());
    }

    @Test
    public void renameThenAddABabyRefusingAnEmptyName() {
        fragment.requireView().findViewById(R.id.nameView).performClick();
        // Clicking the name opens the name dialog for the current baby.
        enterName("Ann");
        assertEquals("Ann", babies.getCurrentBaby().getName());

        // Row 0 of the more menu adds a baby and opens an empty name dialog.
        moreMenu().performItemClick(null, 0, 0);
        AlertDialog dialog = enterName("");
        // An empty name keeps the dialog open with the error on its text field, and the same
        // dialog then takes the next name.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.settings_profile_add_name_error),
                ((EditText) dialog.findViewById(R.id.nameEditText)).getError().toString());
        enterName("Ben");
        assertNotNull(babies.findByName("Ben"));
        // Adding Ben leaves two babies: the renamed first one and Ben.
        assertEquals(2, babies.getBabyCount());
    }

    @Test
    public void birthDateAndGenderAreSet() {
        fragment.requireView().findViewById(R.id.birthdayView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 here is March, matching LocalDate(2024, 3, 15)
        // below.
        picker.updateDate(2024, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        fragment.requireView().findViewById(R.id.genderView).performClick();
        // Gender rows are clicked by the enum's ordinal, so the list follows the order of Gender.
        SettingsHost.clickItem(SettingsHost.dialog(), Gender.GIRL.ordinal());

        assertEquals(new LocalDate(2024, 3, 15), babies.getCurrentBaby().getBirthday());
        assertEquals(Gender.GIRL, babies.getCurrentBaby().getGender());
    }

    @Test
    public void switchesTheCurrentBaby() {
        Baby ben = babies.addBaby("Ben");
        fragment.requireView().findViewById(R.id.profileSwitchButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Item 1 of the switch popup is the baby added second; its listener is called directly
        // rather than through a rendered menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));

        assertEquals(ben.getId(), babies.currentBabyId());
    }

    @Test
    public void deletesTheCurrentBabyWithItsRecordsAndPhotos() {
        Baby first = babies.getCurrentBaby();
        // The baby to delete is Ben, made current, with a record, a photo and an in-progress
        // notification that must all go with it.
        babies.selectBaby(babies.addBaby("Ben").getId());
        RecordRepository.Companion.getInstance().save(new BabyRecord(RecordType.SLEEPING, LocalDateTime.now()));
        BabyPhotoStore.factory.create(activity).saveProfilePhoto(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        AlarmNotifier.Companion.getInstance().notifyInProgress(RecordType.SLEEPING, RecordSubtype.NONE);

        // Row 1 of the more menu starts the deletion, which passes two dialogs: the first is
        // answered with its negative button and the second with its positive one.
        moreMenu().performItemClick(null, 1, 1);
        SettingsHost.clickButton(SettingsHost.dialog(), DialogInterface.BUTTON_NEGATIVE);
        SettingsHost.clickButton(SettingsHost.dialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, babies.getBabyCount());
        // With Ben gone, the first baby becomes current again.
        assertEquals(first.getId(), babies.currentBabyId());
        assertTrue(RecordRepository.Companion.getInstance().findRecords(RecordType.SLEEPING, 10).isEmpty());
        assertFalse(BabyPhotoStore.factory.create(activity).getProfilePhotoFile().exists());
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void lastBabyCannotBeDeleted() {
        // With a single baby the more menu has one row, the add row, and no delete row.
        assertEquals(1, moreMenu().getAdapter().getCount());
    }

    private AlertDialog enterName(String name) {
        AlertDialog dialog = SettingsHost.dialog();
        ((EditText) dialog.findViewById(R.id.nameEditText)).setText(name);
        SettingsHost.clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    private ListView moreMenu() {
        fragment.requireView().findViewById(R.id.profileMoreButton).performClick();
        SettingsHost.idle();
        // Idling first lets the popup appear; its content view is the list of its rows.
        return (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }
}
