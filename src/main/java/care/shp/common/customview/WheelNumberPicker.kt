/*
 * Shows a wheel of zero-padded numbers from getMinValue() to getMaxValue(), starts on the midpoint
 * and reports newly selected numbers through an IListClickCallback. refreshItems rebuilds the
 * adapter strings whenever the range or default changes, and positionOf maps a number back to an
 * index by parsing those strings.
 */
package care.shp.common.customview

import android.content.Context
import android.util.AttributeSet
import care.shp.interfaces.IListClickCallback
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil

class WheelNumberPicker(context: Context, attrs: AttributeSet) : WheelPicker(context, attrs) {
    private var defaultNumber = 0

    private var selectedPosition = 0
    private var itemClickCallback: IListClickCallback? = null


    init {
        initDefaultNumber()
    }


    override fun getDefaultItemPosition(): Int {
        return positionOf(defaultNumber)
    }

    override fun onItemSelected(position: Int, item: Any?) {
        // selectedPosition starts at 0, so selecting position 0 reports nothing until another
        // position has been selected.
        if (selectedPosition != position && itemClickCallback != null)
            itemClickCallback!!.onItemClicked(parseItemNumber(item))
        selectedPosition = position
    }

    override fun onItemScrolled(position: Int, item: Any?) {}


    fun parseItemNumber(item: Any?): Int {
        return StringUtil.parseInt(item.toString())
    }

    /**
     * Returns the exact match's index, else the index just before the first larger item, else 0;
     * with items 10..20, 15 gives 5 and 5 gives -1.
     */
    fun positionOf(number: Int): Int {
        for (i in 0 until adapter.itemCount) {
            val itemNumber = adapter.getItemText(i).toInt()
            if (number < itemNumber)
                return i - 1
            else if (number == itemNumber) return i
        }
        return 0
    }

    fun initDefaultNumber() {
        notifyDatasetChanged()

        // Midpoint with integer division: a range of 0..59 gives 29.
        setDefaultNumber(getMinValue() + (getMaxValue() - getMinValue()) / 2)
    }

    override fun setMaxValue(maxValue: Int) {
        super.setMaxValue(maxValue)
        refreshItems()
    }

    fun setDefaultNumber(number: Int) {
        defaultNumber = number
        refreshItems()

        setSelectedItemPosition(positionOf(defaultNumber))
    }

    fun setOnItemClickListener(l: IListClickCallback?) {
        itemClickCallback = l
    }

    fun refreshItems() {
        val items = ArrayList<String>()

        for (i in getMinValue()..getMaxValue()) {
            // Pads to at least two digits: 5 becomes "05", while 100 stays "100".
            val item = java.lang.String.format(AppUtil.locale, "%02d", i)
            items.add(item)
        }

        adapter.setData(items)
    }
}
