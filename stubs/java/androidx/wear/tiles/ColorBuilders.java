// Stand-in for androidx.wear.tiles:tiles (1.0 API, androidx.wear.tiles.*Builders), which Maven Central does not serve:
// plain value classes with the builders and members the watch app calls; the system tile renderer is not part of it.
package androidx.wear.tiles;

public final class ColorBuilders {
    private ColorBuilders() {}

    public static ColorProp argb(int argb) { return new ColorProp.Builder().setArgb(argb).build(); }

    public static final class ColorProp {
        private final int argb;

        ColorProp(int argb) { this.argb = argb; }

        public int getArgb() { return argb; }

        public static final class Builder {
            private int argb;

            public Builder setArgb(int a) { argb = a; return this; }

            public ColorProp build() { return new ColorProp(argb); }
        }
    }
}
