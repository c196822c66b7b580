// Stand-in for androidx.wear.tiles:tiles (1.0 API, androidx.wear.tiles.*Builders), which Maven Central does not serve:
// plain value classes with the builders and members the watch app calls; the system tile renderer is not part of it.
package androidx.wear.tiles;

import java.util.HashMap;
import java.util.Map;

public final class ResourceBuilders {
    public static final int IMAGE_FORMAT_UNDEFINED = 0;

    private ResourceBuilders() {}

    public static final class InlineImageResource {
        private final byte[] data;
        private final int widthPx, heightPx, format;

        InlineImageResource(byte[] data, int widthPx, int heightPx, int format) {
            this.data = data;
            this.widthPx = widthPx;
            this.heightPx = heightPx;
            this.format = format;
        }

        /**
         * Returns the stored array itself, so changes made through it show in this resource,
         * whereas the library's getter hands back a fresh copy of the bytes.
         */
        public byte[] getData() { return data; }

        public int getWidthPx() { return widthPx; }

        public int getHeightPx() { return heightPx; }

        public int getFormat() { return format; }

        public static final class Builder {
            private byte[] data = new byte[0];
            private int widthPx, heightPx, format;

            /**
             * Keeps the caller's array rather than copying it, unlike the library's builder, which
             * copies the bytes when they are set.
             */
            public Builder setData(byte[] d) { data = d; return this; }

            public Builder setWidthPx(int w) { widthPx = w; return this; }

            public Builder setHeightPx(int h) { heightPx = h; return this; }

            public Builder setFormat(int f) { format = f; return this; }

            public InlineImageResource build() { return new InlineImageResource(data, widthPx, heightPx, format); }
        }
    }

    public static final class ImageResource {
        private final InlineImageResource inlineResource;

        ImageResource(InlineImageResource r) { inlineResource = r; }

        public InlineImageResource getInlineResource() { return inlineResource; }

        public static final class Builder {
            private InlineImageResource inlineResource;

            public Builder setInlineResource(InlineImageResource r) { inlineResource = r; return this; }

            public ImageResource build() { return new ImageResource(inlineResource); }
        }
    }

    public static final class Resources {
        private final String version;
        private final Map<String, ImageResource> idToImageMapping;

        Resources(String version, Map<String, ImageResource> m) { this.version = version; idToImageMapping = m; }

        public String getVersion() { return version; }

        public Map<String, ImageResource> getIdToImageMapping() { return idToImageMapping; }

        public static final class Builder {
            private String version = "";
            private final Map<String, ImageResource> idToImageMapping = new HashMap<>();

            public Builder setVersion(String v) { version = v; return this; }

            public Builder addIdToImageMapping(String id, ImageResource r) { idToImageMapping.put(id, r); return this; }

            public Resources build() { return new Resources(version, new HashMap<>(idToImageMapping)); }
        }
    }
}
