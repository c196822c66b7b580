/*
 * Callback contract with one method for each horizontal swipe direction.
 */
package care.shp.common.customview

interface OnSwipeListener {
    fun onSwipeLtr()
    fun onSwipeRtl()
}
