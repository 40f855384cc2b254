/*
 * Drives the settings photo screen through both ways of setting a photo and through removing it.
 * Each path clicks the photo view, picks camera or gallery in the dialog that opens, takes the
 * activity-for-result the fragment started, and answers it with Robolectric's receiveResult. The
 * stored photo is then checked at the path BabyPhotoStore reports. writeImage writes a real 4×4
 * JPEG, creating its folder first.
 */
package com.tormero.babytracker.ui.settings.photo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.tormero.babytracker.R;
import com.tormero.babytracker.services.BabyPhotoStore;
import com.tormero.babytracker.ui.settings.SettingsHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsPhotoFragmentTest {

    @Test
    public void takenPhotoIsStoredThenRemoved() throws Exception {
        AppCompatActivity activity = SettingsHost.start();
        // Both permissions are granted in advance; the gallery test grants only storage.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsPhotoFragment fragment = SettingsHost.show(activity, new SettingsPhotoFragment());
        fragment.requireView().findViewById(R.id.photoView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraView).performClick();
        SettingsHost.idle();

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera result carries no data, so the photo must come from the file at
        // export/camera_photo.jpg, written before the result arrives.
        writeImage(new File(activity.getFilesDir(), "export/camera_photo.jpg"));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        SettingsHost.idle();
        // The stored profile photo is a file of its own, which must now exist.
        File photo = BabyPhotoStore.factory.create(activity).getProfilePhotoFile();
        assertTrue(photo.exists());

        fragment.requireView().findViewById(R.id.photoView).performClick();
        // Item 1 of the photo dialog, opened while a photo exists, must delete the stored file.
        SettingsHost.clickItem(SettingsHost.dialog(), 1);
        assertFalse(photo.exists());
    }

    @Test
    public void pickedPhotoIsStored() throws Exception {
        AppCompatActivity activity = SettingsHost.start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsPhotoFragment fragment = SettingsHost.show(activity, new SettingsPhotoFragment());
        fragment.requireView().findViewById(R.id.photoView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryView).performClick();
        SettingsHost.idle();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File image = writeImage(new File(activity.getCacheDir(), "baby.jpg"));
        // The gallery result gives the picked image as a file URI in the returned intent's data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        SettingsHost.idle();
        assertTrue(BabyPhotoStore.factory.create(activity).getProfilePhotoFile().exists());
    }

    private static File writeImage(File file) throws Exception {
        // mkdirs makes sure the export folder exists before the camera file is written into it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 of a 4×4 ARGB bitmap; try-with-resources closes the stream before the
            // file is handed on.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
