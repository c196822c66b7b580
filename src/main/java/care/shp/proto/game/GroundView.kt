/*
 * Draws a rounded track shape and moves an inflated marker view along its outline according to a
 * progress value from 0 to 100. onDraw paints a white rounded rectangle with a green inset one and
 * records the outer size. joinUser adds the marker as child 0, and updateDistance repositions that
 * child on each tick. Progress 0 puts the marker midway along the top straight. It then moves
 * left, down the left curve (20–30), right along the bottom (30–70), up the right curve (70–80),
 * and left along the top back to the middle at 100.
 */
package care.shp.proto.game

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import care.shp.R
import care.shp.library.util.DisplayUtil
import kotlin.math.pow
import kotlin.math.sqrt

class GroundView(context: Context, attributeSet: AttributeSet)
    : LinearLayout(context, attributeSet) {

    private var groundPaint = Paint().apply {
        color = Color.WHITE
    }
    private var progressPaint = Paint().apply {
        color = Color.GREEN
    }
    var groundWidth = 0
    var groundHeight = 0
    var basePoint = 0f
    var baseHeight = 0f

    private val userStartX: Float = (DisplayUtil.getScreenWidth() / 2).toFloat() - DisplayUtil.convertDpToPixel(19f)
    private val userMargin = DisplayUtil.convertDpToPixel(16f).toFloat()
    private val userEndX: Float = userStartX - userMargin

    /**
     * Returns the vertical distance from the top of a circle of the given radius down to its arc
     * at horizontal offset x from the centre: radius 150 and x 90 give sqrt(22500 - 8100) = 120,
     * so the result is 30. Offsets beyond the radius yield NaN.
     */
    private fun cornerPositionY(x: Float, radius: Float): Float {
        val y = sqrt(radius.pow(2) - x.pow(2))
        println("${GroundView::class.java.simpleName} :: getCornerPositionY ==> x:$x, y:$y, result:${radius - y}")
        return radius - y
    }

    /**
     * Must run before updateDistance, which moves child 0 and would otherwise find no child. The
     * marker starts at userStartX, 5dp from the top.
     */
    fun joinUser() {
        val user = LayoutInflater.from(context).inflate(R.layout.layout_user_in_ground_view, null).apply {
            x = userStartX
            y = DisplayUtil.convertDpToPixel(5f).toFloat()
        }
        println("${GroundView::class.java.signers} :: joinUser ==> groundWidth:${groundWidth}, groundHeight:${groundHeight}")
        addView(user)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The green rectangle is inset 15dp on every side and uses a corner radius 10dp smaller
        // than the white one.
        val marginX = DisplayUtil.convertDpToPixel(30f).toFloat()
        val marginY = DisplayUtil.convertDpToPixel(50f).toFloat()
        val marginEndX = DisplayUtil.getScreenWidth().toFloat() - DisplayUtil.convertDpToPixel(30f)
        val marginEndY = DisplayUtil.convertDpToPixel(200f).toFloat()
        val radiusX = DisplayUtil.convertDpToPixel(50f).toFloat()
        val radiusY = DisplayUtil.convertDpToPixel(50f).toFloat()
        val progressBarPadding = DisplayUtil.convertDpToPixel(15f)
        val groundShadowMargin = DisplayUtil.convertDpToPixel(10f).toFloat()

        val groundRect = RectF(marginX, marginY, marginEndX, marginEndY)
        val progressRect = RectF(marginX + progressBarPadding, marginY + progressBarPadding, marginEndX - progressBarPadding, marginEndY - progressBarPadding)

        // Refreshed on every draw and zero before the first one.
        groundWidth = (marginEndX - marginX).toInt()
        groundHeight = (marginEndY - marginY).toInt()
        canvas.drawRoundRect(groundRect, radiusX + groundShadowMargin, radiusY + groundShadowMargin, groundPaint)
        canvas.drawRoundRect(progressRect, radiusX, radiusY, progressPaint)
    }

    // 0~100
    fun updateDistance(progress: Float) {
        // Each branch sets x, y or both, and a coordinate left untouched keeps its value from
        // earlier ticks. For example, the bottom straight (30–70) relies on the y set by the
        // 26.5–30 branch.
        val basePointX = DisplayUtil.convertDpToPixel(30f).toFloat()
        getChildAt(0).apply {
            val cornerLength = DisplayUtil.convertDpToPixel(50f).toFloat()
            val reduceSize = DisplayUtil.convertDpToPixel(16f).toFloat()
            val groundMarginY = DisplayUtil.convertDpToPixel(5f).toFloat()
            val cornerDiameter = 2 * cornerLength
            // length of the straight part of the track
            val terraceLength = DisplayUtil.getScreenWidth() - basePointX * 2 - cornerDiameter
            // 40 progress units span the straight. On a 1080px screen where 30dp is 90px and 50dp
            // is 150px, this gives 1080 - 180 - 300 = 600, so each unit is 15px.
            val terraceStep = terraceLength / 40
            // 3.5 units cross a curve horizontally, and 3 units cover cornerLength vertically
            // along a side.
            val cornerStepX = cornerLength / 3.5f
            val cornerStepY = cornerLength / 3f

            when {
                progress < 20f || progress > 80f -> {
                    // Top straight, moving left: progress 0 is 20 steps past the curve end (the
                    // middle), 20 is the left curve's start, 80 is 40 steps (the right end) and
                    // 100 is the middle again.
                    x = reduceSize + cornerLength + terraceStep * ((if (progress < 20f) 20 else 120) - progress)
                    y = groundMarginY
                }

                progress < 23.5f -> {
                    // Upper left curve: x falls from reduceSize + cornerLength at 20 to reduceSize
                    // at 23.5, while the arc offset grows from 0 to cornerLength, lowering y.
                    x = cornerStepX * (23.5f - progress) + reduceSize
                    y = groundMarginY + cornerPositionY(reduceSize + cornerLength - x, cornerLength)
                }

                progress < 26.5f -> {
                    // Left side: only y changes, from cornerLength to cornerDiameter below
                    // groundMarginY, and x stays at reduceSize from the previous branch.
                    y = groundMarginY + cornerLength + cornerStepY * (progress - 23.5f)
                }

                progress < 30.0f -> {
                    x = cornerStepX * (progress - 26.5f) + reduceSize
                    // The lower left curve mirrors the arc downward and subtracts a fixed 16dp.
                    y = groundMarginY + cornerDiameter + (cornerLength - cornerPositionY(reduceSize + cornerLength - x, cornerLength)) - DisplayUtil.convertDpToPixel(16f)
                }

                progress < 70.0f -> { // In terrace area (30 ~ 70)
                    x = reduceSize + cornerLength + terraceStep * (progress - 30f) - DisplayUtil.convertDpToPixel(6f)
                }

                progress < 73.5f -> {
                    val cornerX = cornerStepX * (progress - 70f)
                    // Lower right curve: cornerX grows from 0 to cornerLength, and the 12dp and
                    // 18dp values are fixed pixel offsets.
                    x = reduceSize + cornerLength + terraceLength + cornerX - DisplayUtil.convertDpToPixel(12f)
                    y = groundMarginY + cornerDiameter + (cornerLength - cornerPositionY(cornerX, cornerLength)) - DisplayUtil.convertDpToPixel(18f)
                }

                progress < 76.5f -> {
                    // Right side, rising: y goes from groundMarginY + cornerDiameter at 73.5 to
                    // groundMarginY + cornerLength at 76.5.
                    y = groundMarginY + cornerDiameter - (cornerLength - cornerStepY * (76.5f - progress))
                }

                progress < 80.0f -> {
                    // Upper right curve: cornerX shrinks to 0 at 80, which brings y back to
                    // groundMarginY to meet the top straight.
                    val cornerX = cornerStepX * (80f - progress)
                    x = reduceSize + cornerLength + terraceLength + cornerX - DisplayUtil.convertDpToPixel(12f)
                    y = groundMarginY + cornerPositionY(cornerX, cornerLength)
                }
            }
        }
    }
}
