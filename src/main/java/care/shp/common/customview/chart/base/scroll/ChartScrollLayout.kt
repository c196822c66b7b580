/*
 * Hosts a horizontally scrolling chart from an inflated layout: a HorizontalScrollView holds a
 * container of BaseChartView children plus a ChartComponentView overlay. A tap is turned into a
 * column index from the tap position, the scroll offset and columnSize. That index is scrolled
 * into view, pushed to the component and reported to the listener when it changes. bind() reads
 * the scroll view's measured width, so it needs a laid-out view. It sizes the component and every
 * child to columnSize pixels per item, while onDraw paints horizontal grid lines before the
 * children draw.
 */
package care.shp.common.customview.chart.base.scroll

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.text.SpannableString
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import androidx.core.view.GestureDetectorCompat
import care.shp.R
import care.shp.common.customview.chart.base.BaseChartView
import care.shp.library.util.DisplayUtil
import kotlin.math.min

class ChartScrollLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var gridPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        color = context.getColor(R.color.color_e1e1e1)
    }
    private val path = Path()

    private lateinit var scrollView: HorizontalScrollView
    private val chartContainer: FrameLayout
    private lateinit var component: ChartComponentView

    /**
     * Only views that are BaseChartView instances are tracked here, and only through
     * addView(View).
     */
    private val childCharts = arrayListOf<BaseChartView?>()

    // 리스너에 마지막으로 전달된 focus index
    private var focusedIndex: Int = 0

    // 전체 데이터 기준의 선택 index
    private var selectedIndex: Int = 0

    // 현재 화면에 보이는 View 기준의 focus index
    private var viewportIndex: Int = 0
    /**
     * Caps tap indices at the last data index; it is 0 until bind runs and -1 after binding empty
     * data.
     */
    private var lastIndex = 0

    /**
     * Because this type is nested, onFocusChangedListener takes this one-argument form, not the
     * package-level two-argument interface.
     */
    fun interface OnFocusChangedListener {
        fun onFocusChanged(index: Int)
    }

    var onFocusChangedListener: OnFocusChangedListener? = null

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val x = e.x
            // Example: columnSize 165, scrollX 330, tap x 100 gives (330+100)/165 = 2.6, truncated
            // to 2, then capped by lastIndex.
            selectedIndex = min(((scrollView.scrollX + x) / columnSize).toInt(), lastIndex)
            viewportIndex = min((x / columnSize).toInt(), lastIndex)
            // Scrolls so the selected column lands three columns from the left edge;
            // HorizontalScrollView clamps negative or too-large targets.
            scrollView.smoothScrollTo((selectedIndex - 3) * columnSize, 0)
            component.selectedItemAbsoluteIndex = selectedIndex
            // The listener fires only when the selection actually changes.
            if (focusedIndex != selectedIndex) {
                focusedIndex = selectedIndex
                onFocusChangedListener?.onFocusChanged(focusedIndex)
            }
            // Returning true lets the touch listener consume the tap's up event.
            return true
        }
    }
    private val gestureDetector = GestureDetectorCompat(context, gestureListener)

    /**
     * Pixel defaults, replaced by XML dimensions when present.
     */
    var columnSize = DisplayUtil.convertDpToPixel(55f)
    var focusInfoArea = DisplayUtil.convertDpToPixel(73f)
    var axisArea = DisplayUtil.convertDpToPixel(30f)
    private var defaultLineCount = 6
    /**
     * Number of grid lines drawn: 5 by default, and bind sets 3 when more than one chart is
     * attached.
     */
    private var lineCount = defaultLineCount -1

    init {
        setWillNotDraw(false)

        // styleable index: 0 = axisArea, 1 = columnSize, 2 = focusInfoArea
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ChartScrollLayout, 0, 0)
        if (ta.hasValue(1)) {
            columnSize = ta.getDimensionPixelSize(1, columnSize)
        }
        if (ta.hasValue(2)) {
            focusInfoArea = ta.getDimensionPixelSize(2, focusInfoArea)
        }
        if (ta.hasValue(0)) {
            axisArea = ta.getDimensionPixelSize(0, axisArea)
        }
        // The typed array must be recycled after the reads above.
        ta.recycle()

        LayoutInflater.from(context)
            .inflate(R.layout.layout_program_report_scroll_chart, this, true)

        scrollView = findViewById<HorizontalScrollView>(R.id.horizontal_scroll)
        chartContainer = findViewById<FrameLayout>(R.id.container_chart)
        component = findViewById<ChartComponentView>(R.id.chart_component)
        // bind() pushes these same values again, so later changes to the sizes take effect there.
        component.rowSize = columnSize.toDouble()
        component.focusInfoArea = focusInfoArea.toFloat()
        component.axisArea = axisArea.toFloat()

        // Keeps the overlay's notion of horizontal offset in step with scrolling.
        scrollView.setOnScrollChangeListener { _, scrollX, _, _, _ ->
            component.scrollLeft = scrollX
        }

        scrollView.setOnTouchListener { _, event ->
            event != null && gestureDetector.onTouchEvent(event)
        }
    }

    override fun addView(child: View?) {
        if (child is BaseChartView) {
            childCharts.add(child)
        }
        // Each view is inserted at index 0, so a later view sits beneath earlier ones in drawing
        // order.
        chartContainer.addView(child, 0)
    }

    fun backupState() {
        // Re-sends focusedIndex, which may differ from the selectedIndex just read from the
        // component.
        selectedIndex = component.selectedItemAbsoluteIndex
        component.updateView()
        onFocusChangedListener?.onFocusChanged(focusedIndex)
    }

    fun bind(
        data: List<Double?>, axisLabelList: List<String>, focusLabel: List<SpannableString>
    ) {
        lastIndex = data.lastIndex

        val componentLayoutParams = component.layoutParams
        // Visible width is the scroll view minus its padding and the container's margins; it is 0
        // before layout.
        val scrollViewWidth =
            scrollView.width - scrollView.paddingLeft - scrollView.paddingRight - ((chartContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) - ((chartContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
        // Example: 4 items × 165 = 660 < 1000 available, so the component is 1000 wide; 10 items
        // give 1650 and the chart scrolls.
        if (data.size * columnSize < scrollViewWidth) {
            componentLayoutParams.width = scrollViewWidth
        } else {
            componentLayoutParams.width = data.size * columnSize
        }
        component.layoutParams = componentLayoutParams
        component.z = 1f
        // Null values are drawn as 0.0.
        component.data = data.map { it ?: 0.0 }
        component.xAxisLabelList = axisLabelList
        component.focusLabelList = focusLabel
        component.rowSize = columnSize.toDouble()
        component.focusInfoArea = focusInfoArea.toFloat()
        component.axisArea = axisArea.toFloat()
        if (childCharts.size > 1) {
            component.focusLineColor = R.color.color_2191ff
        }
        lineCount = if (childCharts.size > 1) defaultLineCount - 3 else defaultLineCount - 1
        // Each chart is sized by its own itemCount, not data.size. Its margins leave the
        // focus-info band above and the axis band below.
        childCharts.forEach { chart ->
            chart?.let { targetChart ->
                val childLayoutParams = FrameLayout.LayoutParams(
                    columnSize * targetChart.itemCount, FrameLayout.LayoutParams.MATCH_PARENT
                )
                childLayoutParams.topMargin = focusInfoArea
                childLayoutParams.bottomMargin = axisArea
                targetChart.layoutParams = childLayoutParams
                targetChart.rowSize = columnSize.toDouble()
                targetChart.updateView()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        path.reset()

        // Integer division. Example: height 600, axis 90, focus info 219 give (600−90−219)/5 = 58
        // pixels between lines.
        val divideSpace = (component.height - axisArea - focusInfoArea) / lineCount

        for (i in 0 until lineCount) {
            val y = focusInfoArea + i * divideSpace + component.hornSize
            // Lines are fixed to the scroll view's left edge and do not move with scrolling.
            val startX = scrollView.left.toFloat()
            val endX = component.width.toFloat() + startX
            path.moveTo(startX, y.toFloat())
            path.lineTo(endX, y.toFloat())
        }
        canvas.drawPath(path, gridPaint)
        path.close()

        // Drawing before super and before child dispatch keeps the grid underneath the charts.
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Gives the component the visible inner width.
        component.scrollWidth = measuredWidth - paddingLeft - paddingRight
    }

    fun performState(index: Int) {
        selectedIndex = index
        viewportIndex = index
        restoreState()
    }

    /**
     * Only tracked charts are removed; other views in the container stay.
     */
    override fun removeAllViews() {
        // removeView()가 childCharts를 수정하므로 복사본을 순회
        childCharts.toList().forEach { chart ->
            removeView(chart)
        }
    }

    override fun removeView(view: View?) {
        view?.let {
            if (chartContainer.indexOfChild(view) > -1) {
                chartContainer.removeView(view)
            }
        }
        // The view leaves the tracking list even when it was not in the container.
        childCharts.remove(view)
    }

    /**
     * Re-adding moves the view to the bottom of the container and to the end of childCharts.
     */
    fun replaceView(view: View?) {
        removeView(view)
        addView(view)
    }

    fun restoreState() {
        // Negative indices, such as a tap after binding empty data, skip the restore.
        if (selectedIndex >= 0 && viewportIndex >= 0) {
            component.selectedItemAbsoluteIndex = selectedIndex
            focusedIndex = selectedIndex
            onFocusChangedListener?.onFocusChanged(focusedIndex)
        }
    }
}
