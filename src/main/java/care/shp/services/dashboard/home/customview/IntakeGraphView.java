/*
 * Draws intake values as a smoothed, filled area. A cubic curve rises from the bottom-left corner
 * through one point per value and closes at the bottom-right corner; the area is filled with a
 * vertical gradient and then stroked. Points are spaced a quarter of the width apart, starting
 * after the first five hour slots. setIntakeGraphList does not redraw, but setMaxValue does, so
 * calling setMaxValue afterwards shows the new list on the new scale.
 */
package care.shp.services.dashboard.home.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import care.shp.R;
import care.shp.library.util.DisplayUtil;
import care.shp.model.data.GraphDataModel;

import java.util.ArrayList;
import java.util.List;

public class IntakeGraphView extends View {
    private final Context context;
    private Paint fillPaint, strokePaint;
    private Path path;
    private List<GraphDataModel> intakeList;
    private int width,height;
    /**
     * The top of the vertical scale, read by valueToY; drawGraph's local maxValue shadows it only
     * for the gradient.
     */
    private int maxValue;
    private RectF bounds;

    public IntakeGraphView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public IntakeGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    private void init() {
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(DisplayUtil.INSTANCE.convertDpToPixel(0.5f));
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.iris));
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.paleLilac));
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
        int widthPerHour = width / 24;
        // A quarter of the width per point, so only about three and a half columns fit after the
        // five-hour offset.
        float widthPerColumn = width / 4f;
        float top = 0;
        // For example, width 480 gives 20 px per hour, so the first column starts at 100.
        // With 120 px columns, the point centres are at 160, 280 and so on.
        float pos = widthPerHour*5;

        path.reset();
        if(intakeList != null && !intakeList.isEmpty()) {

            List<PointF> pointList = new ArrayList<>(intakeList.size());
            //Create list of all points
            for (int i=0; i<intakeList.size(); ++i) {
                // The arguments are evaluated left to right, so the rectangle spans from the old
                // pos to pos one column later, and the point takes its centre.
                bounds.set(pos, top, pos+=widthPerColumn, height);
                pointList.add(new PointF(
                        bounds.centerX(),
                        valueToY(intakeList.get(i).getValue())
                ));
            }
            //Now generate the bezier curve
            float cx = 0, cy = 0;
            // The first curve starts at the bottom-left corner. Its first control point is the
            // corner itself, and its second is 35% of half the distance back from the first point.
            if(!pointList.isEmpty()) {
                path.moveTo(0, height);
                PointF first = pointList.get(0);
                PointF start = new PointF(0, height);
                // For first point (160, 115) and height 200, cx is 28 and cy is -14.875, so the
                // second control point is (132, 129.875); both values carry into the loop as the
                // first point's outgoing tangent.
                cx = ((first.x - start.x)/2) * 0.35f;
                cy = ((first.y - start.y)/2) * 0.35f;
                path.cubicTo(start.x, start.y, first.x - cx, first.y - cy, first.x, first.y);
            }
            // Each segment takes its first control point from the previous tangent and its second
            // from a tangent spanning prev to next, scaled to 35% of half that span.
            for (int i=1; i<intakeList.size(); ++i) {
                PointF curr = pointList.get(i);
                PointF prev = pointList.get(i-1);
                float x1 = prev.x + cx;
                float y1 = prev.y + cy;
                // At the last point, next is the point itself, so the tangent spans only prev to
                // curr.
                PointF next = pointList.get((i+1 < intakeList.size()) ? i+1 : i);
                cx = ((next.x - prev.x)/2) * 0.35f;
                cy = ((next.y - prev.y)/2) * 0.35f;
                float x2 = curr.x - cx;
                float y2 = curr.y - cy;
                path.cubicTo(x1, y1, x2, y2, curr.x, curr.y);
            }
            // Closing to the bottom-right corner makes the fill cover the whole area under the
            // curve.
            path.lineTo(width, height);
            int lightGreen = ContextCompat.getColor(context, R.color.paleLilac);
            int darkGreen = ContextCompat.getColor(context, R.color.paleLilac2);
            // Finds the largest value so the gradient starts at its y: dark at the curve's peak
            // and light at the bottom.
            int maxValue = 0;
            for (int i=0; i<intakeList.size(); ++i)
                if(maxValue < intakeList.get(i).getValue())
                    maxValue = intakeList.get(i).getValue();
            // CLAMP keeps the end colours outside the gradient's range, so the area above the
            // peak's y is fully dark.
            Shader shader = new LinearGradient(0, valueToY(maxValue), 0, height,
                    darkGreen, lightGreen, Shader.TileMode.CLAMP);
            fillPaint.setShader(shader);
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
        // The scale runs from 15% of the height to the bottom: height 200 and maxValue 100 give
        // top 30 and 1.7 px per unit, so 50 maps to 115.
        float top = height * 0.15f, bottom = height;
        float x = (bottom - top) / maxValue;
        // Values above maxValue pin to the top, and only exactly 0 pins to the bottom.
        if (value > maxValue)
            return top;
        if (value == 0f)
            return bottom;
        return top + (maxValue - value) * x;
    }
    /**
     * The list must not be null because isEmpty is called on it directly.
     */
    public void setIntakeGraphList(List<GraphDataModel> calorieList) {
        this.intakeList = calorieList;
        if(!this.intakeList.isEmpty()) {
            // Appends the last element again to the caller's list, adding one more column at the
            // last value's height; each call with a non-empty list adds one more entry.
            this.intakeList.add(this.intakeList.get(this.intakeList.size()-1));
        }
    }
    /**
     * Redraws with the new scale and any list set before.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }
}
