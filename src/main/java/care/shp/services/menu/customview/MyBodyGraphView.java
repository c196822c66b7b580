/*
 * Draws a curved chart of GraphModel items, where one item is selected and a tap selects another.
 * Items sit in cells 16% of the parent's width apart, and more than five items widen the view to
 * hold them all. onDraw draws fixed band lines, the shaded normal range, a smooth Bézier curve
 * through the item values, and then a date and marker for each item. The selected item is drawn in
 * another colour with a dashed vertical guide. drawLabels stores each cell centre in xPositions,
 * and onTouchEvent matches a released touch against those centres to change the selection and
 * notify the callback. items is set only by the constructors that take a list, and bodyData
 * through setMyBodyAllData, while measuring, drawing and touch handling all read them.
 */
package care.shp.services.menu.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import care.shp.common.utils.CommonUtil;
import care.shp.interfaces.IListClickCallback;
import care.shp.model.data.GraphModel;
import care.shp.model.data.MyBodyAllData;

import java.util.ArrayList;
import java.util.List;

public class MyBodyGraphView extends View {

    private static final float TEXT_SIZE = 11;
    private static final float POINT_SIZE = 4;
    /**
     * Fraction of half the span between a point's neighbours, used to place its Bézier control
     * points; a larger value gives a rounder curve.
     */
    private static final float ANCHOR_DISTANCE = 0.35f;

    private final Context context;

    private Paint axisPaint;
    private Paint linePaint;
    private Paint fillPaint;
    private Paint textPaint;
    private Paint dashPaint;
    private Path curvePath;
    private Path guidePath;
    private Path fillPath;
    private List<GraphModel> items;
    /**
     * A single rectangle reused for each item's cell; only its centre x is used for placement.
     */
    private RectF cellRect;
    private float unitHeight;
    private float baselineY;
    private Bitmap dotBitmap;
    private Bitmap selectedBitmap;
    private String[] rangeValues = new String[3];
    /**
     * Cell centres from the last drawLabels pass, in item order, read by onTouchEvent for hit
     * testing.
     */
    private List<Float> xPositions;

    private int selectedIndex;
    private int viewWidth;
    private int viewHeight;
    /**
     * Measured width of the view. It equals the parent's width for up to five items and is wider
     * for more, and the guide lines and fill span it.
     */
    private int contentWidth;

    private IListClickCallback clickCallback;
    private MyBodyAllData bodyData;



    public MyBodyGraphView(Context context) {
        super(context);

        this.context = context;

        initPaints();

        // Without a list, the first item is selected by default.
        selectedIndex = 0;
    }

    public MyBodyGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initPaints();

