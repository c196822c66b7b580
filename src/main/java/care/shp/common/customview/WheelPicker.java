package care.shp.common.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import care.shp.R;

/**
 * Base of WheelNumberPicker and WheelStringPicker: a scrolling wheel of text rows from the adapter.
 * minValue and maxValue (attributes of R.styleable.WheelPicker) are the range the subclasses build
 * their rows from. With more rows than it shows, the wheel wraps (its last row above its first).
 * A settled choice is reported to onItemSelected and onItemClick, every step while scrolling to
 * onItemScrolled and onItemSelect. Setting the position from code reports nothing.
 */
public class WheelPicker extends FrameLayout {
    private final NumberPicker wheel;
    private final Adapter adapter = new Adapter();
    private int minValue;
    private int maxValue;
    private boolean scrolling = false;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WheelPicker);
        minValue = array.getInt(R.styleable.WheelPicker_minValue, 1);
        maxValue = array.getInt(R.styleable.WheelPicker_maxValue, 255);
        array.recycle();

        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        addView(wheel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            onItemScrolled(newVal, adapter.getItem(newVal));
            onItemSelect(newVal, adapter.getItem(newVal));
            if (!scrolling) reportSelected();
        });
        wheel.setOnScrollListener((view, scrollState) -> {
            boolean wasScrolling = scrolling;
            scrolling = scrollState != NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
            if (wasScrolling && !scrolling) reportSelected();
        });
        showItems();
    }

    private void reportSelected() {
        int position = getCurrentItemPosition();
        onItemSelected(position, adapter.getItem(position));
        onItemClick(position, adapter.getItem(position));
    }

    /** Shows the adapter's rows, keeping the current row when it still exists. */
    private void showItems() {
        int position = wheel.getValue();
        String[] rows = adapter.data.isEmpty() ? new String[]{""} : adapter.data.toArray(new String[0]);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(rows.length - 1);
        wheel.setDisplayedValues(rows);
        wheel.setValue(Math.min(position, rows.length - 1));
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Shows the adapter's rows again and moves to getDefaultItemPosition. */
    public void notifyDatasetChanged() {
        showItems();
        setSelectedItemPosition(getDefaultItemPosition());
    }

    public int getDefaultItemPosition() {
        return 0;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /** Out-of-range positions are clamped to the first or last row. */
    public void setSelectedItemPosition(int position) {
        wheel.setValue(Math.max(0, Math.min(position, adapter.getItemCount() - 1)));
    }

    public int getSelectedItemPosition() {
        return wheel.getValue();
    }

    public int getCurrentItemPosition() {
        return wheel.getValue();
    }

    /** The text of the current row, "" when there are no rows. */
    public String getValue() {
        return adapter.getItemText(getCurrentItemPosition());
    }

    protected void onItemSelected(int position, Object item) {
    }

    protected void onItemScrolled(int position, Object item) {
    }

    protected void onItemClick(int position, Object item) {
    }

    protected void onItemSelect(int position, Object item) {
    }

    public class Adapter {
        private final List<String> data = new ArrayList<>();

        public int getItemCount() {
            return data.size();
        }

        public String getItemText(int position) {
            return position >= 0 && position < data.size() ? data.get(position) : "";
        }

        public Object getItem(int position) {
            return getItemText(position);
        }

        /** Replaces the rows and shows them at once. */
        public void setData(List<String> list) {
            data.clear();
            if (list != null) data.addAll(list);
            showItems();
        }
    }
}
