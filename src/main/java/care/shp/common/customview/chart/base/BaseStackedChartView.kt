/*
 * Base for stacked charts: when the data holds any non-zero value it is handed to drawStacked,
 * otherwise drawEmpty is called, and subclasses override both. Each piece gets a fill paint
 * coloured from a repeating palette, created on first request and then cached. startAnimation
 * moves animationValue from 0 to 1 over a second, and applyAnimation scales each value by it, so
 * all pieces grow together.
 */
package care.shp.common.customview.chart.base

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet

import care.shp.R

abstract class BaseStackedChartView(context: Context, attribute: AttributeSet? = null) :
    BaseChartView(context, attribute), IBaseChart {

    override var anchor = ChartAnchorType.START_TOP

    init {
        // Runs after the START_TOP default is assigned to anchor, so nothing it sets is
        // overwritten by that default.
        readLayoutAnchor(attribute)
    }

    open var pieceColorList = listOf(
        R.color.color_ff6140,
        R.color.color_ffad42,
        R.color.color_18df8d,
        R.color.color_b573fa,
        R.color.color_9acdff,
        R.color.color_fa8574,
        R.color.color_63c2d0
    )

    private val piecePaints = ArrayList<Paint>()

    override fun createDataPath(path: Path, dataList: List<Number>): Path {
        return path
    }

    override fun drawData(canvas: Canvas) {
        super.drawData(canvas)

        // A list of only zeros counts as empty, so [0.0, 0.0] goes to drawEmpty.
        if (data.isNotEmpty() && data.filter { it != 0.0 }.isNotEmpty()) {
            drawStacked(canvas, data)
        } else {
            drawEmpty(canvas)
        }
    }

    open fun drawStacked(canvas: Canvas, dataList: List<Double>) {

    }

    open fun drawEmpty(canvas: Canvas) {

    }

    /**
     * At animationValue 0.5, a value of 40 is drawn as 20.
     */
    override fun applyAnimation(value: Double): Double {
        return value * animationValue
    }


    override fun drawOverlay(canvas: Canvas, dataList: List<Number>, paint: Paint) {
    }

    override fun initPaints() {
        super.initPaints()
    }

    /**
     * Colours repeat past the end of the list: with seven colours, index 9 uses index 2.
     */
    fun pieceColorAt(index: Int): Int {
        val _index = if (index >= pieceColorList.size){
            index % pieceColorList.size
        } else {
            index
        }
        return pieceColorList[_index]
    }

    /**
     * A missing paint is appended at the end rather than at index, so indices should be asked for
     * in order from 0; a cached paint keeps its colour even if pieceColorList changes later.
     */
    fun piecePaintAt(index: Int): Paint {
        return if (index >= 0 && index < piecePaints.size) {
            piecePaints[index]
        } else {
            piecePaints.add(Paint().apply {
                color = context.getColor(pieceColorAt(index))
                style = Paint.Style.FILL
            })
            piecePaints.last()
        }
    }

    override fun startAnimation() {
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
        // With no data no animator is created and animationValue keeps its last value.
        if (data.isNotEmpty()) {
            animator = ValueAnimator.ofFloat(0f, 1f)
            animator?.duration = 1000
            animator?.addUpdateListener {
                animationValue = (it.animatedValue as Float?)?.toDouble() ?: 0.0
                invalidate()
            }
            animator?.start()
        }
    }

    init {
        setOnClickListener { updateView() }
    }
}
