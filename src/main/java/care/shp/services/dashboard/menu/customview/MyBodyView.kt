/*
 * Shows one body measurement series as a card: a top summary of date, value, level, type and unit,
 * a horizontally scrolling graph, and y-axis labels plus a baseline drawn straight onto this
 * view's canvas. setGraphList cleans and sorts the points, works out a y-axis range and stores it
 * in myBodyData, then builds the graph once the scroll view has laid out. onDraw reads child sizes
 * on every pass and draws the axis from myBodyData, so the axis follows the last setGraphList
 * call. Picking a point updates the summary and reports its index to the select listener, and the
 * delete button reports the same index to the delete listener.
 */
package care.shp.services.dashboard.menu.customview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.interfaces.IListClickCallback
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.model.data.GraphModel
import care.shp.model.data.MyBodyAllData
import care.shp.model.server.MyBodyDetailModel
import care.shp.services.my_body.activity.MyBodyAllInquiryActivity

import java.util.Collections

/**
 * Implementing Comparator lets setGraphList pass this view to Collections.sort to put points in
 * date order.
 */
class MyBodyView : LinearLayout, View.OnClickListener, Comparator<GraphModel> {
    private val rootLayout: LinearLayout
    private val topLayout: LinearLayout
    private val topView: MyBodyTopView
    private val expandButton: ImageView
    private val deleteButton: TextView
    private val graphScrollView: CustomHorizontalScrollView
    private var selectListener: OnMyBodySelectPositionListener? = null
    private var deleteListener: OnMyBodyDeleteListener? = null
    private var scrollRequestCallback: OnScrollRequestData? = null

    private var myBodyData: MyBodyAllData? = null
    /**
     * Index into the graph list of the shown point; it stays 0 until the graph is built, and the
     * delete button reports it.
     */
    private var selectedPosition: Int = 0

    /**
     * Reused buffer, refilled from myBodyData and sorted high to low so index 0 is the top label
     * row.
     */
    private val axisYValues = ArrayList<Double>()

    /**
     * Cached in onDraw from child measurements and read by drawAxis; all are 0 until the first
     * draw.
     */
    private var rootHeight = 0
    private var topWidth = 0
    private var graphTop = 0

    private val textPaint : Paint
    private val linePaint : Paint

    constructor(context: Context): super(context) {
        // LinearLayout skips onDraw by default, so without this the axis labels and baseline would
        // never appear.
        setWillNotDraw(false)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated unattached and added by hand below, so the layout root becomes this view's only
        // child.
        val rootView = inflater.inflate(R.layout.layout_my_body_view, this, false)

        rootLayout = rootView.findViewById(R.id.ll_root_view)
        topLayout = rootView.findViewById(R.id.ll_top)
        topView = rootView.findViewById(R.id.mbt_top_view)

        deleteButton = rootView.findViewById(R.id.tv_delete)
        deleteButton.setOnClickListener(this)

        expandButton = rootView.findViewById(R.id.iv_btn_expand)
        expandButton.setOnClickListener(this)

        graphScrollView = rootView.findViewById(R.id.hsv_graph_view)
        graphScrollView.setOnTouchListener { v, event ->
            onGraphTouch(v, event)
        }

        addView(rootView)

        textPaint = Paint()
        textPaint.apply {
            textSize = DisplayUtil.convertDpToPixel(11F).toFloat()
            isAntiAlias = true
            textAlign = Paint.Align.RIGHT
            color = ContextCompat.getColor(getContext(), R.color.color_a2a2a2)
            isDither = true
        }

        linePaint = Paint()
        linePaint.apply {
            strokeWidth = DisplayUtil.convertDpToPixel(1F).toFloat()
            color = ContextCompat.getColor(getContext(), R.color.color_e4e4e4)
        }
    }

