/*
 * Plots stored three-axis samples as coloured points and keeps the view scrolled to the newest
 * one. updateData, called per sensor event, copies each sample into data and keeps a running min,
 * max and mean of its second value. A Timer calls updateView, which posts to the current
 * activity's UI thread. There, scrollToLatest widens the spacer to fit all samples and scrolls the
 * parent HorizontalScrollView to the end. onDraw places sample i at x = spacing*(i+1) and each
 * value at baseY - value*10. The timer is cancelled on detach and recreated on reattach.
 */
package care.shp.proto.sensor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import care.shp.SHPApplication
import care.shp.library.util.DisplayUtil

import java.util.TimerTask

class SensorGraphView : LinearLayout
{
    private val strokeWidth = DisplayUtil.convertDpToPixel(3f)
    private val spacing = DisplayUtil.convertDpToPixel(8f)

    // Data
    val data: ArrayList<FloatArray> = arrayListOf()
    // Running statistics of item[1] only: the first sample sets them all, and each later sample
    // updates them in updateData.
    var minValue : Float = 0f
    var maxValue : Float = 0f
    var avgValue : Float = 0f
    var totalSumValue : Float = 0f
    var totalCount : Int = 0

    // Paint
    private val whitePaint = Paint().apply { color = Color.WHITE; strokeWidth = this@SensorGraphView.strokeWidth.toFloat() }
    private val bluePaint  = Paint().apply { color = Color.BLUE; strokeWidth = this@SensorGraphView.strokeWidth.toFloat() }
    private val greenPaint = Paint().apply { color = Color.GREEN; strokeWidth = this@SensorGraphView.strokeWidth.toFloat() }
    // Pixel row for value zero, recomputed in each onDraw as 40 dp above the bottom edge.
    private var baseY = 0f
    // A TimerTask cannot be scheduled again after its timer is cancelled, so onAttachedToWindow
    // builds a new task along with the new timer.
    private var updateTask: TimerTask = object: TimerTask() { override fun run() { updateView() } }
    private var timer: java.util.Timer? = null

    private val button : Button
    private val spacer : View

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    {
        button = Button(context).apply {
            layoutParams = LayoutParams(DisplayUtil.convertDpToPixel(100f), DisplayUtil.convertDpToPixel(40f))
        }

        // The spacer is the only child added, and its width is what gives the strip its scrollable
        // length.
        spacer = View(context).apply {

        }.also {
            this@SensorGraphView.addView(it)
        }

        // Starts at construction; the first run comes after 1000 ms and then every 2000 ms, on the
        // timer's own thread.
        timer = java.util.Timer().apply { schedule(updateTask, 1000, 2000) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // On first attach the constructor's timer still exists, so a new one is made only after a
        // detach has cleared it.
        if (timer == null) {
            updateTask = object: TimerTask() { override fun run() { updateView() } }
            timer = java.util.Timer().apply { schedule(updateTask, 1000, 2000) }
        }
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }

    private fun scrollToLatest(graphView: SensorGraphView) {
        graphView.spacer.let {
            (it.layoutParams as LayoutParams).let { layoutParam ->
                layoutParam.width = (graphView.data.size * graphView.spacing) + graphView.spacing
                it.layoutParams = layoutParam
                // post defers the scroll until after the new width is laid out, so spacer.width is
                // the updated value; the parent must be a HorizontalScrollView or this cast
                // throws.
                graphView.post { (graphView.parent as HorizontalScrollView).scrollTo(graphView.spacer.width, 0) }
            }
        }
    }

    fun toScreenY(value: Float): Float {
        // Ten pixels per unit, with larger values drawn higher: for baseY 500, a value of 9.8 maps
        // to 402.
        return baseY - (value * 10)
    }

    override fun onDraw(canvas: Canvas) {
        baseY = (measuredHeight - DisplayUtil.convertDpToPixel(40f)).toFloat()

        for (i in 0 until data.size) {
            val sample : FloatArray = data[i]
            canvas.run {
                // Sample 0 sits at spacing and sample 1 at 2 × spacing, matching the width
                // scrollToLatest gives the spacer.
                val spaceStartX = (spacing + (i * spacing)).toFloat()
                drawPoint(spaceStartX, toScreenY(sample[0])  , whitePaint)
                drawPoint(spaceStartX, toScreenY(sample[1])  , bluePaint)
                drawPoint(spaceStartX, toScreenY(sample[2]), greenPaint)
                // Index labels sit on the bottom edge, inside the 40 dp band below baseY.
                drawText(i.toString(), spaceStartX, height.toFloat(), whitePaint)
            }
        }

        super.onDraw(canvas)
    }



    // DATA - 센서에서 넘어온 데이터를 이 곳에 저장
    fun updateData(item: FloatArray) {
        // Only the second axis feeds the statistics; all three axes are still stored below.
        item[1].let { currentData ->
            if (this.data.isEmpty()) {
                minValue = currentData
                maxValue = currentData
                avgValue = currentData
                totalSumValue = currentData
                totalCount = 1
            } else {
                if (minValue > currentData) {
                    minValue = currentData
                    println("""${javaClass.simpleName} :: updateData ==> minValue:${minValue}""")
                }
                if (maxValue < currentData) {
                    maxValue = currentData
                    println("""${javaClass.simpleName} :: updateData ==> maxValue:${maxValue}""")
                }
                totalSumValue += currentData
                // The pre-increment counts the new sample before dividing: after values 2 and 4,
                // the count is 2 and the average is 3.
                avgValue = totalSumValue / (++totalCount)
            }
        }
        // A copy of the array is stored.
        this.data.add(item.copyOf())
    }

    // VIEW - 센서 데이터를 바탕으로 그래프를 그리기 위해 뷰를 업데이트
    fun updateView() {
        // Runs on the timer thread, so the scroll is handed to the UI thread of the activity the
        // application reports as current; if there is none, nothing happens.
        SHPApplication.getInstance().currentActivity?.runOnUiThread {
            this.let { scrollToLatest(it) }
        }
    }

}
