// Stand-in for the Wear OS system library com.google.android.wearable (a part of the watch's system image, not an
// app dependency; not on Maven Central): its version, as androidx.wear asks for it.
package com.google.android.wearable;

public final class WearableSharedLib {
    private WearableSharedLib() {}

    /** The shared library version of a Wear OS 3 watch. */
    public static int version() { return 28; }
}
