/*
 * Package-level focus callback carrying an index plus an untyped value.
 */
package care.shp.common.customview.chart.base.scroll

fun interface OnFocusChangedListener {
    fun onFocusChanged(index: Int, data: Any?)
}
