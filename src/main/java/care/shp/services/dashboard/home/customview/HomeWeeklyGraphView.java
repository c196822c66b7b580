/*
 * Wraps one inflated weekly_graph_view layout, showing label in its day text and progress in its
 * VerticalProgressView.
 */
package care.shp.services.dashboard.home.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import care.shp.R;

public class HomeWeeklyGraphView extends LinearLayout {
    private String label;
    private int progress;
    public HomeWeeklyGraphView(Context context) {
        super(context);
        init();
    }
    public HomeWeeklyGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public HomeWeeklyGraphView(Context context, int progress, String label) {
        super(context);
        this.progress = progress;
        this.label = label;
        init();
    }
    /**
     * Reads fields that only the three-argument constructor sets; the other constructors leave
     * label null and progress 0.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching and then added, so the layout's root becomes this
        // LinearLayout's only child.
        View rootView = inflater.inflate(R.layout.weekly_graph_view, this, false);
        TextView textView = rootView.findViewById(R.id.home_day_text);
        VerticalProgressView indicator = rootView.findViewById(R.id.progress_indicator_weekly);
        indicator.setProgress(progress);
        textView.setText(label);
        addView(rootView);
    }
}
