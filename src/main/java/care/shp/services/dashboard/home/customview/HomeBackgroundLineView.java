/*
 * Draws the fixed backdrop behind the home heart-rate graph: 24 evenly spaced vertical hour lines,
 * text labels at every sixth line starting from the fifth, and two horizontal reference lines at
 * 60% and 70% of a maximum heart rate of 220 minus the profile age. onMeasure stores the given
 * size and each onDraw rebuilds everything from it. drawBackground fills tickPoints and textHeight
 * first, and the label loop reads tickPoints while valueToY reads textHeight, so that order within
 * one pass matters.
 */
package care.shp.services.dashboard.home.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import care.shp.R;
import care.shp.common.utils.CommonUtil;
import care.shp.library.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeBackgroundLineView extends View {
    private final Context context;
    private Paint strokePaint, backgroundPaint, textPaint;
    private int width, height;
    /**
     * Labels for the emphasised ticks, in the same order as the points added to tickPoints.
     */
    private String timeLabels[];
    /**
     * Height of the measured label bounds; valueToY starts its scale this far below the top.
     */
    private int textHeight;
    /**
     * Position of each emphasised tick, cleared and rebuilt on every draw; entry i is where
     * timeLabels[i] is drawn.
     */
    private List<PointF> tickPoints;

    public HomeBackgroundLineView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public HomeBackgroundLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public HomeBackgroundLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        timeLabels = new String[]{"5시", "11시", "17시", "23시"};
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.veryLightPink));
        textPaint = new Paint();
        textPaint.setTextSize(DisplayUtil.INSTANCE.convertDpToPixel(10f));
        textPaint.setAntiAlias(true);
        textPaint.setColor(ContextCompat.getColor(context, R.color.brownishGrey));
        textPaint.setDither(true);
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(DisplayUtil.INSTANCE.convertDpToPixel(1f));
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.scarletTwo));
        strokePaint.setStyle(Paint.Style.STROKE);
        tickPoints = new ArrayList<>();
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
        drawBackground(canvas);
    }
    /**
     * LineGraphView background
     * @param canvas canvas reference to draw onto
     */
    private void drawBackground(Canvas canvas) {
        // Integer division drops the remainder, so width 500 gives 20 px per hour and the last
        // line sits at x 480 rather than at the right edge.
        int widthPerHour = width / 24;
        tickPoints.clear();
        // i runs from 1 to 24, and i % 6 == 5 holds only for 5, 11, 17 and 23, giving four ticks
        // to match the four labels; with 20 px per hour they land at x 100, 220, 340 and 460.
        for (int i=1; i<25; ++i) {
            if(i % 6 == 5) {
                strokePaint.setColor(ContextCompat.getColor(context, R.color.scarlet));
                // Both branches set a width of 2 raw pixels, replacing the dp width from init.
                strokePaint.setStrokeWidth(2);
                tickPoints.add(new PointF(
                        (widthPerHour * i),
                        getTop()
                ));
            } else {
                strokePaint.setColor(ContextCompat.getColor(context, R.color.palePink));
                strokePaint.setStrokeWidth(2);
            }
            canvas.drawLine(
                    (widthPerHour * i),
                    getBottom(),
                    (widthPerHour * i),
                    getTop(),
                    strokePaint
            );
        }
        Rect textBounds = new Rect();
        // The end index is the length minus one, so only the first character is measured; its
        // bounds height becomes textHeight.
        textPaint.getTextBounds("0시", 0, "0시".length() - 1, textBounds);
        // Size and typeface are set after the measurement above, so that measurement uses whatever
        // the paint already held: the init size on the first draw, then the 11 dp size left over
        // from the previous pass.
        textPaint.setTextSize(DisplayUtil.INSTANCE.convertDpToPixel(10f));
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textHeight = textBounds.height();
        // The bounds are relative to a baseline at the origin, so this rectangle sits at the
        // canvas's top-left corner.
        canvas.drawRect(
                textBounds.left,
                textBounds.top,
                textBounds.right,
                textBounds.bottom + 10,
                backgroundPaint
        );
        // Draw first x-tick text
        float yOffset = textBounds.height();
        // The first label has no tick point; it is drawn 10 px in from getLeft() with its baseline
        // one text height below getTop().
        canvas.drawText("0시", getLeft()+10, getTop()+yOffset, textPaint);
        // Reads tickPoints by index, which holds because the loop above adds exactly one point per
        // label.
        for (int i=0; i<timeLabels.length; ++i) {
            float textWidth = textPaint.measureText(timeLabels[i]);
            textPaint.getTextBounds(timeLabels[i], 0, timeLabels[i].length(), textBounds);
            // A rectangle as wide as the label, centred on the tick and 10 px taller than the
            // text, covers the line behind the label.
            canvas.drawRect(
                    tickPoints.get(i).x - (textWidth/2),
                    getTop(),
                    tickPoints.get(i).x + (textWidth/2),
                    getTop()+textBounds.height()+10,
                    backgroundPaint
            );
            canvas.drawText(
                    timeLabels[i],
                    tickPoints.get(i).x - (textWidth/2),
                    tickPoints.get(i).y + (textBounds.height()),
                    textPaint
            );
        }
        // The reference lines reuse strokePaint, which still has width 2 from the tick loop.
        strokePaint.setColor(ContextCompat.getColor(context, R.color.brownGrey));
        float maxHRM;
        // Without a profile the maximum is 0; with age 40 it is 180.
        if(CommonUtil.INSTANCE.getProfile(context).getProfile() != null)
            maxHRM = 220 - CommonUtil.INSTANCE.getProfile(context).getProfile().getAge();
        else
            maxHRM = 0;
        textPaint.setTextSize(DisplayUtil.INSTANCE.convertDpToPixel(11f));
        // For maxHRM 180 the two labels are 108 and 126; the int cast drops any fraction.
        String minHRM = String.valueOf((int)(maxHRM * 0.6f));
        String maxHRMText = String.valueOf((int)(maxHRM * 0.7f));
        float maxTextWidth = 0f;
        // Both labels are measured at the 11 dp size so the wider one decides where the lines
        // start.
        for(String text: new String[]{maxHRMText, minHRM}) {
            float currentTextWidth = textPaint.measureText(text);
            if(currentTextWidth > maxTextWidth)
                maxTextWidth = currentTextWidth;
        }
        // A 20 px gap after the wider label makes both lines begin at the same x.
        float hrmLabelWidth = maxTextWidth+20;
        textPaint.getTextBounds(maxHRMText, 0, maxHRMText.length(), textBounds);
        canvas.drawRect(textBounds.left, textBounds.top, textBounds.right, textBounds.bottom, backgroundPaint);
        // The baseline is half a text height below the line's y, so the text sits roughly centred
        // on its line.
        canvas.drawText(maxHRMText, getLeft() + 10, valueToY(maxHRM * 0.7f) + (textBounds.height() / 2), textPaint);
        canvas.drawLine(
                getLeft()+hrmLabelWidth,
                valueToY(maxHRM * 0.7f),
                getRight(),
                valueToY(maxHRM * 0.7f),
                strokePaint
        );
        textPaint.getTextBounds(minHRM, 0, minHRM.length(), textBounds);
        canvas.drawRect(textBounds.left, textBounds.top, textBounds.right, textBounds.bottom, backgroundPaint);
        canvas.drawText(minHRM, getLeft() + 10, valueToY(maxHRM * 0.6f) + (textBounds.height() / 2), textPaint);
        canvas.drawLine(
                getLeft()+hrmLabelWidth,
                valueToY(maxHRM * 0.6f),
                getRight(),
                valueToY(maxHRM * 0.6f),
                strokePaint
        );
    }

    /**
     * Helper to get y coordinate value from HRM Value.
     * @param value the float value.
     * @return the float y coordinate of the graphView passed that corresponds to HRM value passed.
     */
    private float valueToY(float value) {
        // The scale runs from textHeight below getTop() down to getBottom().
        float top = getTop() + textHeight,
                bottom = getBottom();
        float maxHRM;
        if(CommonUtil.INSTANCE.getProfile(context).getProfile() != null)
            maxHRM = 220 - CommonUtil.INSTANCE.getProfile(context).getProfile().getAge();
        else
            maxHRM = 0;
        // height minus textHeight is spread over maxHRM; for height 200, textHeight 20 and maxHRM
        // 180 this is 1 px per beat, so 126 maps to top plus 54.
        float y = (height - textHeight) / maxHRM;
        // Values above maxHRM pin to the top, and values at or below zero pin to the bottom.
        if (value > maxHRM)
            return top;
        if (value <= 0)
            return bottom;
        return top + (maxHRM - value) * y;
    }
}
