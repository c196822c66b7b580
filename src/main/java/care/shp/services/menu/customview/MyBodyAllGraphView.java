/*
 * Draws a line chart of body measurements on a vertical scale split into four bands.
 * setMyBodyAllData supplies the data object, its three axis-label strings and the measured points,
 * then invalidates. onMeasure places baselineY near the bottom and divides the space above it into
 * four equal bands. onDraw draws the range labels and reference lines first, which also sets
 * startX, the left edge for everything after. It then draws the shaded normal range, and finally
 * the data polyline with date labels and markers at its two ends. Before setMyBodyAllData runs,
 * rangeValues holds three nulls and dataList is empty, so only the baseline is drawn.
 */
package care.shp.services.menu.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import care.shp.common.utils.CommonUtil;
import care.shp.model.data.MyBodyAllData;
import care.shp.model.server.MybodyTermModel;

import java.util.ArrayList;
import java.util.List;

public class MyBodyAllGraphView extends View {

    private static final float TEXT_SIZE = 11;
    private static final float POINT_SIZE = 4;

    private final Context context;
    /**
     * Points in plotting order, spaced evenly along x; chckVlNmbr gives each point's height and
     * date gives its label.
     */
    private List<MybodyTermModel.RS.DataList> dataList = new ArrayList<>();
    /**
     * All three strings are drawn as axis labels. In valueToY, index 1 and index 2 are the band
     * boundaries, with index 1 the larger. The array is replaced as a whole by setMyBodyAllData.
     */
    private String[] rangeValues = new String[3];
    private MyBodyAllData bodyData;
    /**
     * Bottom axis y; values at or below the minimum are drawn on it.
     */
    private float baselineY;

    private int viewWidth;
    private int viewHeight;
    /**
     * Height of one band (baselineY / 4). Values at or above the maximum map to unitHeight, so the
     * band from 0 to unitHeight is left empty above the chart.
     */
    private float unitHeight;
    /**
     * Set in drawReferenceLines to the x where the label column ends, and used as the left edge of
     * the fill and the data line; it is 0 until the first draw with labels.
     */
    private float startX;

    private Paint axisPaint;
    private Paint linePaint;
    private Paint fillPaint;
    private Paint textPaint;
    private Paint dashPaint;
    private Bitmap pointBitmap;
    private Path dataPath;
    private Path fillPath;
    private Path rangeLinePath;


    public MyBodyAllGraphView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public MyBodyAllGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Builds the paints, marker bitmap and paths once, so onDraw allocates none of them; each
     * drawing method resets its paths before reuse.
     */
    private void initPaints() {
        // Y축 점선 그리기.
        axisPaint = new Paint();

        // 데이터 측정값 그리기
        linePaint = new Paint();
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(ContextCompat.getColor(context, 2131099862));
        linePaint.setStrokeWidth(CommonUtil.convertDpToPixel(POINT_SIZE));
        linePaint.setAntiAlias(true);

        // 정상범위 구역 색 채우기.
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(CommonUtil.convertDpToPixel(1));
        fillPaint.setColor(ContextCompat.getColor(context, 2131099953));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Y축 지표값 그리기.
        textPaint = new Paint();
        textPaint.setTextSize(CommonUtil.convertDpToPixel(TEXT_SIZE));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(ContextCompat.getColor(context, 2131099926));
        textPaint.setDither(true);

        // 정상범위 구역 경계선 그리기.
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeWidth(CommonUtil.convertDpToPixel(1));
        dashPaint.setColor(ContextCompat.getColor(context, 2131099917));
        // Dash and gap lengths are raw pixels, not converted sizes.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 15}, 0);
        dashPaint.setPathEffect(dashPathEffect);

        // Point의 이미지 Bitmap으로 변환하기.
        pointBitmap = BitmapFactory.decodeResource(context.getResources(), 2131230968);
        dataPath = new Path();
        fillPath = new Path();
        rangeLinePath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The raw sizes of both specs are taken whatever the mode, so the view fills whatever
        // space the parent offers.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
        // The 65 reserved below the baseline holds the two date-label lines, drawn at 47 and 30
        // above the bottom.
        baselineY = viewHeight - CommonUtil.convertDpToPixel(65);
        // Example: with a height of 465 and a converted 65 of 195, baselineY is 270 and unitHeight
        // is 67.5. The maximum then maps to y 67.5, rangeValues[1] to 135, rangeValues[2] to
        // 202.5, and the minimum to 270.
        unitHeight = baselineY / 4;
    }

