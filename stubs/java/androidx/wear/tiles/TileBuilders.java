// Stand-in for androidx.wear.tiles:tiles (1.0 API, androidx.wear.tiles.*Builders), which Maven Central does not serve:
// plain value classes with the builders and members the watch app calls; the system tile renderer is not part of it.
package androidx.wear.tiles;

public final class TileBuilders {
    private TileBuilders() {}

    public static final class Tile {
        private final String resourcesVersion;
        private final TimelineBuilders.Timeline timeline;

        Tile(String v, TimelineBuilders.Timeline t) { resourcesVersion = v; timeline = t; }

        public String getResourcesVersion() { return resourcesVersion; }

        public TimelineBuilders.Timeline getTimeline() { return timeline; }

        public static final class Builder {
            private String resourcesVersion = "";
            private TimelineBuilders.Timeline timeline;

            public Builder setResourcesVersion(String v) { resourcesVersion = v; return this; }

            public Builder setTimeline(TimelineBuilders.Timeline t) { timeline = t; return this; }

            public Tile build() { return new Tile(resourcesVersion, timeline); }
        }
    }
}