        selectedIndex = 0;
    }

    public MyBodyGraphView(Context context, List<GraphModel> items){

        super(context);

        this.context = context;
        this.items = items;

        initPaints();

        // By default the last item is selected; an empty list gives -1, so no item is highlighted.
        selectedIndex = items.size() - 1;
    }

    public MyBodyGraphView(Context context, int selectedIndex, List<GraphModel> items){
        super(context);

        this.context = context;
        this.items = items;

        initPaints();

        this.selectedIndex = selectedIndex;
    }

    private void initPaints() {
        // Y축 점선 그리기.
        axisPaint = new Paint();

        // 데이터 측정값 그리기.
        linePaint = new Paint();
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(ContextCompat.getColor(context, 2131099862));
        linePaint.setStrokeWidth(CommonUtil.convertDpToPixel(POINT_SIZE));
        linePaint.setPathEffect(new CornerPathEffect(100));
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
        textPaint.setColor(ContextCompat.getColor(context, 2131099742));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setDither(true);

        // 정상범위 구역 경계선 그리기.
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeWidth(CommonUtil.convertDpToPixel(1));
        dashPaint.setColor(ContextCompat.getColor(context, 2131099917));
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 15}, 0);
        dashPaint.setPathEffect(dashPathEffect);

        cellRect = new RectF();
        xPositions = new ArrayList<>();
        dotBitmap = BitmapFactory.decodeResource(context.getResources(), 2131230968);
        selectedBitmap = BitmapFactory.decodeResource(context.getResources(), 2131230969);

        curvePath = new Path();
        fillPath = new Path();
        guidePath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent's measured width rather than from the spec, so the
        // parent must be a ViewGroup that has already been measured.
        viewWidth = ((ViewGroup)getParent()).getMeasuredWidth();
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        float adjacent = viewWidth * 0.16f;

        // Example: a parent 1080 wide gives adjacent 172.8, truncated to 172 before multiplying,
        // so eight items give contentWidth 1376. Five or fewer items keep the parent's width.
        if (items.size() > 5) {
            contentWidth = (int)adjacent * items.size();
        } else {
            contentWidth = viewWidth;
        }

        setMeasuredDimension(contentWidth, viewHeight);

        // 64 is reserved below the baseline for the two date lines, drawn at 47 and 30 above the
        // bottom.
        baselineY = viewHeight - CommonUtil.convertDpToPixel(64);
        unitHeight = baselineY / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawGuideLines(canvas);
        // A fill maximum of 0 means there is no normal range, so no fill is drawn.
        if (bodyData != null && bodyData.getFillRangeMax() != 0d) {
            drawFillRange(canvas);
        }
        drawCurve(canvas);
        drawLabels(canvas);
        // A new layout is requested after every draw, so measurement is repeated with the parent's
        // current width and the item count.
        requestLayout();
    }

    /**
     * Each item's cell starts at i times 16% of viewWidth and is 8.2% wide.
     */
    private void drawCurve(Canvas canvas) {
        float leftX = 0;
        float margin = (float)viewWidth * 0.082f;
        float length = (float)viewWidth * 0.16f;

        curvePath.reset();

        List<PointF> points = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            cellRect.set(leftX, getTop(), (leftX + margin), viewHeight);
            // The curve's x is the cell centre plus half the dot width minus 20. Example:
            // viewWidth 1080 and a dot 60 wide give 44.28 + 30 - 20 = 54.28 for the first item,
            // with 172.8 added for each further item. Markers in drawLabels are centred on the
            // cell centre without this offset.
            float x = cellRect.centerX() + dotBitmap.getWidth() / 2 - 20;
            float y = valueToY(items.get(i).getValue());
            points.add(new PointF(x, y));
            leftX += length;
        }

        if (!points.isEmpty()) {
            curvePath.moveTo(points.get(0).x, points.get(0).y);
        }

        // The tangent at each inner point runs along the line from its previous neighbour to its
        // next one, scaled by half of ANCHOR_DISTANCE. The offset computed for a point's incoming
        // control is reused, mirrored, as the outgoing control of the next segment, so the curve
        // joins smoothly at every point.
        float previousXAnchorDistance = 0, previousYAnchorDistance = 0;

        for (int i = 1; i < items.size(); i++) {
            PointF currentPointF = points.get(i);
            PointF previousPointF = points.get(i - 1);

            float currentXAnchor = 0, currentYAnchor = 0, previousXAnchor = 0, previousYAnchor = 0;
            // The first control point starts from the previous point plus the offset carried over
            // from the last iteration; for the first segment that offset is 0, so the control sits
            // on the first point.
            currentXAnchor = previousPointF.x + previousXAnchorDistance;
            currentYAnchor = previousPointF.y + previousYAnchorDistance;

            int anchorIndex = i + 1;
            // The last point has no next neighbour, so its tangent uses the last segment itself.
            if (anchorIndex >= items.size()) {
                anchorIndex = i;
            }
            PointF anchorPointF = points.get(anchorIndex);
            // Example: points (0,100), (100,50) and (200,100). For i=1 the offset is (35, 0),
            // giving controls (0,100) and (65,50). For i=2 the controls are (135,50) and
            // (182.5,91.25).
            previousXAnchorDistance = ((anchorPointF.x - previousPointF.x) / 2f) * ANCHOR_DISTANCE;
            previousYAnchorDistance = ((anchorPointF.y - previousPointF.y) / 2f) * ANCHOR_DISTANCE;
            previousXAnchor = currentPointF.x - previousXAnchorDistance;
            previousYAnchor = currentPointF.y - previousYAnchorDistance;

            curvePath.cubicTo(currentXAnchor, currentYAnchor, previousXAnchor, previousYAnchor, currentPointF.x, currentPointF.y);
        }
        // The corner effect on linePaint rounds the path further as it is stroked.
        canvas.drawPath(curvePath, linePaint);
    }

    private void drawLabels(Canvas canvas) {
        float leftX = 0;
        // Cleared on every draw so that hit testing always uses the current layout.
        xPositions.clear();
        float margin = (float)viewWidth * 0.082f;
        float length = (float)viewWidth * 0.16f;

        for (int i = 0; i < items.size(); i++) {
            cellRect.set(leftX, getTop(), (leftX + margin), viewHeight);
            String date = CommonUtil.dateToStr(items.get(i).getDate(), "yyyy.MM.dd");
            String[] splitDate = date.split("\\.");
            // The selected item gets a different date colour, a dashed vertical guide from the
            // baseline upward, and the selected bitmap in place of the dot.
            if(i == selectedIndex) {

                if (splitDate.length > 0) {
                    textPaint.setColor(ContextCompat.getColor(context, 2131099881));
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(splitDate[0], 0, splitDate[0].length(), bounds);
                    canvas.drawText(splitDate[0], cellRect.centerX(), viewHeight - CommonUtil.convertDpToPixel(47), textPaint);
                    canvas.drawText(splitDate[1] + "." + splitDate[2], cellRect.centerX(), viewHeight - CommonUtil.convertDpToPixel(30), textPaint);
                }
                guidePath.reset();
                // drawFillRange changed dashPaint's colour earlier in the same draw, so it is set
                // back here before the guide is drawn.
                dashPaint.setColor(ContextCompat.getColor(context, 2131099917));

                guidePath.moveTo(cellRect.centerX(), baselineY);
                guidePath.lineTo(cellRect.centerX(), getTop());
                canvas.drawPath(guidePath, dashPaint);                                                               // 선택된 날짜 부분.

                canvas.drawBitmap(selectedBitmap, cellRect.centerX() - selectedBitmap.getWidth() / 2, valueToY(items.get(i).getValue()) - (selectedBitmap.getWidth() / 2), null);

            }else{
                if (splitDate.length > 0) {
                    textPaint.setColor(ContextCompat.getColor(context, 2131099742));
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(splitDate[0], 0, splitDate[0].length(), bounds);
                    canvas.drawText(splitDate[0], cellRect.centerX(), viewHeight - CommonUtil.convertDpToPixel(47), textPaint);
                    canvas.drawText(splitDate[1] + "." + splitDate[2], cellRect.centerX(), viewHeight - CommonUtil.convertDpToPixel(30), textPaint);
                }
                canvas.drawBitmap(dotBitmap, cellRect.centerX() - dotBitmap.getWidth() / 2, valueToY(items.get(i).getValue()) - (dotBitmap.getHeight() / 2), null);
            }

            // A centre is skipped only when it is 0, which happens only when viewWidth is 0.
            // Otherwise xPositions stays index-aligned with items.
            if (cellRect.centerX() != 0) {
                xPositions.add(cellRect.centerX());
            }
            leftX += length;
        }
    }

    /**
     * Y축.
     */
    private float valueToY(double value) {
        // 지표 1을 넘어갔을 경우. 값 : unitHeight
        if (bodyData.getMaxValue() <= value){
            return unitHeight;
        } else if (Double.parseDouble(rangeValues[1]) <= value && value < bodyData.getMaxValue()){
            // Uses the same four-band mapping as MyBodyAllGraphView.valueToY. Values at or above
            // the maximum go to unitHeight, and values at or below the minimum go to baselineY.
            // The two inner boundaries come from rangeValues[1] and rangeValues[2].
            return (float) (unitHeight * 2 - ((unitHeight / (bodyData.getMaxValue() - Double.parseDouble(rangeValues[1]))) *
                    (value - Double.parseDouble(rangeValues[1]))));
        } else if (Double.parseDouble(rangeValues[2]) <= value && value < Double.parseDouble(rangeValues[1])) {
            return (float)(unitHeight * 3 - ((unitHeight / (Double.parseDouble(rangeValues[1]) - Double.parseDouble(rangeValues[2]))) *
                    (value - Double.parseDouble(rangeValues[2]))));
        } else if (bodyData.getMinValue() < value && value < Double.parseDouble(rangeValues[2])) {
            return (float)(baselineY - ((unitHeight / (Double.parseDouble(rangeValues[2]) - bodyData.getMinValue())) *
                    (value - bodyData.getMinValue())));
        } else {
            return baselineY;
        }
    }

    /**
     * 레퍼런스 선 그려주기.
     */
    private void drawGuideLines(Canvas canvas) {
        // The three band boundaries are drawn at fixed heights of 1, 2 and 3 units, without
        // labels, whatever values rangeValues holds.
        axisPaint.setStrokeWidth(CommonUtil.convertDpToPixel(1));
        axisPaint.setColor(ContextCompat.getColor(context, 2131099774));
        canvas.drawLine(getLeft(), unitHeight, contentWidth, unitHeight, axisPaint);
        canvas.drawLine(getLeft(), unitHeight * 2, contentWidth, unitHeight * 2, axisPaint);
        canvas.drawLine(getLeft(), unitHeight * 3, contentWidth, unitHeight * 3, axisPaint);
    }

    /**
     * 정상범위 구역 색 채우기, 정상범위 구역 경계선 그리기
     */

    private void drawFillRange(Canvas canvas) {
        fillPath.reset();
        // guidePath is shared with drawLabels, which resets it again before drawing the selection
        // guide.
        guidePath.reset();

        // 채우기.
        dashPaint.setColor(ContextCompat.getColor(context, 2131099954));

        // The fill spans from getLeft() to contentWidth. It reaches down to the baseline when the
        // range starts at the chart minimum, and otherwise stops at the range minimum's y.
        if(bodyData.getFillRangeMin() == bodyData.getMinValue()) {
            fillPath.moveTo(getLeft(), baselineY);
            fillPath.lineTo(getLeft(), valueToY(bodyData.getFillRangeMax()));
            fillPath.lineTo(contentWidth, valueToY(bodyData.getFillRangeMax()));
            fillPath.lineTo(contentWidth, baselineY);
        }else{
            fillPath.moveTo(getLeft(), valueToY(bodyData.getFillRangeMin()));
            fillPath.lineTo(getLeft(), valueToY(bodyData.getFillRangeMax()));
            fillPath.lineTo(contentWidth, valueToY(bodyData.getFillRangeMax()));
            fillPath.lineTo(contentWidth, valueToY(bodyData.getFillRangeMin()));
        }

        // The top and bottom dashed borders are drawn only on edges that do not meet the chart's
        // maximum or minimum.
        if(bodyData.getFillRangeMax() != bodyData.getMaxValue()) {
            guidePath.moveTo(getLeft(), valueToY(bodyData.getFillRangeMax()));
            guidePath.lineTo(contentWidth, valueToY(bodyData.getFillRangeMax()));
        }

        if(bodyData.getFillRangeMin() != bodyData.getMinValue()) {
            guidePath.moveTo(getLeft(), valueToY(bodyData.getFillRangeMin()));
            guidePath.lineTo(contentWidth, valueToY(bodyData.getFillRangeMin()));
        }

        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(guidePath, dashPaint);
    }

    /**
     * 클릭버튼.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On release, the first item whose stored centre lies strictly within 100 of the touch x
        // is selected. Example: with centres 44.28 and 217.08, a touch at 150 misses the first
        // (105.72 away) and selects index 1. Windows of neighbouring items overlap, and the lower
        // index wins.
        int action = event.getAction();
        float x = event.getX();

        if (action == MotionEvent.ACTION_UP) {
            for (int i = 0; i < items.size(); i++) {
                if (xPositions.get(i) + 100 > x && xPositions.get(i) - 100 < x) {
                    selectedIndex = i;
                    if (clickCallback != null) {
                        clickCallback.onItemClicked(i);
                    }
                    invalidate();
                    return true;
                }
            }
        }

        // Every event is consumed, including the initial down, so that the view keeps receiving
        // the gesture until its release.
        return true;
    }

    /**
     * No redraw is requested here, so the new selection appears on the next draw.
     */
    public void setOnSelectedItem(int selectedIndex, IListClickCallback clickCallback) {
        this.selectedIndex = selectedIndex;
        this.clickCallback = clickCallback;
    }

    public void setMyBodyAllData(MyBodyAllData bodyData){
        this.bodyData = bodyData;
        // bodyData must be non-null. No invalidate is called, so the data is used from the next
        // draw onward.
        this.rangeValues = bodyData.getStrYValue();
    }
}
