// Stand-in for androidx.wear.tiles:tiles (1.0 API, androidx.wear.tiles.*Builders), which Maven Central does not serve:
// plain value classes with the builders and members the watch app calls; the system tile renderer is not part of it.
package androidx.wear.tiles;

import java.util.ArrayList;
import java.util.List;

public final class LayoutElementBuilders {
    public static final int VERTICAL_ALIGN_TOP = 1;
    public static final int VERTICAL_ALIGN_CENTER = 2;
    public static final int VERTICAL_ALIGN_BOTTOM = 3;

    private LayoutElementBuilders() {}

    public interface LayoutElement {}

    public static final class Image implements LayoutElement {
        private final String resourceId;

        Image(String resourceId) { this.resourceId = resourceId; }

        public String getResourceId() { return resourceId; }

        public static final class Builder {
            private String resourceId = "";

            /**
             * Width and height are dropped in this stub, so a built Image keeps only its resource
             * id, while the library's Image stores both sizes and offers getters for them.
             */
            public Builder setWidth(DimensionBuilders.ImageDimension d) { return this; }

            public Builder setHeight(DimensionBuilders.ImageDimension d) { return this; }

            public Builder setResourceId(String id) { resourceId = id; return this; }

            public Image build() { return new Image(resourceId); }
        }
    }

    public static final class Box implements LayoutElement {
        private final List<LayoutElement> contents;
        private final ModifiersBuilders.Modifiers modifiers;
        private final int verticalAlignment;

        Box(List<LayoutElement> contents, ModifiersBuilders.Modifiers modifiers, int verticalAlignment) {
            this.contents = contents;
            this.modifiers = modifiers;
            this.verticalAlignment = verticalAlignment;
        }

        public List<LayoutElement> getContents() { return contents; }

        public ModifiersBuilders.Modifiers getModifiers() { return modifiers; }

        public int getVerticalAlignment() { return verticalAlignment; }

        public static final class Builder {
            private final List<LayoutElement> contents = new ArrayList<>();
            private ModifiersBuilders.Modifiers modifiers;
            private int verticalAlignment = VERTICAL_ALIGN_CENTER;

            public Builder setVerticalAlignment(int a) { verticalAlignment = a; return this; }

            public Builder setModifiers(ModifiersBuilders.Modifiers m) { modifiers = m; return this; }

            /**
             * As with Image, this stub ignores the width and height given to a Box, while the
             * library records them on the built Box.
             */
            public Builder setWidth(DimensionBuilders.ContainerDimension d) { return this; }

            public Builder setHeight(DimensionBuilders.ContainerDimension d) { return this; }

            public Builder addContent(LayoutElement e) { contents.add(e); return this; }

            public Box build() { return new Box(new ArrayList<>(contents), modifiers, verticalAlignment); }
        }
    }

    public static final class Layout {
        private final LayoutElement root;

        Layout(LayoutElement root) { this.root = root; }

        public LayoutElement getRoot() { return root; }

        public static final class Builder {
            private LayoutElement root;

            public Builder setRoot(LayoutElement r) { root = r; return this; }

            public Layout build() { return new Layout(root); }
        }
    }
}
