// Stand-in for androidx.wear.tiles:tiles (1.0 API, androidx.wear.tiles.*Builders), which Maven Central does not serve:
// plain value classes with the builders and members the watch app calls; the system tile renderer is not part of it.
package androidx.wear.tiles;

public final class DimensionBuilders {
    private DimensionBuilders() {}

    public interface ContainerDimension {}

    public interface ImageDimension {}

    public static ExpandedDimensionProp expand() { return new ExpandedDimensionProp(); }

    public static DpProp dp(float value) { return new DpProp(value); }

    public static final class ExpandedDimensionProp implements ContainerDimension, ImageDimension {}

    public static final class DpProp implements ContainerDimension, ImageDimension {
        private final float value;

        DpProp(float value) { this.value = value; }

        public float getValue() { return value; }
    }
}
