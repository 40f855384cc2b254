// Stand-in for Fabric (io.fabric.sdk.android:fabric, not served here): starts the crash-report kits.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static Kit[] kits = new Kit[0];

    public static void with(Context context, Kit... started) {
        kits = started;
    }
}
