/*
 * Shows a meal photo loaded through Glide and overlays a tappable name label for each recognised
 * food, placed at that food's coordinates in the source image. Each URL starts two Glide requests.
 * The first is a raw bitmap request whose target records the source size and a centred 4:3 crop
 * window. The second is a drawable request that fills the view and, through its listener, marks
 * the image loaded. updateLabelRects turns each food's source-pixel box into a view-space label
 * rectangle from that crop and the measured size, and reruns after either load, after measuring
 * and after setData. onDraw paints the labels, and a single tap reports which label index was hit.
 */
package care.shp.services.dashboard.meal.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat

import care.shp.R
import care.shp.common.customview.chart.base.ChartUtils
import care.shp.library.util.DisplayUtil
import care.shp.model.data.CoordinateInfo
import care.shp.model.data.MealFoodInfo
import care.shp.model.server.MealFoodImageSearchModel

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

class MealImageView : AppCompatImageView {
    var onItemSelected : OnItemSelected? = null

    //이미지 스케일
    private var scaleX = 0.0
    /**
     * Together with scaleX, converts source pixels to view pixels; both are recomputed in
     * updateLabelRects from the measured size and the crop window and read by toViewX and toViewY.
     */
    private var scaleY = 0.0

    /**
     * Source bitmap size in pixels, set only by bitmapTarget; it stays zero until the first bitmap
     * arrives, which keeps updateLabelRects from computing scales.
     */
    private var imageWidth = 0
    private var imageHeight = 0
    private var displayWidth = 0f
    private var displayHeight = 0f

    /**
     * True when the source is wider than 4:3, which selects the cropped axis; offset is the pixels
     * cut from each end of that axis, offsetEnd is where the kept range ends, and cropSize is the
     * kept length.
     */
    private var isWide = false
    private var offset = 0f
    private var offsetEnd = 0f
    private var cropSize = 0f

    /**
     * Last data passed to setData; the order of its foodList defines the indices used by
     * labelRects and reported on tap.
     */
    private var mealImageSearchInfo : MealFoodImageSearchModel.RS.MealFoodImageSearchInfo? = null
    /**
     * Set by requestListener when the displayed drawable loads and cleared at the start of each
     * setImage; labels are drawn only while it is true.
     */
    private var isImageLoaded = false
    var onImageLoadedListener : ((Boolean) -> Unit)? = null

    /**
     * Unclamped view-space boxes of the foods that fall inside the crop, captured before they are
     * reshaped into labels.
     */
    private val originalRects = ArrayList<RectF>()
    /**
     * One entry per food in foodList order, null for a food with no coordinates or whose box lies
     * outside the crop, so a list index always equals the food index.
     */
    private val labelRects = ArrayList<RectF?>()

    private val labelHeight = DisplayUtil.convertDpToPixel(19f)
    private val labelPaddingH = DisplayUtil.convertDpToPixel(8f)
    private val labelPaddingV = DisplayUtil.convertDpToPixel(5f)

    private val cornerRadius = DisplayUtil.convertDpToPixel(20f).toFloat()

    private var tagVisibility = true

    /**
     * Rounded, centre-cropped drawable shown as the thumbnail of the main request until the real
     * image arrives.
     */
    private val placeholderRequest = Glide.with(context)
        .load(R.drawable.background_coaching_placeholder)
        .apply(
            RequestOptions()
                .centerCrop()
                .transforms(RoundedCorners(24))
        )

    /**
     * Receives the full bitmap only to learn its size and crop. Example 1600×900: 400 > 300, so it
     * is wide, cropSize = 1200, offset = 200, offsetEnd = 1400, display 1200×900. Example 800×900:
     * 200 < 300, so cropSize = 600, offset = 150, display 800×600.
     */
    private val bitmapTarget = object : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            imageWidth = resource.width
            imageHeight = resource.height

            // Compares the aspect ratio with 4:3 without dividing width by height.
            isWide = imageWidth/4f > imageHeight/3f

            if( isWide ) {
                cropSize = imageHeight/3f * 4f
                offset = (imageWidth - cropSize) / 2f
                offsetEnd = imageWidth - offset

                displayWidth = imageWidth - offset * 2
                displayHeight = imageHeight.toFloat()
            } else {
                cropSize = imageWidth/4f * 3f
                offset = (imageHeight - cropSize) / 2f
                offsetEnd = imageHeight - offset

                displayWidth = imageWidth.toFloat()
                displayHeight = imageHeight - offset * 2
            }

