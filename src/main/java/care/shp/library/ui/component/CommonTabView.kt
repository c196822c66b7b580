/*
 * A horizontal strip of CommonTabItemView cells, built from XML attributes during construction.
 * cellCount sets both the number of cells and the weightSum. Each cell gets the shared background,
 * underline, text color and padding, and this view is the click listener of every cell. onClick
 * keeps selectedTab as the one selected cell; it fires the deselect callback for the old cell,
 * then the select callback for the new one. setSelection goes through the same path, and
 * setTabList rebuilds every cell from new titles.
 */
package care.shp.library.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import care.shp.library.R

class CommonTabView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet),
    View.OnClickListener {

    var cellCount = 0
    var cellWidth = 0
    var cellHeight = 0
    var cellPaddingStart = 0
    var cellPaddingTop = 0
    var cellPaddingEnd = 0
    var cellPaddingBottom = 0
    var cellSpacing = 0
    var cellBackground = 0
    var cellUnderlineColor = 0
    var cellTitles: Array<CharSequence> = arrayOf()
    var cellTextColor = 0
    var selectorType = 0
    var selectedTab: CommonTabItemView? = null
    var onSelectedCallback: ((index: Int) -> Unit)? = null
    var onDeselectedCallback: ((index: Int) -> Unit)? = null

    fun setSelectionCallback(
        onSelected: ((index: Int) -> Unit),
        onDeSelected: ((index: Int) -> Unit)? = null,
    ) {
        this.onSelectedCallback = onSelected
        this.onDeselectedCallback = onDeSelected
    }

    /**
     * A cellWidth of 0 gives each cell zero width and weight 1, so the cells share the free width
     * equally. For example, three cells in a 300 px strip with no spacing get 100 px each.
     */
    fun createTabLayoutParams(i: Int): LayoutParams {
        val params = LayoutParams(
            cellWidth, cellHeight
        )
        if (cellWidth == 0) {
            params.weight = 1.0f
        }
        // Spacing goes only before cells after the first, so n cells get n-1 gaps.
        if (i != 0) {
            params.leftMargin = cellSpacing
        }
        return params
    }

    init {
        val tb = attributeSet.let { context.theme.obtainStyledAttributes(it, R.styleable.CommonTabView, 0, 0) }

        cellCount = tb.getInt(R.styleable.CommonTabView_cell_count,cellCount)
        cellWidth = tb.getDimensionPixelSize(R.styleable.CommonTabView_cell_width, cellWidth)
        // The default of -1 equals MATCH_PARENT, so cells fill the strip's height unless
        // cell_height is set.
        cellHeight = tb.getDimensionPixelSize(R.styleable.CommonTabView_cell_height, -1)
        cellPaddingStart = tb.getDimensionPixelSize(R.styleable.CommonTabView_cell_padding_start, cellPaddingStart)
        cellPaddingTop = tb.getDimensionPixelSize(R.styleable.CommonTabView_cell_padding_top, cellPaddingTop)
        cellPaddingEnd = tb.getDimensionPixelSize(R.styleable.CommonTabView_cell_padding_end, cellPaddingEnd)
        cellPaddingBottom = tb.getDimensionPixelSize(R.styleable.CommonTabView_cell_padding_bottom, cellPaddingBottom)
        cellSpacing = tb.getDimensionPixelSize(R.styleable.CommonTabView_cell_spacing, cellSpacing)
        cellBackground = tb.getResourceId(R.styleable.CommonTabView_cell_background, cellBackground)
        cellUnderlineColor = tb.getResourceId(R.styleable.CommonTabView_cell_underline_color, cellUnderlineColor)
        // getTextArray returns null when the attribute is absent; the empty array is then kept.
        cellTitles = tb.getTextArray(R.styleable.CommonTabView_cell_titles) ?: cellTitles
        cellTextColor = tb.getResourceId(R.styleable.CommonTabView_cell_text_color, cellTextColor)
        selectorType = tb.getInt(R.styleable.CommonTabView_selector_type, CommonTabItemView.NONE)

        this.weightSum = cellCount.toFloat()

        tb.recycle()

        addTabs()
    }

    fun addTabs() {
        // cellTitles must hold at least cellCount entries, or cellTitles[i] throws.
        for (i in 0 until cellCount) {
            val tabItem = CommonTabItemView(context).apply {
                initView(i, selectorType, cellBackground, cellUnderlineColor, cellTitles[i].toString(), cellTextColor)
            }

            tabItem.tvTitle.setPadding(cellPaddingStart, cellPaddingTop, cellPaddingEnd, cellPaddingBottom)
            tabItem.setOnClickListener(this)
            addView(tabItem, createTabLayoutParams(i))
        }
    }

    fun getSelectedTabTitle(): String {
        return this.selectedTab?.strTitle ?: ""
    }

    override fun onClick(v: View) {
        // Clicking the cell that is already selected skips the deselect step, but still reapplies
        // selection and fires onSelected again.
        if (v != selectedTab) {
            if (selectedTab != null){
                onDeselectedCallback?.invoke(selectedTab!!.index)
            }

            selectedTab?.setSelect(false)

            // The cast holds because addTabs registers this listener only on CommonTabItemView
            // cells.
            selectedTab = v as CommonTabItemView
        }

        selectedTab?.setSelect(true)

        onSelectedCallback?.invoke(selectedTab!!.index)
    }

    fun removeItem(index: Int) {
        // Removes by child position and leaves selectedTab as it is.
        this.removeViewAt(index)
    }

    fun setSelection(index: Int) {
        // An index at or past the child count is ignored.
        if (this.childCount > index) {
            onClick(getChildAt(index) as CommonTabItemView)
        }
    }

    fun setTabList(titles: Array<String>) {
        this.cellTitles = titles as Array<CharSequence>
        this.cellCount = cellTitles.size
        this.weightSum = cellCount.toFloat()

        // Every old cell is discarded, and new cells are built from the replaced titles.
        removeAllViews()
        addTabs()
    }
}
