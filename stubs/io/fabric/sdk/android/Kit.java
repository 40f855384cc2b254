// Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric, not served here): a part of the Fabric crash-report SDK.
package io.fabric.sdk.android;

public abstract class Kit {
}
