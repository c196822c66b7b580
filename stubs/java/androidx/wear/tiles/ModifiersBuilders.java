// Stand-in for androidx.wear.tiles:tiles (1.0 API, androidx.wear.tiles.*Builders), which Maven Central does not serve:
// plain value classes with the builders and members the watch app calls; the system tile renderer is not part of it.
package androidx.wear.tiles;

public final class ModifiersBuilders {
    private ModifiersBuilders() {}

    public static final class Clickable {
        private final String id;
        private final ActionBuilders.Action onClick;

        Clickable(String id, ActionBuilders.Action onClick) { this.id = id; this.onClick = onClick; }

        public String getId() { return id; }

        public ActionBuilders.Action getOnClick() { return onClick; }

        public static final class Builder {
            private String id = "";
            private ActionBuilders.Action onClick;

            public Builder setId(String i) { id = i; return this; }

            public Builder setOnClick(ActionBuilders.Action a) { onClick = a; return this; }

            public Clickable build() { return new Clickable(id, onClick); }
        }
    }

    /**
     * This stub keeps only the bottom side of the padding, while the library's Padding also has
     * start, end and top.
     */
    public static final class Padding {
        private final DimensionBuilders.DpProp bottom;

        Padding(DimensionBuilders.DpProp bottom) { this.bottom = bottom; }

        public DimensionBuilders.DpProp getBottom() { return bottom; }

        public static final class Builder {
            private DimensionBuilders.DpProp bottom;

            public Builder setBottom(DimensionBuilders.DpProp b) { bottom = b; return this; }

            public Padding build() { return new Padding(bottom); }
        }
    }

    public static final class Background {
        private final ColorBuilders.ColorProp color;

        Background(ColorBuilders.ColorProp color) { this.color = color; }

        public ColorBuilders.ColorProp getColor() { return color; }

        public static final class Builder {
            private ColorBuilders.ColorProp color;

            public Builder setColor(ColorBuilders.ColorProp c) { color = c; return this; }

            public Background build() { return new Background(color); }
        }
    }

    public static final class Modifiers {
        private final Padding padding;
        private final Background background;
        private final Clickable clickable;

        Modifiers(Padding p, Background b, Clickable c) { padding = p; background = b; clickable = c; }

        public Padding getPadding() { return padding; }

        public Background getBackground() { return background; }

        public Clickable getClickable() { return clickable; }

        public static final class Builder {
            private Padding padding;
            private Background background;
            private Clickable clickable;

            public Builder setPadding(Padding p) { padding = p; return this; }

            public Builder setBackground(Background b) { background = b; return this; }

            public Builder setClickable(Clickable c) { clickable = c; return this; }

            public Modifiers build() { return new Modifiers(padding, background, clickable); }
        }
    }
}
