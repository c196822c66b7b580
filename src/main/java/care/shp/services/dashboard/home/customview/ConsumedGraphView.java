package care.shp.services.dashboard.home.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import care.shp.R;
import care.shp.library.util.DisplayUtil;
import care.shp.model.data.GraphDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws consumed values as a filled, smoothed area. Each list entry takes one hour slot of
 * width/24, starting at the view's left.
 */
public class ConsumedGraphView extends View {
    private final Context context;
    private Paint fillPaint, strokePaint;
    private Path path;
    private List<GraphDataModel> consumedList;
    private int width, height;
    private RectF bounds;

    private int maxValue;

    public ConsumedGraphView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public ConsumedGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    private void init() {
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(DisplayUtil.INSTANCE.convertDpToPixel(0.5f));
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.chart_consumed));
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.sky));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        path = new Path();
        bounds = new RectF();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Get the width measured.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGraph(canvas);
    }
    private void drawGraph(Canvas canvas) {
        float pos = 0;
        float widthPerHour = (float)width / 24;
        float top = 0;
        path.reset();
        if(consumedList != null && !consumedList.isEmpty()) {
            List<PointF> pointList = new ArrayList<>(consumedList.size());
            //Create list of all points
            for (int i=0; i<consumedList.size(); ++i) {
                // Java evaluates the arguments left to right, so left is the old pos and right is
                // pos after it moves one slot. For example, width 480 gives 20 px per hour and
                // points at 0, 20, 40 and so on.
                bounds.set(pos, top, pos += widthPerHour, height);
                bounds.centerX();
                pointList.add(new PointF(
                        bounds.left,
                        valueToY(consumedList.get(i).getValue())
                ));
            }
            //Now generate the bezier curve
            if(!pointList.isEmpty()) {
                // The path starts at the bottom-left and ends at the bottom-right, so the fill
                // covers the whole area under the curve.
                path.moveTo(0, height);
                path.lineTo(pointList.get(0).x, pointList.get(0).y);
            }
            float cx = 0, cy = 0;
            for (int i=1; i<consumedList.size(); ++i) {
                PointF curr = pointList.get(i);
                PointF prev = pointList.get(i-1);
                float x1 = prev.x + cx;
                float y1 = prev.y + cy;
                // The last point has no successor, so it uses itself as "next" and its incoming
                // handle depends only on the previous point.
                PointF next = pointList.get((i+1 < consumedList.size()) ? i+1 : i);
                // Handles are 35% of half the span between neighbours. cx and cy carry into the
                // next pass as the outgoing handle of this point.
                cx = ((next.x - prev.x)/2) * 0.35f;
                cy = ((next.y - prev.y)/2) * 0.35f;
                float x2 = curr.x - cx;
                float y2 = curr.y - cy;
                path.cubicTo(x1, y1, x2, y2, curr.x, curr.y);
            }
            path.lineTo(width, height);
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }
    }
    /**
     * Converts a value passed to a graph point.
     * @param value any value extracted from graphData
     * @return a float value determining the position in graph for the value passed.
     */
    private float valueToY(float value) {
        // maxValue must be set to a positive value before drawing, because this divides by it.
        float x = (height * 0.85f) / maxValue;
        // The top 15% of the height is headroom, and any value above maxValue is pinned there.
        float top = height * 0.15f, bottom = height;
        if (value > maxValue)
            return top;
        if (value == 0f)
            return bottom;
        // For example, height 200 and maxValue 100 give top 30 and scale 1.7, so a value of
        // 50 maps to y 115.
        return top + (maxValue - value) * x;
    }
    public void setConsumedList(List<GraphDataModel> consumedList) {
        // The caller's list is stored and changed: its last entry is added a second time. A null
        // list throws here, and an empty list is kept as is.
        this.consumedList = consumedList;
        if(!this.consumedList.isEmpty())
            this.consumedList.add(this.consumedList.get(this.consumedList.size()-1));
    }
    /**
     * Only this setter redraws, so set the list before calling it.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }
}
