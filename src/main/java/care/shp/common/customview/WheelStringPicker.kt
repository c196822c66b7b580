/*
 * Wheel picker whose rows are either a fixed string list, taken from the layout's text array or
 * from setData, or plain numbers from minValue to maxValue. The constructor and setMaxValue both
 * call refresh, which rebuilds the rows, tells the wheel the data changed and clamps defaultIndex.
 * The starting row comes from matching defaultIndex against the numeric row text. A click on a new
 * row reports that row's text, parsed to an Int, through listClickCallback.
 */
package care.shp.common.customview

import android.content.Context
import android.util.AttributeSet
import care.shp.R
import care.shp.interfaces.IListClickCallback
import care.shp.library.util.AppUtil
import care.shp.library.util.ArrayUtil
import care.shp.library.util.StringUtil

/**
 * 자동으로 String을 Int로 변환하여 IListClickCallback에 전달해주는 WheelPicker
 */
class WheelStringPicker : WheelPicker {
    /**
     * Labels from the layout or setData; when empty, refreshItems falls back to numeric labels.
     */
    private var items: List<String> = emptyList()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.WheelStringPicker)
        val values = if (array.hasValue(0))
            array.getTextArray(0).map { it.toString() }
        else
            listOf()
        array.recycle()
        items = values
        refresh()
    }

    var listClickCallback: IListClickCallback? = null

    var defaultIndex: Int = 0
        /**
         * Setting it also moves the wheel's selection to that position; the JVM name frees
         * setDefaultIndex for the explicit function below.
         */
        @JvmName("defaultIndex") set(value) {
            selectedItemPosition = value
            field = value
        }

    fun setDefaultIndex(index: Int) { defaultIndex = index }

    /**
     * Row of the last reported click; it starts at 0, so a first click on row 0 is not reported.
     */
    private var lastPosition = 0

    private fun parseItemValue(item: Any?): Int {
        return StringUtil.parseInt(item.toString())
    }

    /**
     * Walks rows in order: an exact match returns its row, the first larger key returns the row
     * before it, and no match returns 0. E.g. rows 10, 20, 30 and number 25 give row 1.
     */
    private fun findPositionOfValue(number: Int): Int {
        val itemCount = adapter.itemCount
        for (i in 0 until itemCount) {
            val itemText = adapter.getItemText(i)
            val value = StringUtil.parseInt(itemText)
            // 숫자가 아닌 항목은 인덱스를 값으로 사용
            val key: Int = if (value == -1) i else value
            if (number < key) return i - 1
            else if (number == key) return i
        }
        return 0
    }

    private fun refreshItems() {
        val list = arrayListOf<String>()
        if (ArrayUtil.isNotNullAndEmpty(items)) {
            // Only the first maxValue - minValue + 1 labels are shown; indices past the list's end
            // are skipped.
            for (i in 0..(maxValue - minValue)) {
                val item = items.getOrNull(i)
                item?.let { list.add(String.format(AppUtil.getLocale(), "%s", it)) }
            }
        } else {
            // E.g. min 1, max 3 gives rows "1", "2", "3".
            for (i in minValue..maxValue) {
                list.add(String.format(AppUtil.getLocale(), "%d", i))
            }
        }
        adapter.setData(list)
    }

    override fun getDefaultItemPosition(): Int {
        // defaultIndex is matched here as a row value, not used as a position.
        return findPositionOfValue(defaultIndex)
    }

    override fun onItemClick(position: Int, item: Any?) {
        if (lastPosition != position) {
            listClickCallback?.onItemClicked(parseItemValue(item))
            lastPosition = position
        }
    }

    override fun onItemSelect(position: Int, item: Any?) {
    }

    fun refresh() {
        refreshItems()
        notifyDatasetChanged()
        // Out of range resets to the middle row, e.g. min 0, max 10 gives 5, min 1, max 12 gives 5.
        if (defaultIndex < 0 || defaultIndex > maxValue - minValue) {
            defaultIndex = (maxValue - minValue) / 2
        }
    }

    /**
     * The list goes straight to the adapter, so unlike refreshItems it is not trimmed to the
     * min/max range.
     */
    fun setData(list: List<String>) {
        items = list
        adapter.setData(items)
        notifyDatasetChanged()
    }

    override fun setMaxValue(maxValue: Int) {
        super.setMaxValue(maxValue)
        // Rows are rebuilt after the new max is stored, so the range and the clamp use it.
        refresh()
    }
}
