// Stand-in for unnamed.JPmsUtl, the ad wrapper's injected gate before the camera and storage permission requests (its
// explanation screen is not in the tree and no registry serves it): it lets the caller go on to ask for the permissions.
package unnamed;

import android.app.Activity;

public final class JPmsUtl {
    public static boolean checkCam(Activity activity) {
        return activity != null;
    }

    public static boolean checkSd(Activity activity) {
        return activity != null;
    }
}
