/*
 * Saves, exports and deletes JPEG photos for one baby, namely its profile photo and its numbered
 * monthly photos, as files in an app-private directory. Each store is bound to a context and a
 * baby at creation, and the factory path without a baby uses the repository's current baby. File
 * names include the baby id, so stores for different babies write to different files. Writes
 * happen synchronously on the calling thread, and any IOException escapes unchecked through
 * rethrow.
 */
package com.tormero.babytracker.services;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.tormero.babytracker.db.model.Baby;
import com.tormero.babytracker.services.baby.BabyRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BabyPhotoStore {

    public static final BabyPhotoStoreFactory factory = new BabyPhotoStoreFactory();

    public static final class BabyPhotoStoreFactory {
        /**
         * Default-argument bridge: bit 2 of defaults marks the baby argument as omitted and
         * replaces it with BabyRepository's current baby; other bits have no effect.
         */
        public static BabyPhotoStore create$default(BabyPhotoStoreFactory factory, Context context,
                Baby baby, int defaults, Object marker) {
            if ((defaults & 2) != 0) {
                baby = BabyRepository.Companion.getInstance().getCurrentBaby();
            }
            return factory.create(context, baby);
        }

        public final BabyPhotoStore create(Context context) {
            // Passes mask 2, so the baby is always taken from the repository at call time.
            return create$default(this, context, null, 2, null);
        }

        public final BabyPhotoStore create(Context context, Baby baby) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(baby, "baby");

            return new BabyPhotoStore(context, baby);
        }
    }

    /**
     * Builds a new store on every call rather than caching one.
     */
    public static BabyPhotoStore getInstance(Context context) {
        return factory.create(context);
    }

    public final void saveMonthlyPhoto(int month, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");

        File file = getMonthlyPhotoFile(month);
        writePhoto(file, bitmap);
    }

    public final void saveProfilePhoto(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        File file = getProfilePhotoFile();
        // Clears Picasso's cache entry for this file before overwriting it, so views showing the
        // profile photo load the new image instead of the cached one.
        Picasso.with(context).invalidate(file);
        writePhoto(file, bitmap);
    }

    public final File exportPhoto(Bitmap bitmap) {
        try {
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");

            File filesDir = context.getFilesDir();
            Intrinsics.checkNotNullExpressionValue(filesDir, "filesDir");
            // Always the same path, so each export replaces the previous one; the delete below
            // removes any earlier file before writing.
            File file = new File(filesDir.getPath() + "/export/monthly_photo.jpg");
            File parentFile = file.getParentFile();
            parentFile.mkdirs();

            if (file.exists()) {
                file.delete();
            }

            String absolutePath = file.getAbsolutePath();
            FileOutputStream fileOutputStream = new FileOutputStream(absolutePath);
            try {
                // Full quality (100) for the exported copy, while stored photos use 80 in
                // writePhoto.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            // Broadcasts a media scan request for the written file through the store's context.
            scanMediaFile(file);

            return file;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public final void deleteAllPhotos() {
        deleteProfilePhoto();
        deleteMonthlyPhotos();
    }

    public final void deleteMonthlyPhoto(int month) {
        File file = getMonthlyPhotoFile(month);
        deleteFile(file);
        Picasso.with(context).invalidate(file);
    }

    public final void deleteProfilePhoto() {
        File file = getProfilePhotoFile();
        deleteFile(file);
        Picasso.with(context).invalidate(file);
    }

    private final Context context;

    private final Baby baby;

    public final File getProfilePhotoFile() {
        File dir = getPhotosDir();
        Intrinsics.checkNotNullExpressionValue(dir, "getPhotosDir()");
        // For example, baby id "abc" gives profile_photo_abc.jpg.
        return new File(dir, "profile_photo_" + baby.getId() + ".jpg");
    }

    public final File getMonthlyPhotoFile(int month) {
        File photosDir = getPhotosDir();
        // For example, baby id "abc" and month 3 give monthly_photo_abc_3.jpg; month is used as
        // given, with no range check here.
        return new File(photosDir, "monthly_photo_" + baby.getId() + '_' + month + ".jpg");
    }

    private BabyPhotoStore(Context context, Baby baby) {
        this.context = context;
        this.baby = baby;
    }

    private final File getPhotosDir() {
        Context contextWrapper = new ContextWrapper(context);
        // getDir returns the app-private "monthlyPhotos" directory and creates it if needed.
        return contextWrapper.getDir("monthlyPhotos", Context.MODE_PRIVATE);
    }

    private final void writePhoto(File file, Bitmap bitmap) {
        try {
            File parentFile = file.getParentFile();
            parentFile.mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(file.getAbsolutePath());
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    private final void deleteMonthlyPhotos() {
        // Deletes months 0 through 63 inclusive, 64 files in all; photos saved under any other
        // month number stay on disk.
        for (int i = 0; i <= 63; i++) {
            deleteMonthlyPhoto(i);
        }
    }

    private final void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    private final void scanMediaFile(File file) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanIntent);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception is thrown unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(e), and nothing is
        // ever returned.
        throw (T) thrown;
    }
}