    /**
     * Same setup as the one-argument constructor, used when the view is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        setWillNotDraw(false)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(R.layout.layout_my_body_view, this, false)

        rootLayout = rootView.findViewById(R.id.ll_root_view)
        topLayout = rootView.findViewById(R.id.ll_top)
        topView = rootView.findViewById(R.id.mbt_top_view)

        deleteButton = rootView.findViewById(R.id.tv_delete)
        deleteButton.setOnClickListener(this)

        expandButton = rootView.findViewById(R.id.iv_btn_expand)
        expandButton.setOnClickListener(this)

        graphScrollView = rootView.findViewById(R.id.hsv_graph_view)
        graphScrollView.setOnTouchListener { v, event ->
            onGraphTouch(v, event)
        }

        addView(rootView)

        textPaint = Paint()
        textPaint.apply {
            textSize = DisplayUtil.convertDpToPixel(11F).toFloat()
            isAntiAlias = true
            textAlign = Paint.Align.RIGHT
            color = ContextCompat.getColor(getContext(), R.color.color_a2a2a2)
            isDither = true
        }

        linePaint = Paint()
        linePaint.apply {
            strokeWidth = DisplayUtil.convertDpToPixel(1F).toFloat()
            color = ContextCompat.getColor(getContext(), R.color.color_e4e4e4)
        }
    }

    override fun compare(o1: GraphModel, o2: GraphModel): Int {
        // Dates are yyyyMMdd strings, so as integers they compare in calendar order; a null date
        // counts as 0 and sorts first, while a non-numeric date throws.
        val date1 = o1.date?.toInt() ?: 0
        val date2 = o2.date?.toInt() ?: 0
        return date1.compareTo(date2)
    }

    // Asks for more data when the graph is released while scrolled fully to the left.
    private fun onGraphTouch(v: View?, event: MotionEvent?) : Boolean {
        return when (event?.action) {
            MotionEvent.ACTION_UP -> {
                if (graphScrollView.scrollX == 0) {
                    scrollRequestCallback?.onScrollChange()
                }
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // normally.
                false
            }
            else -> {
                false
            }
        }
    }

    private fun drawAxis(canvas: Canvas) {
        // Graph area runs from graphTop down to 64dp above the root's bottom and is split into
        // three rows; with rootHeight 600, graphTop 100 and 64dp = 128px, it is 372px tall with
        // 124px rows.
        val graphHeight = (rootHeight - graphTop).toFloat() - DisplayUtil.convertDpToPixel(64F)
        val graphItemHeight = graphHeight / 3

        val textSize = Rect()
        var maxTextLength = textPaint.measureText("100").toFloat()
        val maxValue = myBodyData?.maxValue ?: 0.0

        // The buffer is refilled only when axis values exist; otherwise the labels from the last
        // draw are drawn again.
        myBodyData?.axisYValue?.let { value ->
            axisYValues.clear()
            axisYValues.addAll(value)
            axisYValues.sortDescending()
        }

        // Baseline at the bottom edge of the graph area, ending at the top layout's measured
        // width.
        canvas.drawLine(
            left.toFloat(),
            graphTop + graphHeight.toFloat(),
            topWidth.toFloat(),
            graphTop + graphHeight.toFloat(),
            linePaint
        )

        // Labels are right-aligned (Paint.Align.RIGHT) against a point 14dp in from the view's
        // right edge.
        val graphWidth = measuredWidth.toFloat() - DisplayUtil.convertDpToPixel(14F).toFloat()
        for ((index, value) in axisYValues.withIndex()) {
            val valueText = formatValue(value)
            if (maxValue > 0.0) {
                textPaint.getTextBounds(valueText, 0, valueText.length, textSize)
                // Adding half the text height centres label i on its row line; in the example,
                // index 2 sits at y = 100 + 248 plus half the text height.
                val lineHeight = graphTop + (graphItemHeight * index) + (textSize.height() / 2)
                canvas.drawText(valueText, graphWidth, lineHeight, textPaint)
                val textLength = textPaint.measureText(valueText)
                if (textLength > maxTextLength) {
                    maxTextLength = textLength
                }
            }
        }
    }

    private fun formatValue(value: Double): String {
        var fixedValue = value.toString()
        // Double.toString writes "65.0" for whole numbers, which stays "65.0", while "72.46"
        // becomes "72.5"; the format uses the default locale's decimal separator.
        if (fixedValue.contains(".")) {
            fixedValue = "%.1f".format(fixedValue.toFloat())
        }
        return fixedValue
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_btn_expand -> {
                // Opens the full inquiry screen, passing the item code under "intent_data"; it is
                // null if setGraphList has not run.
                context.startActivity(Intent(context, MyBodyAllInquiryActivity::class.java).also {
                    it.putExtra("intent_data", myBodyData?.itmCd)
                })
                (context as? Activity)?.overridePendingTransition(0, 0)
            }
            R.id.tv_delete -> deleteListener?.onMyBodyDelete(selectedPosition)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Read during draw because children have only been measured by then; before layout these
        // would be 0.
        rootHeight = rootLayout.measuredHeight
        topWidth = topLayout.measuredWidth
        // Requires the scroll view's parent to be a FrameLayout, or the cast throws; the axis
        // starts 30dp below that parent's top.
        graphTop = (graphScrollView.parent as FrameLayout).top + DisplayUtil.convertDpToPixel(30F)

        drawAxis(canvas)
    }

    fun setGraphList(viewType: Int, currentPos: Int, graphList: MutableList<GraphModel>, model: MyBodyDetailModel.RS.MyBodyData) {
        val minValue = model.minValue
        val maxValue = model.maxValue
        val values = graphList

        // Changes the caller's list in place: duplicates, judged by GraphModel equality, are
        // dropped and the rest sorted by date, and the deferred graph code below reads this same
        // list.
        val set = HashSet<GraphModel>()
        set.addAll(values)
        values.clear()
        values.addAll(set)

        Collections.sort(values, this)

        // An empty list throws here, because the first element seeds the running max and min.
        var valueMax = values[0].value
        var valueMin = values[0].value
        for (item in values.indices) {
            if (valueMax < values[item].value)
                valueMax = values[item].value

            if (valueMin > values[item].value)
                valueMin = values[item].value
        }

        // Pads the data range by 10% on each side: values 60 to 80 give 54 to 88, and against a
        // model range of 40 to 100 the axis becomes 54 to 88; a model max of 85 would cap it at
        // 85.
        val finalMax = valueMax * 1.1
        val finalMin = valueMin * 0.9

        // The y-axis range is the padded data range clamped to the model's range.
        val yAxisMax = if (finalMax < minValue || finalMin > maxValue) {
            0.0
        } else if (finalMax > maxValue) {
            maxValue
        } else {
            finalMax
        }

        // When the padded data lies fully outside the model range both bounds become 0.0, since
        // yAxisMax is already 0 and finalMin exceeds it.
        val yAxisMin = if (finalMax < minValue || finalMin > yAxisMax) {
            0.0
        } else if (finalMin > minValue) {
            finalMin
        } else {
            minValue
        }

        myBodyData = MyBodyAllData(
            model.itmCd,
            yAxisMin,
            yAxisMax,
            finalMin,
            finalMax
        )

        // Graph building waits for the scroll view's layout so the new graph view has a sized
        // parent; the listener removes itself at the end so it runs once per call.
        graphScrollView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Type 0 shows the last point, the newest after sorting; other types keep
                // currentPos when it is a valid index and otherwise fall back to the last point.
                val selectedIndex = when(viewType) {
                    0 -> graphList.size - 1
                    else -> {
                        if (currentPos < graphList.size && currentPos >= 0) currentPos
                        else graphList.size - 1
                    }
                }

                val graphView = when(viewType) {
                    0 -> MyBodyGraphView(context, graphList)
                    else -> MyBodyGraphView(context, selectedIndex, graphList)
                }

                setMyBodyDate(
                    DateUtil.format(
                        graphList[selectedIndex].date, "yyyyMMdd", "yyyy.MM.dd"
                    )
                )
                setValueText(graphList[selectedIndex].value.toString())
                setLevelText(graphList[selectedIndex].level)

                selectedPosition = selectedIndex
                graphView.setOnSelectedItem(selectedIndex, object: IListClickCallback {
                    override fun onItemClicked(position: Int) {
                        // Tapping a point updates the summary and the stored index before
                        // notifying, so a later delete reports the tapped point.
                        selectedPosition = position
                        val data = graphList[position]
                        setMyBodyDate(
                            DateUtil.format(
                                data.date,
                                "yyyyMMdd",
                                "yyyy.MM.dd"
                            )
                        )
                        setValueText(data.value.toString())
                        setLevelText(data.level)
                        selectListener?.onMyBodySelect(selectedPosition)
                    }
                })
                myBodyData?.let { graphView.setMyBodyAllData(it) }
                // Clearing first means a repeated setGraphList replaces the old graph instead of
                // adding a second one.
                graphScrollView.removeAllViews()
                graphScrollView.addView(graphView)
                if (viewType == 0) {
                    // For type 0 the view scrolls to the right end, where the newest point is.
                    graphScrollView.moveRightScrollOnLayout()
                }
                graphScrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    fun setLevelText(levelText: String?) {
        topView.setLevelText(levelText)
    }

    fun setMyBodyDate(myBodyDate: String?) {
        topView.setMyBodyDate(myBodyDate)
    }

    fun setOnMyBodyDeleteListener(onMyBodyDeleteListener: OnMyBodyDeleteListener?) {
        deleteListener = onMyBodyDeleteListener
    }

    fun setOnMyBodySelectListener(onMyBodySelectListener: OnMyBodySelectPositionListener?) {
        selectListener = onMyBodySelectListener
    }

    fun setOnScrollRequestData(onScrollRequestData: OnScrollRequestData?) {
        scrollRequestCallback = onScrollRequestData
    }

    fun setTypeText(typeText: String?) {
        topView.setTypeText(typeText)
    }

    fun setUnitText(unitText: String?) {
        topView.setUnitText(unitText)
    }

    fun setValueText(valueText: String?) {
        topView.setValueText(valueText)
    }

    interface OnMyBodySelectPositionListener {
        fun onMyBodySelect(position: Int)
    }

    interface OnMyBodyDeleteListener {
        fun onMyBodyDelete(position: Int)
    }

    /**
     * Called from onGraphTouch when the graph is released at scroll position 0.
     */
    interface OnScrollRequestData {
        fun onScrollChange()
    }
}
