// Stand-in for androidx.wear.tiles:tiles (1.0 API, androidx.wear.tiles.*Builders), which Maven Central does not serve:
// plain value classes with the builders and members the watch app calls; the system tile renderer is not part of it.
package androidx.wear.tiles;

public final class RequestBuilders {
    private RequestBuilders() {}

    public static final class TileRequest {
        public static final class Builder {
            public TileRequest build() { return new TileRequest(); }
        }
    }

    public static final class ResourcesRequest {
        public static final class Builder {
            public ResourcesRequest build() { return new ResourcesRequest(); }
        }
    }
}
