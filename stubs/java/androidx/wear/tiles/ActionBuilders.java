// Stand-in for androidx.wear.tiles:tiles (1.0 API, androidx.wear.tiles.*Builders), which Maven Central does not serve:
// plain value classes with the builders and members the watch app calls; the system tile renderer is not part of it.
package androidx.wear.tiles;

public final class ActionBuilders {
    private ActionBuilders() {}

    public interface Action {}

    public static final class AndroidActivity {
        private final String packageName, className;

        AndroidActivity(String packageName, String className) { this.packageName = packageName; this.className = className; }

        public String getPackageName() { return packageName; }

        public String getClassName() { return className; }

        public static final class Builder {
            private String packageName = "", className = "";

            public Builder setPackageName(String p) { packageName = p; return this; }

            public Builder setClassName(String c) { className = c; return this; }

            public AndroidActivity build() { return new AndroidActivity(packageName, className); }
        }
    }

    public static final class LaunchAction implements Action {
        private final AndroidActivity androidActivity;

        LaunchAction(AndroidActivity a) { androidActivity = a; }

        public AndroidActivity getAndroidActivity() { return androidActivity; }

        public static final class Builder {
            private AndroidActivity androidActivity;

            public Builder setAndroidActivity(AndroidActivity a) { androidActivity = a; return this; }

            public LaunchAction build() { return new LaunchAction(androidActivity); }
        }
    }
}