    /**
     * The order of steps matters. drawReferenceLines must run first because it sets startX, which
     * the fill and data line read. The fill is drawn over the reference lines, and the data line
     * over the fill.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Y축 지표, 점선, 기준선 그리기.
        drawReferenceLines(canvas);

        // 데이터가 있을 때만 배경색 영역 영역 및 차트 그래프 그리기.
        if (bodyData != null && bodyData.getFillRangeMax() != 0d) {
            // 정상범위 구역 색 채우기, 정상범위 구역 경계선 그리기.
           drawFillRange(canvas);
        }

        // 실제데이터 차트 그리기
        if (dataList != null && !dataList.isEmpty()) {
            drawDataLine(canvas);
            drawDateLabels(canvas);
        }
    }

    /**
     * 데이터 그래프.
     */
    private void drawDataLine(Canvas canvas) {
        // The first point sits at startX plus 18 and the last at viewWidth minus 22, with size
        // minus one equal gaps between them. Example: viewWidth 1080, converted 22 = 66 and leftX
        // 152 give width 1014. Five points then have distance (1014 - 152) / 4 = 215.5, placing
        // them at x 152, 367.5, 583, 798.5 and 1014.
        dataPath.reset();

        float width = viewWidth - CommonUtil.convertDpToPixel(22);
        float padding = 0;
        float leftX = startX + CommonUtil.convertDpToPixel(18);

        // 첫 번째 점을 그래프 시작 위치에 맞춤 (A-B : A의 끝부분 B의 시작부분)
        float distance = (width - padding - leftX) / (dataList.size() - 1);

        // The first point opens the subpath and each later one adds a straight segment. This paint
        // has no corner effect, so the line stays angular.
        boolean isFirst = true;
        for (int i = 0; i < dataList.size(); i++) {
            float y = valueToY(dataList.get(i).chckVlNmbr);

            if (isFirst) {
                // A의 끝부분 B의 시작부분
                dataPath.moveTo(leftX, y);
                isFirst = false;
            } else {
                dataPath.lineTo(leftX, y);
            }
            leftX += distance;
        }
        canvas.drawPath(dataPath, linePaint);
    }

    /**
     * 날짜 label 및 포인트
     */
    private void drawDateLabels(Canvas canvas) {
        // The spacing is recomputed exactly as in drawDataLine so that the labels and markers land
        // on the line's vertices. Changing one method means changing the other.
        float width = viewWidth - CommonUtil.convertDpToPixel(22);
        float padding = 0;
        float leftX = startX + CommonUtil.convertDpToPixel(18);
        float distance = (width - padding - leftX) / (dataList.size() - 1);

        for (int i = 0; i < dataList.size(); i++) {
            // Only the first and last points get a date and a marker.
            if (i == 0 || i == dataList.size() - 1) {
                // 포인트 찍기.
                textPaint.setTextAlign(Paint.Align.CENTER);
                // The date is formatted as year.month.day and split on the dots. The year goes on
                // the upper line and "MM.dd" on the lower line, both shifted left by half the text
                // size.
                String date = CommonUtil.dateToStr(dataList.get(i).date, "yyyy.MM.dd");
                String[] splitDate = date.split("\\.");
                if (splitDate.length > 0) {
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(splitDate[0], 0, splitDate[0].length(), bounds);
                    canvas.drawText(splitDate[0], leftX - (textPaint.getTextSize() / 2), viewHeight - CommonUtil.convertDpToPixel(47), textPaint);
                    textPaint.getTextBounds(splitDate[1] + "." + splitDate[2], 0, splitDate[0].length(), bounds);
                    canvas.drawText(splitDate[1] + "." + splitDate[2], leftX - (textPaint.getTextSize() / 2), viewHeight - CommonUtil.convertDpToPixel(30), textPaint);
                }
                // Offsetting by half the bitmap's width and height centres the marker on the
                // vertex.
                canvas.drawBitmap(pointBitmap, leftX - pointBitmap.getWidth() / 2, valueToY(dataList.get(i).chckVlNmbr) - pointBitmap.getHeight() / 2, null);
            }
            leftX += distance;
        }
    }


    /**
     * Y축 지표.
     */
    private float valueToY(double value) {
        // Maps a value onto four bands, each with its own linear scale. At or above max, the
        // result is unitHeight. From rangeValues[1] up to max it runs from 2u up to u; from
        // rangeValues[2] to rangeValues[1], from 3u to 2u; and from min up to rangeValues[2], from
        // baselineY to 3u. Anything else, min included, goes to baselineY. Example: max 100, [1]
        // 80, [2] 60, min 40, u 67.5, value 90 gives 135 - (67.5 / 20) * 10 = 101.25. The strings
        // are parsed on every call, so bodyData and rangeValues must already be set.
        if (bodyData.getMaxValue() <= value) {
            return unitHeight;
        } else if (Double.parseDouble(rangeValues[1]) <= value && value < bodyData.getMaxValue()) {
            return (float) ((unitHeight * 2) - ((unitHeight / (bodyData.getMaxValue() - Double.parseDouble(rangeValues[1]))) *
                    (value - Double.parseDouble(rangeValues[1]))));
        } else if (Double.parseDouble(rangeValues[2]) <= value && value < Double.parseDouble(rangeValues[1])) {
            return (float) (unitHeight * 3 - ((unitHeight / (Double.parseDouble(rangeValues[1]) - Double.parseDouble(rangeValues[2]))) *
                    (value - Double.parseDouble(rangeValues[2]))));
        } else if (bodyData.getMinValue() < value && value < Double.parseDouble(rangeValues[2])) {
            return (float) (baselineY - ((unitHeight / (Double.parseDouble(rangeValues[2]) - bodyData.getMinValue())) *
                    (value - bodyData.getMinValue())));
        } else {
            return baselineY;
        }
    }

