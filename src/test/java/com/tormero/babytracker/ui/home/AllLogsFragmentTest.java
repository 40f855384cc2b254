/*
 * Saves one sleeping record, opens the all-logs screen in the settings host, and checks that
 * pressing export and confirming leaves the zip file under the app's files directory.
 */
package com.tormero.babytracker.ui.home;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.records.RecordRepository;
import com.tormero.babytracker.ui.settings.SettingsHost;

import java.io.File;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AllLogsFragmentTest {

    @Test
    public void exportButtonWritesTheZip() {
        AppCompatActivity activity = SettingsHost.start();
        RecordRepository.Companion.getInstance().save(new BabyRecord(RecordType.SLEEPING, LocalDateTime.now()));
        AllLogsFragment fragment = SettingsHost.show(activity, new AllLogsFragment());
        // Running AsyncTask work inline on the calling thread lets the export finish within the
        // clicks, so the file can be checked straight after.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        fragment.requireView().findViewById(R.id.export_button).performClick();
        // The export runs only once the dialog opened by the export button is confirmed.
        SettingsHost.clickButton(SettingsHost.dialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(new File(activity.getFilesDir(), "export/BabyTrackerLogs.zip").exists());
    }
}
