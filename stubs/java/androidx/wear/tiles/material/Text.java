// Stand-in for androidx.wear.tiles:tiles-material (1.0 API), which Maven Central does not serve: the Text element.
package androidx.wear.tiles.material;

import android.content.Context;
import androidx.wear.tiles.ColorBuilders;
import androidx.wear.tiles.LayoutElementBuilders;

/** A text element with a typography and a colour. */
public final class Text implements LayoutElementBuilders.LayoutElement {
    private final String text;
    private final int typography;
    private final ColorBuilders.ColorProp color;

    Text(String text, int typography, ColorBuilders.ColorProp color) {
        this.text = text;
        this.typography = typography;
        this.color = color;
    }

    public String getText() { return text; }

    public int getTypography() { return typography; }

    public ColorBuilders.ColorProp getColor() { return color; }

    public static final class Builder {
        private final String text;
        /**
         * In this stub, typography stays 0 and colour null unless set, whereas the library's
         * builder starts with a display typography and a default colour.
         */
        private int typography;
        private ColorBuilders.ColorProp color;

        public Builder(Context context, String text) { this.text = text; }

        public Builder setTypography(int t) { typography = t; return this; }

        public Builder setColor(ColorBuilders.ColorProp c) { color = c; return this; }

        public Text build() { return new Text(text, typography, color); }
    }
}
