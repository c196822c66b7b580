// Stand-in for androidx.wear.tiles:tiles (1.0 API, androidx.wear.tiles.*Builders), which Maven Central does not serve:
// plain value classes with the builders and members the watch app calls; the system tile renderer is not part of it.
package androidx.wear.tiles;

import java.util.ArrayList;
import java.util.List;

public final class TimelineBuilders {
    private TimelineBuilders() {}

    public static final class TimelineEntry {
        private final LayoutElementBuilders.Layout layout;

        TimelineEntry(LayoutElementBuilders.Layout layout) { this.layout = layout; }

        public LayoutElementBuilders.Layout getLayout() { return layout; }

        public static final class Builder {
            private LayoutElementBuilders.Layout layout;

            public Builder setLayout(LayoutElementBuilders.Layout l) { layout = l; return this; }

            public TimelineEntry build() { return new TimelineEntry(layout); }
        }
    }

    public static final class Timeline {
        private final List<TimelineEntry> timelineEntries;

        Timeline(List<TimelineEntry> e) { timelineEntries = e; }

        public List<TimelineEntry> getTimelineEntries() { return timelineEntries; }

        public static final class Builder {
            private final List<TimelineEntry> entries = new ArrayList<>();

            public Builder addTimelineEntry(TimelineEntry e) { entries.add(e); return this; }

            public Timeline build() { return new Timeline(new ArrayList<>(entries)); }
        }
    }
}
