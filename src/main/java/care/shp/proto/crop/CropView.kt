/*
 * Lets the user mark a rectangular region over the displayed image and crops the underlying bitmap
 * to it. The region is held as four edges in view pixels and is centred lazily on the first draw.
 * Touch then changes it: a gesture's first accepted move picks either a corner handle or a
 * whole-rectangle drag, and later moves resize or shift the region only while the affected corners
 * stay over the displayed image. onDraw paints the dimmed surroundings, the border and the corner
 * brackets, and save maps the edges back to bitmap pixels and shows the result in ImageDialog.
 */
package care.shp.proto.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import care.shp.library.util.DisplayUtil
import kotlin.math.roundToInt

class CropView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    /**
     * Crop rectangle edges in view pixels. All four stay 0 until the first onDraw calls
     * initCropRect, and onDraw uses that zero state to tell that setup is still pending.
     */
    private var left = 0f
    private var right = 0f
    private var top = 0f
    private var bottom = 0f

    /**
     * Last accepted touch position, which DRAG uses as the reference for the next move's delta; it
     * is reset to 0 when the finger lifts.
     */
    private var touchX = 0f
    private var touchY = 0f

    private val borderPaint: Paint = Paint()
    private val cornerPaint: Paint = Paint()
    private val maskPaint: Paint

    /**
     * Displayed image size in view pixels, recomputed from the image matrix on every
     * isPointInImage call.
     */
    private var imageWidth: Int = 0
    private var imageHeight : Int = 0
    /**
     * View centre, set only in initCropRect; isPointInImage treats the displayed image as centred
     * here, so its bounds checks depend on a draw having happened first.
     */
    private val center = Point()
    private var cropSize = 0f

    /**
     * Half the side of the square hit zone around each corner, and also the margin by which a
     * touch may fall outside the rectangle and still count.
     */
    private val touchRadius: Int = DisplayUtil.convertDpToPixel(20f)
    /**
     * Smallest side length a corner resize leaves; a drag is checked against 20dp in isValidRect
     * instead.
     */
    private val minSize = DisplayUtil.convertDpToPixel(70f)

    private val cornerLength: Float = DisplayUtil.convertDpToPixel(20f).toFloat()

    init {
        setBackgroundColor(Color.DKGRAY)

        val borderWidth: Float = DisplayUtil.convertDpToPixel(2f).toFloat()
        borderPaint.apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = borderWidth
        }

        val cornerWidth: Float = DisplayUtil.convertDpToPixel(5f).toFloat()
        cornerPaint.apply {
            color = Color.YELLOW
            style = Paint.Style.STROKE
            strokeWidth = cornerWidth
        }

        maskPaint = Paint().apply {
            color = Color.BLACK
            alpha = 150
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        // Initial side of the square crop area, which initCropRect centres in the view.
        cropSize = DisplayUtil.convertDpToPixel(200f).toFloat()
    }

    /**
     * Example: in a 1080x1200 view with cropSize 600, this gives left 240, top 300, right 840 and
     * bottom 900.
     */
    private fun initCropRect() {
        center.set(width / 2, height / 2)
        left = (width - cropSize) / 2f
        top = (height - cropSize) / 2f
        right = left + cropSize
        bottom = top + cropSize
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Width and height are known only after layout, so the rectangle is placed on the first
        // draw; this also re-runs if both edges ever sit at exactly 0.
        if (left == 0f && top == 0f
        ) {
            initCropRect()
        }

        canvas.drawRect(left, top, right, bottom, borderPaint)

        // An inverse even-odd fill paints everything outside the closed rectangle, so the
        // translucent black dims only the area around the crop.
        val maskPath = Path()
        maskPath.moveTo(left, top)
        maskPath.lineTo(right, top)
        maskPath.lineTo(right, bottom)
        maskPath.lineTo(left, bottom)
        maskPath.lineTo(left, top)
        maskPath.fillType = Path.FillType.INVERSE_EVEN_ODD
        canvas.drawPath(maskPath, maskPaint)

        // Four L-shaped brackets, each arm cornerLength long, are drawn at the corners that act as
        // resize handles.
        canvas.drawPath(Path().apply {
            moveTo(left + cornerLength, top)
            lineTo(left, top)
            lineTo(left, top + cornerLength)
            moveTo(right - cornerLength, top)
            lineTo(right, top)
            lineTo(right, top + cornerLength)
            moveTo(right - cornerLength, bottom)
            lineTo(right, bottom)
            lineTo(right, bottom - cornerLength)
            moveTo(left + cornerLength, bottom)
            lineTo(left, bottom)
            lineTo(left, bottom - cornerLength)
        }, cornerPaint)
    }

    /**
     * Always returns true so the view keeps receiving MOVE and UP for the gesture. ACTION_DOWN
     * clears activeHandle, so each gesture picks its handle afresh on its first accepted move.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchX = event.x
                touchY = event.y
                activeHandle = -1
            }

            MotionEvent.ACTION_MOVE -> {
                // Moves outside the rectangle padded by touchRadius are ignored, and touchX and
                // touchY are not updated for them.
                if (isInsideCrop(event.x, event.y)) {
                    resizeCrop(event.x, event.y)
                    touchX = event.x
                    touchY = event.y
                    invalidate()
                }
            }

            MotionEvent.ACTION_UP -> {
                touchX = 0f
                touchY = 0f
            }
        }
        return true
    }

    private fun isInsideCrop(x: Float, y: Float): Boolean {
        return x >= left - touchRadius && x <= right + touchRadius &&
                y >= top - touchRadius && y <= bottom + touchRadius
    }

    // -1 while no handle has been picked for the current gesture
    private var activeHandle = -1

    /**
     * The handle is fixed by a gesture's first accepted move and kept even if the finger leaves
     * that corner. For corners, dx is measured from the edge, so the corner jumps to the finger: x
     * = 500 gives newLeft = 500.
     */
    private fun resizeCrop(x: Float, y: Float) {
        if (activeHandle == -1) {
            activeHandle = hitTestHandle(x, y)
        }
        when (activeHandle) {
            TOP_LEFT -> {
                val dx = x - left
                val dy = y - top
                val newLeft = left + dx
                val newTop = top + dy
                if (isPointInImage(newLeft, newTop)) {
                    // Each edge is clamped to minSize: with right 840 and minSize 210, a finger at
                    // x 700 gives 840 - 700 = 140, which is not above 210, so left becomes 630. If
                    // the new corner point is not over the image, the whole move is dropped.
                    left = if (right - newLeft > minSize) newLeft else right - minSize
                    top = if (bottom - newTop > minSize) newTop else bottom - minSize
                }
            }

            TOP_RIGHT -> {
                val dx = x - right
                val dy = y - top
                val newRight = right + dx
                val newTop = top + dy
                if (isPointInImage(right + dx, top + dy)) {
                    right = if (newRight - left > minSize) newRight else left + minSize
                    top = if (bottom - newTop > minSize) newTop else bottom - minSize
                }
            }

            BOTTOM_LEFT -> {
                val dx = x - left
                val dy = y - bottom
                val newLeft = left + dx
                val newBottom = bottom + dy
                if (isPointInImage(left + dx, bottom + dy)) {
                    left = if (right - newLeft > minSize) newLeft else right - minSize
                    bottom = if (newBottom - top > minSize) newBottom else top + minSize
                }
            }

            BOTTOM_RIGHT -> {
                val dx = x - right
                val dy = y - bottom
                val newRight = right + dx
                val newBottom = bottom + dy
                if (isPointInImage(right + dx, bottom + dy)) {
                    right = if (newRight - left > minSize) newRight else left + minSize
                    bottom = if (newBottom - top > minSize) newBottom else top + minSize
                }
            }

            DRAG -> {
                // The delta is taken from the previous accepted touch, so the rectangle follows
                // the finger without jumping. The move is all-or-nothing: it is skipped if the
                // shifted top-left or bottom-right corner would leave the image.
                val dx = x - touchX
                val dy = y - touchY
                if (isValidRect(left + dx, top + dy, right + dx, bottom + dy)) {
                    left += dx
                    top += dy
                    right += dx
                    bottom += dy
                }
            }
        }
    }

    /**
     * Corners are tested in the order top-left, top-right, bottom-left, bottom-right, so where the
     * zones overlap on a small rectangle the earlier one wins; any other point starts a drag.
     */
    private fun hitTestHandle(x: Float, y: Float): Int {
        return when {
            (x >= left - touchRadius && x <= left + touchRadius && y >= top - touchRadius && y <= top + touchRadius) -> TOP_LEFT
            (x >= right - touchRadius && x <= right + touchRadius && y >= top - touchRadius && y <= top + touchRadius) -> TOP_RIGHT
            (x >= left - touchRadius && x <= left + touchRadius && y >= bottom - touchRadius && y <= bottom + touchRadius) -> BOTTOM_LEFT
            (x >= right - touchRadius && x <= right + touchRadius && y >= bottom - touchRadius && y <= bottom + touchRadius) -> BOTTOM_RIGHT
            else -> DRAG
        }
    }

    /**
     * Requires a width and height above 20dp, with both the top-left and the bottom-right corners
     * over the displayed image.
     */
    private fun isValidRect(left: Float, top: Float, right: Float, bottom: Float): Boolean {
        return right > left && bottom > top && (right - left) > DisplayUtil.convertDpToPixel(20f) && (bottom - top) > DisplayUtil.convertDpToPixel(20f)
                && isPointInImage(left, top) && isPointInImage(right, bottom)
    }

    /**
     * Derives the displayed size from the matrix scale and tests the point against a box of that
     * size around center. Example: a 1000px-wide drawable at scale 1.08 is 1080 wide, so with
     * center.x 540, x must lie in 0..1080. Halves use integer division, and the view bounds are
     * logged on each call.
     */
    private fun isPointInImage(x: Float, y: Float) : Boolean {
        val imageValues = FloatArray(9)
        imageMatrix.getValues(imageValues)

        println("${CropView::class.java.simpleName} :: validation ==> ${getLeft()}:${getRight()}, ${getTop()}:${getBottom()}")

        imageWidth = (drawable.intrinsicWidth * imageValues[Matrix.MSCALE_X]).roundToInt()
        imageHeight = (drawable.intrinsicHeight * imageValues[Matrix.MSCALE_Y]).roundToInt()
        return x >= center.x - imageWidth / 2 && x <= center.x + imageWidth / 2
                && y >= center.y - imageHeight / 2 && y <= center.y + imageHeight / 2
    }

    fun save() {
        // Requires a BitmapDrawable; the cast throws otherwise.
        val bitmapDrawable = drawable as BitmapDrawable
        // Assumes the bitmap fills the view's width and is centred vertically. Example: a
        // 2000x1500 bitmap in a 1000x1200 view gives a ratio of 0.5, a displayed height of 750 and
        // a gap of 225, so a crop from 100,325 to 500,725 maps to x 200, y 200, width 800 and
        // height 800.
        val openHeightRatio = measuredWidth / bitmapDrawable.bitmap.width.toFloat()
        val closeHeight = bitmapDrawable.bitmap.height * openHeightRatio
        val gap = (measuredHeight - closeHeight) / 2
        val croppedBitmap = Bitmap.createBitmap(bitmapDrawable.bitmap,
            (left / openHeightRatio).toInt(), ((top - gap) / openHeightRatio).toInt(),
            ((right - left) / openHeightRatio).toInt(), ((bottom - top) / openHeightRatio).toInt())

        ImageDialog(context, croppedBitmap).show()
    }

    /**
     * Handle ids returned by hitTestHandle and held in activeHandle, where -1 means no handle has
     * been picked yet.
     */
    companion object {
        const val TOP_LEFT = 1
        const val TOP_RIGHT = 2
        const val BOTTOM_LEFT = 3
        const val BOTTOM_RIGHT = 4
        const val DRAG = 5
    }
}
