/*
 * Shows one body measurement as a header (type, unit, value, date), a horizontally scrolling graph
 * and a Y axis drawn by hand. A caller sets the texts and listeners, then calls setGraphList. It
 * dedupes and date-sorts the points in the caller's list and derives a padded value range. On the
 * next layout pass it swaps a new MyBodyGraphView into the scroll view with one point selected.
 * Selecting a point updates the header and selectedIndex, which the delete button reports.
 * Releasing a touch while the graph is scrolled to its left edge asks a listener for more data,
 * and onDraw reads the children's measured sizes to draw the axis labels and lines.
 */
package care.shp.services.menu.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.utils.CommonUtil;
import care.shp.interfaces.IListClickCallback;
import care.shp.model.data.GraphModel;
import care.shp.model.data.MyBodyAllData;
import care.shp.model.server.MyBodyDetailModel;
import care.shp.services.menu.activity.MyBodyAllInquiryActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyBodyView extends LinearLayout implements View.OnClickListener,
        Comparator<GraphModel> {
    private Context context;
    // 머릿부분
    private MyBodyTopView topView;
    private ImageView inquiryButton;
    private TextView deleteButton;
    // 그래프부분
    private CustomHorizontalScrollView scrollView;
    private LinearLayout headerLayout;
    private LinearLayout graphContainer;
    // 특정영역
    private int lineTop;
    private int graphWidth;
    private Paint textPaint, linePaint;
    private int headerHeight;
    /**
     * Three Y-axis labels. They start as three nulls, which drawAxis skips, until bodyData
     * supplies strings.
     */
    private String[] yLabels = new String[3];

    private MyBodyAllData bodyData;
    /**
     * Index of the selected point in the sorted list passed to setGraphList. The delete button
     * reports this index.
     */
    private int selectedIndex;
    private OnScrollRequestData scrollRequestListener;
    private OnMyBodyDeleteListener deleteListener;
    private OnMyBodySelectPositionListener selectListener;

    public MyBodyView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public MyBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // A LinearLayout skips onDraw by default; clearing this flag lets drawAxis run.
        setWillNotDraw(false);
        LayoutInflater inflate = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so rootView is the layout's own root and is added
        // below as a single child.
        View rootView = inflate.inflate(R.layout.layout_mybody_view, this, false);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.ll_text_container);
        graphContainer = (LinearLayout) rootView.findViewById(R.id.ll_graph_container);
        topView = (MyBodyTopView) rootView.findViewById(R.id.group_mybody_top_view);
        deleteButton = (TextView) rootView.findViewById(R.id.tv_mybody_delete);
        inquiryButton = (ImageView) rootView.findViewById(R.id.iv_mybody_inquiry);
        scrollView = (CustomHorizontalScrollView) rootView.findViewById(R.id.hsv_graph);
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the release is checked. If the user lets go while the graph is scrolled
                // fully left, the listener is asked for more data. Returning false keeps the
                // scroll view's own scrolling working.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (scrollView.getScrollX() == 0 && scrollRequestListener != null)
                        scrollRequestListener.onScrollChange();
                }
                return false;
            }
        });
        // 텍스트(축정보) 그리기용 페인트 설정
        textPaint = new Paint();
        textPaint.setTextSize(CommonUtil.convertDpToPixel(11));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(ContextCompat.getColor(context, R.color.main_title));
        textPaint.setDither(true);

        //선 그리기용
        linePaint = new Paint();
        linePaint.setStrokeWidth(CommonUtil.convertDpToPixel(1));
        linePaint.setColor(ContextCompat.getColor(context, R.color.divider_light));

        deleteButton.setOnClickListener(this);
        inquiryButton.setOnClickListener(this);

        addView(rootView);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mybody_inquiry:
                Intent intent = new Intent(context, MyBodyAllInquiryActivity.class);
                // bodyData is set only in setGraphList; before that call the code is null. The
                // cast below requires the view's context to be an Activity.
                intent.putExtra("intent_data", bodyData != null ? bodyData.getItmCd() : null);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0); // 애니메이션 효과 없애기
                break;
            case R.id.tv_mybody_delete:
                // Requires a delete listener to have been set. The index is the one last chosen in
                // the graph or set by setGraphList.
                deleteListener.onMyBodyDelete(selectedIndex);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //측정이 완료된 직후에 레이아웃의 높이와 너비를 구할 수 있다
        super.onDraw(canvas);

        // These sizes exist only after measuring, so they are read on each draw rather than at
        // inflation.
        headerHeight = headerLayout.getMeasuredHeight();
        graphWidth = graphContainer.getMeasuredWidth();

        lineTop = graphContainer.getMeasuredHeight() + CommonUtil.convertDpToPixel(36);

        drawAxis(canvas);
    }

    /**
     * Changes the caller's list in place: it is replaced by its distinct elements, as GraphModel
     * equality defines them, sorted by numeric date. The list must therefore be non-empty and
     * every date must parse as an int. Type 0 selects the newest point and scrolls to it. Any
     * other type selects pos, falling back to the newest point when pos is out of range.
     */
    public void setGraphList(int type, int pos, List<GraphModel> list, MyBodyDetailModel.RS.MyBodyData bodyData) {
        double originMinValue, originMaxValue;

        originMinValue = bodyData.minValue;
        originMaxValue = bodyData.maxValue;

        Set<GraphModel> graphList = new HashSet<>();

        graphList.addAll(list);
        list.clear();
        list.addAll(graphList);

        Collections.sort(list, this);

        double graphMinValue = list.get(0).getValue();
        double graphMaxValue = list.get(0).getValue();

        for (int i = 0; i < list.size(); i++) {

            if (graphMaxValue < list.get(i).getValue()) {
                graphMaxValue = list.get(i).getValue();
            }
            if (graphMinValue > list.get(i).getValue()) {
                graphMinValue = list.get(i).getValue();
            }
        }

        // Pads the range by 10% on each side, e.g. values 100..140 become 90..154.
        graphMaxValue *= 1.1;
        graphMinValue *= 0.9;

        // 최소값 판정은 이미 조정된 최대값을 기준으로 한다
        if (graphMinValue > originMaxValue || graphMaxValue < originMinValue) {
            // If the padded graph range and the record's min..max do not overlap, the upper bound
            // becomes 0; e.g. graph 90..154 against a record of 200..250 gives 0.
            originMaxValue = 0;
        } else {
            // Otherwise the bound is clipped into the graph range: graph 90..154 with record
            // 80..120 keeps max 120, and the next statement raises min to 90.
            originMaxValue = graphMaxValue > originMaxValue ? originMaxValue : graphMaxValue;
        }
        // Because originMaxValue was reassigned above, a non-overlap leaves it at 0, and for
        // positive graph values graphMinValue > 0 then zeroes the minimum too.
        originMinValue = graphMinValue > originMaxValue || graphMaxValue < originMinValue ? 0
                : graphMinValue > originMinValue ? graphMinValue : originMinValue;

        // Stored for the drawAxis labels, for the graph view and for the inquiry button's item
        // code.
        this.bodyData = new MyBodyAllData(bodyData.itmCd, originMinValue, originMaxValue, graphMinValue, graphMaxValue);

        // The graph view is built on the next layout pass. The listener removes itself at the end,
        // so it runs once per setGraphList call.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int position;
                MyBodyGraphView graphView;

                if (type == 0) {
                    position = list.size() - 1;
                    graphView = new MyBodyGraphView(context, list);
                } else {
                    position = pos < list.size() && pos >= 0 ? pos : list.size() - 1;
                    graphView = new MyBodyGraphView(context, position, list);
                }

                setMyBodyDate(CommonUtil.dateToStr(list.get(position).getDate(), "yyyy.MM.dd"));
                setValueText(CommonUtil.toNumFormatObject(list.get(position).getValue(),
                        "#.#", "0"));

                // Resets the selection on every rebuild so that delete targets the point shown as
                // selected.
                selectedIndex = position;
                // Taps update the header directly and report the new index, which the fragment
                // keeps so it can reselect that point after a reload.
                graphView.setOnSelectedItem(position, new IListClickCallback() {
                    @Override
                    public void onItemClicked(int position) {
                        selectedIndex = position;

                        topView.setMyBodyDate(CommonUtil.dateToStr(list.get(position).getDate(), "yyyy.MM.dd"));
                        topView.setValueText(CommonUtil.toNumFormatObject(list.get(position).getValue(),
                                "#.#", "0"));

                        if (selectListener != null)
                            selectListener.onMyBodySelect(selectedIndex);
                    }
                });
                graphView.setMyBodyAllData(MyBodyView.this.bodyData);

                // Replaces any previous graph so the scroll view holds only one child.
                scrollView.removeAllViews();
                scrollView.addView(graphView);

                if (type == 0)
                    scrollView.moveRightScrollOnLayout();

                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void drawAxis(Canvas canvas) {

        // chartHeight is the header container's height less lineTop and 65dp. gap splits it in
        // four, so the three labels sit at 1, 2 and 3 gaps below lineTop and the lower line sits
        // at 4.
        float chartHeight = headerHeight - lineTop - CommonUtil.convertDpToPixel(65);

        float gap = chartHeight / 4; // 가상의 차트를 4등분

        float left = CommonUtil.convertDpToPixel(12);
        Rect bounds = new Rect();

        // Y축 텍스트
        if (bodyData != null)
            yLabels = bodyData.getStrYValue();

        //Y축 텍스트 중 가장 넓은 폭을 구한다. 최소 "100"의 폭을 사용한다.
        float textHeight = textPaint.measureText("100");
        // Despite its name, textHeight holds a width: the widest label. It is used below as the
        // right edge of the right-aligned text so the labels line up.
        for (String str : yLabels) {
            if (TextUtils.isEmpty(str))
                continue;

            float ntextHeight = textPaint.measureText(str);
            if (ntextHeight > textHeight)
                textHeight = ntextHeight;
        }

        for (int i = 0; i < yLabels.length; i++) {
            if (TextUtils.isEmpty(yLabels[i]))
                continue;

            textPaint.getTextBounds(yLabels[i], 0, yLabels[i].length(), bounds);

            // Centres the label on its gap line by adding half of its measured height.
            float top = lineTop + (i + 1) * gap + bounds.height() / 2;
            canvas.drawText(yLabels[i], left + textHeight, top, textPaint);
        }

        linePaint.setStrokeWidth(CommonUtil.convertDpToPixel(1));
        linePaint.setColor(ContextCompat.getColor(context, R.color.divider_light));

        // 위쪽 가로선
        canvas.drawLine(getLeft(), lineTop, graphWidth, lineTop, linePaint);

        // 아래 가로선
        float bottomLineY = (lineTop + gap * 4) + bounds.height() / 2;
        // The lower line uses the bounds of the last non-empty label drawn, so if every label is
        // empty it sits exactly four gaps below lineTop.
        canvas.drawLine(getLeft(), bottomLineY, graphWidth, bottomLineY, linePaint);
    }

    public void setTypeText(String text) {
        if (topView != null) topView.setTypeText(text);
    }

    public void setUnitText(String text) {
        if (topView != null) topView.setUnitText(text);
    }

    public void setValueText(String text) {
        if (topView != null) topView.setValueText(text);
    }

    public void setMyBodyDate(String text) {
        if (topView != null) topView.setMyBodyDate(text);
    }

    public void setOnScrollRequestData(OnScrollRequestData listener) {
        this.scrollRequestListener = listener;
    }

    public void setOnMyBodyDeleteListener(OnMyBodyDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setOnMyBodySelectListener(OnMyBodySelectPositionListener listener) {
        this.selectListener = listener;
    }

    @Override
    public int compare(GraphModel o1, GraphModel o2) {
        // Dates must be numeric strings such as yyyyMMdd. Parsing them as ints gives chronological
        // order, and a non-numeric date throws NumberFormatException.
        return Integer.compare(Integer.parseInt(o1.getDate()), Integer.parseInt(o2.getDate()));
    }

    /**
     * Called when a touch is released while the graph is scrolled to its left edge.
     */
    public interface OnScrollRequestData {
        void onScrollChange();
    }

    /**
     * Receives selectedIndex when the delete button is pressed.
     */
    public interface OnMyBodyDeleteListener {
        void onMyBodyDelete(int pos);
    }

    public interface OnMyBodySelectPositionListener {
        void onMyBodySelect(int pos);
    }
}
