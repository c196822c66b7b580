/*
 * Spaces grid cells by column. The first column gets 4dp on its right, the second gets 2dp on both
 * sides, and any later column gets 4dp on its left. Every cell gets 6dp below it, and the first
 * row also gets 6dp above.
 */
package care.shp.common.ui.picker.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import care.shp.library.util.DisplayUtil

class MediaPickerItemDecoration(columnCount: Int) : RecyclerView.ItemDecoration() {

    private var columnCount: Int = columnCount
    private val verticalSpacing = DisplayUtil.convertDpToPixel(6f)
    private val horizontalSpacing = DisplayUtil.convertDpToPixel(4f)
    private val innerSpacing = DisplayUtil.convertDpToPixel(2f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        // mod never yields a negative column, even for a view with no adapter position (-1).
        val column = pos.mod(columnCount)
        when(column){
            0 -> {
                outRect.right = horizontalSpacing
            }
            1 -> {
                outRect.left = innerSpacing
                outRect.right = innerSpacing
            }
            else -> {
                outRect.left = horizontalSpacing
            }
        }

        if(pos < columnCount) outRect.top = verticalSpacing
        outRect.bottom = verticalSpacing
    }

}
