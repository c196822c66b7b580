/*
 * Draws one filled bar rising from the bottom, whose height is progress/max of the view's height,
 * with max fixed at 100 and progress starting at 70.
 */
package care.shp.services.dashboard.home.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import care.shp.R;

public class VerticalProgressView extends View{
    private int max, progress;
    private Paint paint;
    private RectF bounds;
    private final Context context;

    public VerticalProgressView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public VerticalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        bounds = new RectF();
        max = 100;
        progress = 70;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // bounds keeps the full measured rectangle; onDraw only moves its top edge.
        bounds.set(0, 0, MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // For height 200 and progress 70 the bar is 140 px tall, so its top is at 60.
        float relativeProgress = ((float)progress / max) * getHeight();
        bounds.top = getHeight() - relativeProgress;
        paint.setColor(ContextCompat.getColor(context, R.color.aquaBlue));
        canvas.drawRect(bounds, paint);
    }
    public void setProgress(int progress) {
        this.progress = progress;
        // Values above max wrap by modulo, so 130 draws as 30, while exactly 100 stays full.
        if(this.progress > max)
            this.progress %= max;
        invalidate();
    }
}
