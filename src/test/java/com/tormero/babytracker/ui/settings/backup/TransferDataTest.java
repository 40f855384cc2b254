/*
 * Covers the transfer-data dialog's backup and restore. backup opens the dialog, clicks its backup
 * row and reads back files/export/backup.abt. receive opens the dialog again, clicks restore,
 * confirms, and answers the picker with a file URI. The first test fills the database and backs it
 * up, then empties the baby and key-value tables, restores, and compares a fresh backup byte for
 * byte. The second test checks that a non-.abt file is refused with a toast.
 */
package com.tormero.babytracker.ui.settings.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tormero.babytracker.MainActivity;
import com.tormero.babytracker.R;
import com.tormero.babytracker.Screens;
import com.tormero.babytracker.db.AppDatabase;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.Note;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.AppSettings;
import com.tormero.babytracker.services.baby.BabyRepository;
import com.tormero.babytracker.services.records.RecordRepository;
import com.tormero.babytracker.services.records.SessionRepository;
import com.tormero.babytracker.services.repository.NoteRepository;
import com.tormero.babytracker.ui.settings.SettingsHost;

import java.io.File;
import java.nio.file.Files;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransferDataTest {

    @Test
    public void backupRestoredIntoAnEmptiedDatabaseGivesTheSameRowsAndShowsThemAtOnce() throws Exception {
        SettingsHost.start();
        // The main screen is launched in its configured state, so the restore can be seen updating
        // it.
        Screens.configured();
        MainActivity activity = Screens.launch();
        String first = BabyRepository.Companion.getInstance().currentBabyId();
        // A second baby is added and made current, so the backup holds two babies with Ann
        // selected.
        BabyRepository.Companion.getInstance().selectBaby(BabyRepository.Companion.getInstance().addBaby("Ann").getId());
        RecordRepository.Companion.getInstance().save(new BabyRecord(RecordType.SLEEPING, new LocalDateTime(2024, 5, 1, 10, 0)));
        RecordRepository.Companion.getInstance().save(new BabyRecord(RecordType.DIAPERING, new LocalDateTime(), null, RecordSubtype.PEE));
        // Besides saved records, a running pump session, a note and the imperial weight setting go
        // into the backup.
        SessionRepository.Companion.getInstance().startRecord(RecordType.PUMP);
        NoteRepository.Companion.getInstance().save(new Note(new LocalDate(2024, 5, 1), "first smile"));
        AppSettings.factory.getInstance().setWeightImperial(true);
        AppSettings.factory.getInstance().reload();

        byte[] backup = backup(activity);
        // Backing up also starts a share of the file as application/octet-stream, wrapped in
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/octet-stream", share.getType());

        File file = new File(activity.getCacheDir(), "copy.abt");
        Files.write(file.toPath(), backup);
        // Switching back to the first baby before restoring means the name shown at the end can
        // only come from the restored data.
        BabyRepository.Companion.getInstance().selectBaby(first);
        receive(activity, file);
        SQLiteDatabase db = AppDatabase.Companion.getInstance().open();
        // After the file is picked but before the last confirmation, the key-value and baby tables
        // are emptied and the weight setting is reset, so everything checked afterwards must come
        // back from the file.
        db.delete("key_value", null, null);
        db.delete("baby", null, null);
        AppSettings.factory.getInstance().setWeightImperial(false);
        // Confirms the dialog shown after the file was picked, which runs the restore.
        SettingsHost.clickButton(SettingsHost.dialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(AppSettings.factory.getInstance().getWeightImperial());
        assertEquals(2, BabyRepository.Companion.getInstance().getBabies().size());
        // A new backup equal byte for byte to the first shows the restored rows are the same.
        assertArrayEquals(backup, backup(activity));
        // The restored current baby and the today summary card show without relaunching the
        // activity.
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.actionBarNameView)).getText().toString());
        assertTrue(activity.findViewById(R.id.todaySummaryCard).isShown());
    }

    @Test
    public void fileThatIsNotAbtIsRefused() throws Exception {
        AppCompatActivity activity = SettingsHost.start();
        File file = new File(activity.getCacheDir(), "notes.txt");
        // A .txt file holding "{}" must be refused with the wrong-file toast.
        Files.write(file.toPath(), "{}".getBytes());
        receive(activity, file);

        assertEquals(activity.getString(R.string.transfer_data_wrong_file), ShadowToast.getTextOfLatestToast());
    }

    private static byte[] backup(AppCompatActivity activity) throws Exception {
        new TransferDataDialog(activity, activity.getSupportFragmentManager()).show();
        SettingsHost.dialog().findViewById(R.id.backup).performClick();
        // Each backup writes to the same path, so this read gets the latest one.
        return Files.readAllBytes(new File(activity.getFilesDir(), "export/backup.abt").toPath());
    }

    // The restore row, then the file picked in the system's picker
    private static void receive(AppCompatActivity activity, File file) {
        new TransferDataDialog(activity, activity.getSupportFragmentManager()).show();
        SettingsHost.dialog().findViewById(R.id.restore).performClick();
        SettingsHost.clickButton(SettingsHost.dialog(), DialogInterface.BUTTON_POSITIVE);
        // The restore opens the system picker for a result, which is answered with the file's URI
        // and RESULT_OK.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        SettingsHost.idle();
    }
}
