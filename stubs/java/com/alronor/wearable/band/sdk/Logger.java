// Stand-in for the PWB band SDK's Logger (vendor code not in the tree), written from its caller
// core/MeasureModeManager. It logs through the SDK's own L.
package com.alronor.wearable.band.sdk;

public class Logger {

    public static void debug() {
        L.d();
    }

    public static void debug(String msg) {
        L.d(msg);
    }
}
