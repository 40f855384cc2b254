package unnamed;

import android.app.Activity;

// The wrapper's gate before the camera and storage permission requests: true lets the caller go on to ask for them.
public final class JPmsUtl {
    public static boolean checkCam(Activity activity) {
        return activity != null;
    }

    public static boolean checkSd(Activity activity) {
        return activity != null;
    }
}
