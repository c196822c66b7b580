/*
 * Draws a translucent full-screen overlay. At the top left it prints the device model, OS release
 * and API level, the base server URL and the app version, then tiles a rotated text watermark
 * across the rest of the view. The constructor sets up one shared Paint and the layout, and onDraw
 * uses that Paint for both the info lines and the watermark. drawWatermarkGrid covers the area by
 * calling drawWatermark repeatedly.
 */
package care.shp.services.dashboard.secure

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import care.shp.common.constants.SHPConstant
import care.shp.library.util.AppUtil
import care.shp.library.util.DisplayUtil

class SecureView(applicationContext: Context) : AppCompatImageView(applicationContext) {
    private val paint: Paint = Paint()
    init {
        paint.textSize = 50f
        // The paint must be configured before initLayout and before any draw, since every drawText
        // call reuses it.
        paint.color = Color.parseColor("#FFFBB8")
        initLayout()
    }

    private fun initLayout() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.setBackgroundColor(Color.BLACK)
        // Alpha applies to the whole view, so the black background and all drawn text show only
        // faintly over whatever lies beneath.
        this.alpha = 0.1f
    }

    /**
     * Draws each character of the word separately, stepping 35dp to the right per character, so
     * the word spans about 5 × 35dp from the converted start point.
     */
    fun drawWatermark(pointX: Int, pointY: Int, canvas: Canvas) {
        var x = DisplayUtil.convertDpToPixel(pointX)
        val y = DisplayUtil.convertDpToPixel(pointY)
        "debug".forEach {
            canvas.drawText(it.toString(), x.toFloat(), y.toFloat(), paint)
            x += DisplayUtil.convertDpToPixel(35f)
        }
    }

    /**
     * Both loops are do-while, so at least one watermark is drawn per column and row; both bounds
     * are compared against measuredHeight, including for x. Example: pointY -150 gives rows at
     * -150, 30, 210 and so on while measuredHeight >= y.
     */
    fun drawWatermarkGrid(startX: Int, pointY: Int, canvas: Canvas) {
        var x = startX
        do {
            var y = pointY
            do {
                drawWatermark(x, y, canvas)
                y += 180
            } while (this.measuredHeight >= y)
            x += 200
        } while (this.measuredHeight >= x)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val deviceDescription = "OS Info : release_${Build.MODEL}(${Build.VERSION.RELEASE}, API${Build.VERSION.SDK_INT})"
        canvas.drawText(deviceDescription, DisplayUtil.convertDpToPixel(10f).toFloat(), DisplayUtil.convertDpToPixel(20f).toFloat(), paint)
        canvas.drawText("Svr Url : ${SHPConstant.Url.BASE_URL}", DisplayUtil.convertDpToPixel(10f).toFloat(), DisplayUtil.convertDpToPixel(40f).toFloat(), paint)
        canvas.drawText("App Ver : ${AppUtil.getLocalAppVersionName(context)}", DisplayUtil.convertDpToPixel(10f).toFloat(), DisplayUtil.convertDpToPixel(60f).toFloat(), paint)
        // The rotation happens after the three info lines, so they stay horizontal while every
        // watermark is drawn rotated about the canvas origin.
        canvas.rotate(45f)
        drawWatermarkGrid(0, 30 - 180, canvas)
        // The second grid is offset by half a step (-100 of 200 in x, 90 of 180 in y), so its
        // marks fall between those of the first.
        drawWatermarkGrid(-100, 30 - 90, canvas)
    }
}