            updateLabelRects()
            invalidate()
        }

        override fun onLoadCleared(placeholder: Drawable?) {}
    }

    /**
     * Listens to the request that fills the view; returning false lets Glide still set the
     * drawable on the view itself.
     */
    private val requestListener = object : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            onImageLoadedListener?.invoke(true)

            isImageLoaded = true
            updateLabelRects()

            invalidate()

            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            onImageLoadedListener?.invoke(false)
            isImageLoaded = false

            return false
        }
    }

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // onDown must return true, otherwise the detector receives no further events of the
        // gesture and onSingleTapUp never fires.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // The index is -1 when the tap hits no label, and the listener is still called with
            // it.
            val index = findTappedIndex(e.x, e.y)
            onItemSelected?.onItemSelected(index, mealImageSearchInfo)

            return true
        }
    }

    private var gestureDetector = GestureDetectorCompat(context, gestureListener)

    private val imageOptions = RequestOptions()
        .transforms(
            CenterCrop(),
            RoundedCorners(DisplayUtil.convertDpToPixel(16f))
        )

    private val borderPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.color_2191ff)
        style = Paint.Style.STROKE
    }

    private val backgroundPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.color_000000_alpha_65)
        style = Paint.Style.FILL
    }

    private val textPaint = TextPaint().apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.color_ffffff)
        textSize = DisplayUtil.convertDpToPixel(16f).toFloat()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Draws one rounded background and centres the text horizontally, with the baseline
     * labelPaddingV below the rect's middle; it returns quietly when the food or its rect is
     * missing.
     */
    private fun drawLabel(canvas: Canvas, index: Int) {
        val food = mealImageSearchInfo?.foodList?.getOrNull(index) ?: return
        (labelRects.getOrNull(index) ?: return).let { rect ->
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint)

            val text = buildLabelText(food)
            val textWidth = ChartUtils.getTextWidth(text, textPaint)
            canvas.drawText(
                text,
                rect.left + (rect.width()/2) - (textWidth/2),
                rect.top + (rect.height()/2) + labelPaddingV,
                textPaint
            )
        }
    }

    private fun drawLabels(canvas: Canvas) {
        // Labels wait until requestListener has marked the image loaded.
        if(!isImageLoaded) return

        val count = mealImageSearchInfo?.foodList?.size ?: 0
        if(count <= 0 ) return

        mealImageSearchInfo?.foodList?.indices?.forEach { drawLabel(canvas, it) }
    }

    /**
     * Prefers fdProduct over foodName. A name longer than 10 characters is cut to its first 10
     * plus "...", so a 12-character name becomes 13 characters; 10 or fewer pass unchanged.
     */
    private fun buildLabelText(food: MealFoodInfo) : String {
        var name = food.fdProduct ?: food.foodName ?: ""
        val length = 3 + name.length
        if(length > 13)
            name = name.substring(0, 10) + "..."

        return name
    }

    /**
     * Shifts the source box by the crop offset on the cropped axis, then scales it into view
     * space. Returns null when the box ends at or before the crop start or begins at or after the
     * crop end, so foods cut away by the crop get no label.
     */
    private fun mapCoordinateToRect(rectData: CoordinateInfo?) : RectF? {
        rectData ?: return null

        val left = toViewX(if (isWide) rectData.x - offset.toInt() else rectData.x)
        val top = toViewY(if (isWide) rectData.y else rectData.y - offset.toInt())

        return RectF(
            left,
            top,
            left + toViewX(rectData.w),
            top + toViewY(rectData.h)
        ).apply {
            if (isWide) {
                if (right <= 0 || left >= toViewX(cropSize.toInt())) return null
            } else {
                if (bottom <= 0 || top >= toViewY(cropSize.toInt())) return null
            }
        }
    }

    /**
     * Tests labels in food order and returns the first whose rect contains the point, or -1 when
     * none does.
     */
    private fun findTappedIndex(x : Float?, y : Float?) : Int {
        val index = -1

        if(x == null || y == null) return index

        labelRects.forEachIndexed { i, rect ->
            if( x in (rect?.left ?: 0f)..(rect?.right ?: 0f) &&
                y in (rect?.top ?: 0f)..(rect?.bottom ?: 0f)) {
                return i
            }
        }

        return index
    }

    /**
     * Rebuilds both rect lists from the current crop, measured size and foods. Scale example: a
     * 400×300 view of the wide 1600×900 image gives scaleX = 400/1200 and scaleY = 300/900, both
     * 1/3.
     */
    private fun updateLabelRects() {
        // Keeps the old lists while no image size is known and the drawable is not visible.
        if((drawable?.isVisible == true || imageWidth != 0 || imageHeight != 0) == false) return

        labelRects.clear()
        originalRects.clear()

        // The lists stay empty until bitmapTarget has set the crop and size, which also avoids
        // dividing by zero below.
        if (cropSize == 0f || imageWidth == 0 || imageHeight == 0) return

        scaleX = measuredWidth / if(isWide) cropSize.toDouble() else imageWidth.toDouble()
        scaleY = measuredHeight / if(isWide) imageHeight.toDouble() else cropSize.toDouble()

        // map keeps a null for each unplaced food instead of filtering it out, which keeps
        // labelRects aligned with foodList.
        mealImageSearchInfo?.foodList
            ?.map { food ->
                mapCoordinateToRect(food.coordinateInfo)?.let { rect ->
                    originalRects.add(RectF(rect))

                    // Clamps the box to the kept range on the cropped axis, so a partly visible
                    // food is labelled at the centre of its visible part.
                    if( isWide ) {
                        val viewOffsetEnd = toViewX(cropSize.toInt())
                        if (rect.left <= 0) rect.left = 0f
                        if (rect.right >= viewOffsetEnd) rect.right = viewOffsetEnd
                    }
                    else {
                        val viewOffsetEnd = toViewY(cropSize.toInt())
                        if (rect.top <= 0) rect.top = 0f
                        if (rect.bottom >= viewOffsetEnd) rect.bottom = viewOffsetEnd
                    }

                    val text = buildLabelText(food)
                    val textWidth = ChartUtils.getTextWidth(text, textPaint)
                    // Recentres the rect on the box centre, sized to the text width plus
                    // horizontal padding and a fixed height plus vertical padding, then keeps it
                    // from leaving the top and left edges.
                    rect.left = rect.left + (rect.width()/2) - (textWidth/2) - labelPaddingH
                    rect.right = rect.left + textWidth + (labelPaddingH*2)
                    rect.top = (rect.top + (rect.height()/2) - (labelHeight/2f) - labelPaddingV)
                    rect.bottom = rect.top + labelHeight + (labelPaddingV*2)

                    if( rect.top < 0 ) rect.top = 0f
                    if( rect.left < 0 ) rect.left = 0f

                    return@let rect
                }
            }?.let {
                labelRects.addAll(it)
            }
    }

    /**
     * Scales a source-pixel value into view pixels and adds the start padding.
     */
    private fun toViewX(x : Int) : Float {
        return (x * scaleX).toFloat() + paddingStart
    }

    private fun toViewY(y : Int) : Float {
        return (y * scaleY).toFloat() + paddingTop
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if( tagVisibility ) drawLabels(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The scales depend on the measured size, so the rects are rebuilt after each measure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        updateLabelRects()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return when( event ) {
            null -> false
            else -> gestureDetector.onTouchEvent(event)
        }
    }

    /**
     * setImage runs first and resets isImageLoaded. The rects rebuilt here use the previous image
     * size until bitmapTarget fires again, and labels appear only after the new load completes.
     */
    fun setData(data: MealFoodImageSearchModel.RS.MealFoodImageSearchInfo?, tagVisibility: Boolean = true) {
        setImage(data?.imageUrl)
        mealImageSearchInfo = data
        this.tagVisibility = tagVisibility

        updateLabelRects()
        invalidate()
    }

    /**
     * Starts two loads for the same model: a bitmap into bitmapTarget for the crop geometry, and a
     * drawable into this view with the placeholder thumbnail, centre crop and rounded corners. A
     * null URL only clears the drawable.
     */
    fun setImage(url: Any?) {
        isImageLoaded = false

        val requestBuilder = when( url ) {
            null -> null
            else -> {
                Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .into(this.bitmapTarget)

                Glide.with(this)
                    .load(url)
                    .thumbnail(placeholderRequest)
                    .apply(imageOptions)
                    .addListener(requestListener)
                    .into(this)
            }
        }

        if( requestBuilder == null ) {
            setImageDrawable(null)
        }
    }

    /**
     * Shows a local bitmap as the background rather than as the image drawable. It then calls both
     * Glide callbacks by hand so the crop, label rects and loaded flag are set as they are for a
     * URL, and onImageLoadedListener receives true.
     */
    override fun setImageBitmap(bm: Bitmap) {
        isImageLoaded = false

        super.setImageBitmap(null)
        background = BitmapDrawable(context.resources, bm)

        bitmapTarget.onResourceReady(bm, null)
        requestListener.onResourceReady(null, null, null, null, false)
    }

    /**
     * Tap callback; foodIndex is an index into foodList or -1.
     */
    fun interface OnItemSelected {
        fun onItemSelected(foodIndex : Int, data : MealFoodImageSearchModel.RS.MealFoodImageSearchInfo?)
    }

    companion object
}
