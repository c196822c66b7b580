/*
 * A horizontal scroll view that passes scroll changes to an optional listener and can queue one
 * scroll action to run after the next layout pass. Each of the three queueing methods replaces any
 * pending action. onLayout runs the action once the superclass has laid out the children, when
 * their sizes are known, and the action then clears itself.
 */
package care.shp.services.menu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import care.shp.interfaces.OnScrollViewListener;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    /**
     * Child right edge recorded by the last fullScrollOnLayout action; it starts at 0.
     */
    private int lastRight;

    private OnLayoutListener layoutListener;
    private OnScrollViewListener scrollListener;

    public CustomHorizontalScrollView (Context context) {
        super(context);
    }

    public CustomHorizontalScrollView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener (OnScrollViewListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged (int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null)
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
    }

    public void moveRightScrollOnLayout () {
        layoutListener = new OnLayoutListener() {
            @Override
            public void onLayout () {
                fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                layoutListener = null;
            }
        };
    }

    public void moveLeftScrollOnLayout () {
        layoutListener = new OnLayoutListener() {
            @Override
            public void onLayout () {
                // The offset is in pixels.
                setScrollX(10);
                layoutListener = null;
            }
        };
    }

    public void fullScrollOnLayout () {
        layoutListener = new OnLayoutListener() {
            @Override
            public void onLayout () {
                // HorizontalScrollView holds a single child, so child 0 is the whole content.
                int right = getChildAt(0).getRight();
                // Example: with width 300, a first call with child right 1000 scrolls to 700; if
                // the child then grows to 1600, the next call scrolls to 1600 - 1000 - 300 = 300.
                // HorizontalScrollView keeps the offset within the scrollable range.
                setScrollX(right - lastRight - getWidth());
                lastRight = right;

                layoutListener = null;
            }
        };
    }

    private interface OnLayoutListener {
        void onLayout ();
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (layoutListener != null) {
            layoutListener.onLayout();
        }
    }
}
