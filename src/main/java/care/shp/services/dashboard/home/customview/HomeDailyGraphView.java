/*
 * Wraps one inflated vertical_progress_view layout, setting its VerticalProgressView to progress
 * and the anchor image's background to backgroundRes.
 */
package care.shp.services.dashboard.home.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import care.shp.R;

public class HomeDailyGraphView extends LinearLayout {
    private int progress, backgroundRes;
    public HomeDailyGraphView(Context context) {
        super(context);
        init();
    }
    public HomeDailyGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public HomeDailyGraphView(Context context, int progress, int backgroundRes) {
        super(context);
        this. progress = progress;
        this.backgroundRes = backgroundRes;
        init();
    }
    /**
     * Reads both fields, so only the three-argument constructor passes real values; the others
     * leave progress and backgroundRes at 0.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching and then added, so the layout's root becomes this
        // LinearLayout's only child.
        View rootView = inflater.inflate(R.layout.vertical_progress_view, this, false);
        VerticalProgressView indicator = rootView.findViewById(R.id.progress_indicator);
        indicator.setProgress(progress);
        rootView.<ImageView>findViewById(R.id.anchor).setBackgroundResource(backgroundRes);
        addView(rootView);
    }
}
