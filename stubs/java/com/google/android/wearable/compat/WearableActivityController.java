// Stand-in for the Wear OS system library com.google.android.wearable (a part of the watch's system image, not an
// app dependency; not on Maven Central): the ambient-mode controller of an activity. The system's part, entering and
// leaving ambient mode when the screen dims and wakes, is played by the start: broadcasts ACTION_ENTER_AMBIENT,
// ACTION_UPDATE_AMBIENT and ACTION_EXIT_AMBIENT reach the activity that enabled ambient mode, while it is created.
package com.google.android.wearable.compat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import java.io.FileDescriptor;
import java.io.PrintWriter;

public class WearableActivityController {
    public static final String ACTION_ENTER_AMBIENT = "com.google.android.wearable.compat.action.ENTER_AMBIENT";
    public static final String ACTION_UPDATE_AMBIENT = "com.google.android.wearable.compat.action.UPDATE_AMBIENT";
    public static final String ACTION_EXIT_AMBIENT = "com.google.android.wearable.compat.action.EXIT_AMBIENT";

    /** What the activity is told. */
    public static class AmbientCallback {
        public void onEnterAmbient(Bundle ambientDetails) {}

        public void onUpdateAmbient() {}

        public void onExitAmbient() {}

        public void onInvalidateAmbientOffload() {}
    }

    private final Activity activity;
    private final AmbientCallback callback;
    private boolean ambientEnabled;
    private boolean ambient;
    private final BroadcastReceiver system = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (!ambientEnabled) return;
            String action = intent.getAction();
            if (ACTION_ENTER_AMBIENT.equals(action) && !ambient) {
                ambient = true;
                callback.onEnterAmbient(new Bundle());
            } else if (ACTION_UPDATE_AMBIENT.equals(action) && ambient) {
                callback.onUpdateAmbient();
            } else if (ACTION_EXIT_AMBIENT.equals(action) && ambient) {
                ambient = false;
                callback.onExitAmbient();
            }
        }
    };

    public WearableActivityController(String tag, Activity activity, AmbientCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate() {
        IntentFilter filter = new IntentFilter(ACTION_ENTER_AMBIENT);
        filter.addAction(ACTION_UPDATE_AMBIENT);
        filter.addAction(ACTION_EXIT_AMBIENT);
        if (Build.VERSION.SDK_INT >= 33) activity.registerReceiver(system, filter, Context.RECEIVER_EXPORTED);
        else activity.registerReceiver(system, filter);
    }

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {
        activity.unregisterReceiver(system);
    }

    public void setAmbientEnabled() { ambientEnabled = true; }

    public void setAutoResumeEnabled(boolean enabled) {}

    public void setAmbientOffloadEnabled(boolean enabled) {}

    public boolean isAmbient() { return ambient; }

    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {}
}