    /**
     * For each non-empty label, this draws the text and then a reference line at that value's
     * height, from the end of the label column to the right edge.
     */
    private void drawReferenceLines(Canvas canvas) {
        // 레퍼런스 점선 및 Y축 지표 떨어트려 놓기.
        axisPaint.setStrokeWidth(CommonUtil.convertDpToPixel(1));
        axisPaint.setColor(ContextCompat.getColor(context, 2131099774));
        for (String value : rangeValues) {
            if (!TextUtils.isEmpty(value)) {
                float y = valueToY(Double.parseDouble(value));
                float currentX = drawRangeLabel(canvas, value);
                canvas.drawLine(currentX, y, viewWidth, y, axisPaint);
                // drawRangeLabel returns the same x for every label, so startX ends up as 12 plus
                // the text size plus 5, whatever the label contents.
                startX = currentX;
            }
        }
        // Base 그래프 그려주기
        axisPaint.setColor(ContextCompat.getColor(context, 2131099764));
        // The baseline starts at the view's own left edge and spans its width.
        canvas.drawLine(0, baselineY, viewWidth, baselineY, axisPaint);
    }

    /**
     * Labels are right-aligned, with their right edge at 12 plus the text size. The text baseline
     * sits at the value's y, so the text rests on its reference line.
     */
    private float drawRangeLabel(Canvas canvas, String value) {
        textPaint.setTextAlign(Paint.Align.RIGHT);
        float padding = CommonUtil.convertDpToPixel(12);

        Rect textBounds = new Rect();
        if (!TextUtils.isEmpty(value)) {
            textPaint.getTextBounds(value, 0, value.length(), textBounds);
            canvas.drawText(value, padding + textPaint.getTextSize(), valueToY(Double.parseDouble(value)), textPaint);
        }

        // The reference line starts 5 to the right of the label's right edge.
        return padding + textPaint.getTextSize() + CommonUtil.convertDpToPixel(5);
    }

    /**
     * 정상범위 구역 색 채우기, 정상범위 구역 경계선 그리기
     */
    private void drawFillRange(Canvas canvas) {
        // Both paths are reset on every draw because they are fields that are reused between
        // frames.
        fillPath.reset();
        rangeLinePath.reset();
        // This overrides the colour set in initPaints; dashPaint is drawn only here in this view.
        dashPaint.setColor(ContextCompat.getColor(context, 2131099954));

        // 정상범위 구역 색 채우기
        if (bodyData.getFillRangeMin() == bodyData.getMinValue()) {
            // When the range starts at the chart minimum, the fill reaches down to the baseline
            // itself. Otherwise it spans from the y of the range minimum to the y of the range
            // maximum, between startX and the right edge.
            fillPath.moveTo(startX, baselineY);
            fillPath.lineTo(startX, valueToY(bodyData.getFillRangeMax()));
            fillPath.lineTo(viewWidth, valueToY(bodyData.getFillRangeMax()));
            fillPath.lineTo(viewWidth, baselineY);
        } else {
            fillPath.moveTo(startX, valueToY(bodyData.getFillRangeMin()));
            fillPath.lineTo(startX, valueToY(bodyData.getFillRangeMax()));
            fillPath.lineTo(viewWidth, valueToY(bodyData.getFillRangeMax()));
            fillPath.lineTo(viewWidth, valueToY(bodyData.getFillRangeMin()));
        }

        // 정상범위 구역 경계선 그리기
        if (bodyData.getFillRangeMax() != bodyData.getMaxValue())
        {
            rangeLinePath.moveTo(startX, valueToY(bodyData.getFillRangeMax()));
            rangeLinePath.lineTo(viewWidth, valueToY(bodyData.getFillRangeMax()));
        }

        if (bodyData.getFillRangeMin() != bodyData.getMinValue()) {
            rangeLinePath.moveTo(startX, valueToY(bodyData.getFillRangeMin()));
            rangeLinePath.lineTo(viewWidth, valueToY(bodyData.getFillRangeMin()));
        }
        // The fill is drawn before the dashes so that the borders stay visible on top of it.
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(rangeLinePath, dashPaint);
    }

    /**
     *  MyBody 데이터값 얻어오기!!
     */
    public void setMyBodyAllData(MyBodyAllData bodyData, List<MybodyTermModel.RS.DataList> dataList){
        // bodyData must be non-null, since its label strings are read at once. Only invalidate is
        // called, because the view's size does not depend on the data.
        this.bodyData = bodyData;
        this.rangeValues = bodyData.getStrYValue();
        this.dataList = dataList;

        invalidate();
    }
}
