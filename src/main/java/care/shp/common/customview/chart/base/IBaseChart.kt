/*
 * Calls a chart view provides for preparing paints and canvas, drawing data, animating and
 * refreshing.
 */
package care.shp.common.customview.chart.base

import android.graphics.Canvas

interface IBaseChart {
    fun initPaints()
    fun startAnimation()
    fun drawData(canvas: Canvas)
    fun initCanvas()
    fun updateView()
}
