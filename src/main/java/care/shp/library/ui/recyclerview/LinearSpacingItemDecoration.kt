package care.shp.library.ui.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Outer margins at the first and last item (start, end) and on the cross axis (top, bottom), and
 * a gap of spacing between neighbours, for a horizontal or vertical LinearLayoutManager.
 */
class LinearSpacingItemDecoration(
    private val start: Int,
    private val end: Int,
    private val cross: Int,
    private val spacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        val before = if (position == 0) start else spacing
        val after = if (position == last) end else 0
        if ((parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL) {
            outRect.set(before, cross, after, cross)
        } else {
            outRect.set(cross, before, cross, after)
        }
    }
}
