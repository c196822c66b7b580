package care.shp.common.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Row of page dots: createDotPanel builds count dots with the normal image and marks the first one;
 * selectDot moves the selected image to another dot with a short scale animation.
 */
class CustomCircleIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** Space between dots in pixels, used by the next createDotPanel. */
    var itemMargin = 10
    var animDuration = 300L

    private var defaultResId = 0
    private var selectedResId = 0
    private var selected = -1

    fun createDotPanel(count: Int, defaultResId: Int, selectedResId: Int) {
        this.defaultResId = defaultResId
        this.selectedResId = selectedResId
        removeAllViews()
        for (i in 0 until count) {
            addView(ImageView(context).apply { setImageResource(defaultResId) },
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    leftMargin = itemMargin / 2
                    rightMargin = itemMargin / 2
                })
        }
        selected = -1
        selectDot(0)
    }

    fun selectDot(position: Int) {
        if (position < 0 || position >= childCount || position == selected) return
        (getChildAt(selected) as? ImageView)?.setImageResource(defaultResId)
        (getChildAt(position) as ImageView).apply {
            setImageResource(selectedResId)
            scaleX = 0.5f
            scaleY = 0.5f
            animate().scaleX(1f).scaleY(1f).setDuration(animDuration).start()
        }
        selected = position
    }
}
