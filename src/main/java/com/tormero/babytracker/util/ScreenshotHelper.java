/*
 * Prepares screenshot bitmaps through one shared instance. rotateForDisplay turns a bitmap by an
 * angle chosen from the current display rotation, and limitWidth scales down any bitmap wider than
 * 900 pixels while keeping its aspect ratio.
 */
package com.tormero.babytracker.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public final class ScreenshotHelper {
    public static final ScreenshotHelper instance;

    public final Bitmap rotateForDisplay(Activity activity, Bitmap scaledBitmap) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int rotation = 0;
        // ROTATION_90 matches no case, so the angle stays at 0.
        switch(display.getRotation()) {
            case Surface.ROTATION_0:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 270;
                break;
            case Surface.ROTATION_270:
                rotation = 180;
                break;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
    }

    public final Bitmap limitWidth(Bitmap bitmap) {
        if (bitmap.getWidth() > 900) {
            int width = 900;
            // Height is the width divided by the aspect ratio, so an 1800 by 1200 bitmap has a
            // ratio of 1.5 and becomes 900 by 600. Bitmaps 900 pixels wide or narrower are
            // returned as the same object.
            int height = (int)((float)width / ((float)bitmap.getWidth() / (float)bitmap.getHeight()));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }

        return bitmap;
    }

    private ScreenshotHelper() {
    }

    static {
        instance = new ScreenshotHelper();
    }
}
