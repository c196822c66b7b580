/*
 * A horizontal row of square dots marking which of a fixed number of pages is current. The dot
 * count, size, spacing and two colours come from XML attributes read once at construction. Each
 * dot gets a selector background tinted with both colours, and setCurrent moves the selected flag
 * from the old dot to the new one.
 */
package care.shp.ui.custom

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.get
import care.shp.R

class WatchIndicator(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {
    /**
     * The typed array is read by the property initializers below before init recycles it, so every
     * attribute read must stay above the init block.
     */
    private val attrs = context.obtainStyledAttributes(attributeSet, R.styleable.WatchIndicator)
    private var currentPosition = 0
    private var columnCount = attrs.getInt(0, 0)
    private var columnSize = attrs.getDimensionPixelSize(1, 0)
    private var columnSpacing = attrs.getDimensionPixelSize(2, 0)
    private var focusedColor = attrs.getColor(4, resources.getColor(R.color.color_white, null))
    private var defaultColor = attrs.getColor(3, resources.getColor(android.R.color.darker_gray, null))

    init {
        attrs.recycle()
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        initView()
    }

    private fun initView() {
        for (columnIndex in 0 until columnCount) {
            createItemView(columnIndex)
        }
        setCurrent(currentPosition)
    }

    /**
     * Builds one dot; only dots after the first get a left margin, so 3 dots of 8px with 4px
     * spacing span 3*8 + 2*4 = 32px.
     */
    private fun createItemView(position: Int) {
        val carousel = View(context)
        val layoutParams = LayoutParams(columnSize, columnSize)
        if (position != 0) {
            layoutParams.leftMargin = columnSpacing
        }
        carousel.layoutParams = layoutParams
        val stateListDrawable =
            carousel.resources.getDrawable(R.drawable.selector_watch_indicator, null) as StateListDrawable
        // State index 0 gets the focused colour and index 1 the default one; the isSelected flag
        // set in setCurrent decides which state is drawn.
        val selectedDrawable = stateListDrawable.getStateDrawable(0) as GradientDrawable
        selectedDrawable.setColor(focusedColor)
        val defaultDrawable = stateListDrawable.getStateDrawable(1) as GradientDrawable
        defaultDrawable.setColor(defaultColor)
        carousel.background = stateListDrawable
        addView(carousel)
    }

    /**
     * Position must be in 0 until columnCount, since the child lookup throws otherwise. Clearing
     * the old dot first keeps at most one dot selected, and skipping the clear when positions
     * match avoids unselecting the dot that is being selected.
     */
    fun setCurrent(position: Int) {
        if (position != currentPosition) {
            this[currentPosition].isSelected = false
        }
        this[position].isSelected = true
        currentPosition = position
    }
}
