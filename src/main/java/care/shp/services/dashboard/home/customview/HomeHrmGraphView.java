/*
 * Draws today's heart-rate samples as one polyline across a 24-hour width. The digits of each
 * sample's basis from index 8 onward are parsed as its hour, and each hour's slot is split evenly
 * among that hour's samples, so hours with more samples pack their points closer together. Samples
 * from hours after the current clock hour are left out, and zero values advance the x position
 * without drawing. setHrmData stores the list and requests a redraw, and the size comes from
 * onMeasure.
 */
package care.shp.services.dashboard.home.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import care.shp.R;
import care.shp.common.utils.CommonUtil;
import care.shp.library.util.DisplayUtil;
import care.shp.model.data.GraphDataModel;

import java.util.Calendar;
import java.util.List;

public class HomeHrmGraphView extends View {
    private List<GraphDataModel> hrmList;
    private int width, height;
    private Path path;
    private Paint paint;
    private final Context context;

    public HomeHrmGraphView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public HomeHrmGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStrokeWidth(DisplayUtil.INSTANCE.convertDpToPixel(0.7f));
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, R.color.tomato));
        paint.setStyle(Paint.Style.STROKE);
        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHrm(canvas);
    }

    private void drawHrm(Canvas canvas) {
        // The division is done in float, so width 500 gives 20.83, not 20.
        float widthPerHour = width / 24f;

        // Hour of day from 0 to 23; samples whose key is later than this are not drawn.
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        path.reset();
        if (hrmList != null && !hrmList.isEmpty()) {

            // frequency[h] counts the samples whose key is h, so keys must be 0 to 23 or the array
            // index throws.
            int[] frequency = new int[24];
            float[] freqWidth = new float[24];

            float pointX = 0;

            // Count samples per hour
            for (int i=0; i<hrmList.size(); ++i) {
                // substring(8) takes everything from index 8 to the end, so the basis must be at
                // least 8 characters long and end in a parsable integer.
                int key = Integer.parseInt(hrmList.get(i).getBasis().substring(8));
                frequency[key]++;
            }
            // With width 480 (20 px per hour) and 4 samples at hour 9, each step is 5 px. An hour
            // with no samples divides by zero and gives an infinite float, which is never read
            // because no sample has that key.
            for(int i=0; i<24; ++i) {
                freqWidth[i] = widthPerHour / frequency[i];
            }
            boolean firstPoint = true;
            for(int i=0; i<hrmList.size(); ++i) {
                int key = Integer.parseInt(hrmList.get(i).getBasis().substring(8));
                // Hours later than now are skipped, and pointX does not advance for them.
                if(currentHour >= key) {
                    // Zero samples draw no point but still advance pointX, so the line jumps
                    // straight across them.
                    if(hrmList.get(i).getValue() != 0)
                        if(firstPoint) {
                            // The first non-zero sample starts the path at pointX itself, without
                            // the step offset.
                            path.moveTo(pointX, valueToY(hrmList.get(i).getValue()));
                            firstPoint = false;
                        } else {
                            // Later points sit one step ahead of pointX, at the right end of this
                            // sample's slice.
                            path.lineTo(pointX + freqWidth[key], valueToY(hrmList.get(i).getValue()));
                        }
                    pointX+=freqWidth[key];
                }
            }
            canvas.drawPath(path, paint);
        }
    }

    private float valueToY(float value) {
        // The scale runs from 10% of the height down to the bottom, with 90% of the height spread
        // over 220 minus the profile age; for height 200 and age 40 that is 1 px per beat, so 126
        // maps to 20 + 54 = 74.
        float x = height * 0.9f,
                maxHRM = (CommonUtil.INSTANCE.getProfile(context).getProfile() != null) ?
                        220 - CommonUtil.INSTANCE.getProfile(context).getProfile().getAge() : 0,
                top = height * 0.1f, bottom = height,
                y = x / maxHRM;
        if (value > maxHRM)
            return top;
        if (value <= 0)
            return bottom;
        return top + (maxHRM - value) * y;
    }

    /**
     * Keeps the list reference as given, and invalidate schedules the next onDraw.
     */
    public void setHrmData(List<GraphDataModel> hrmList) {
        this.hrmList = hrmList;
        invalidate();
    }
}
