/*
 * Works out each item's offsets from its adapter position: the column is position modulo
 * spanCount, and only items below the first row get a top gap.
 */
package care.shp.services.challenge

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import care.shp.library.util.DisplayUtil

/**
 * 그리드 아이템 사이 간격 (dp). 바깥 테두리에는 간격을 두지 않고, 열마다 폭이 같도록 나눈다.
 */
class GridItemDecoration(horizontalDp: Float, verticalDp: Float, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    private val horizontal = DisplayUtil.convertDpToPixel(horizontalDp)
    private val vertical = DisplayUtil.convertDpToPixel(verticalDp)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        // Each column gives up horizontal * (spanCount - 1) / spanCount in total, so widths match;
        // with spanCount 3 and 30px the columns get left/right 0/20, 10/10 and 20/0.
        outRect.left = column * horizontal / spanCount
        outRect.right = horizontal - (column + 1) * horizontal / spanCount
        outRect.top = if (position >= spanCount) vertical else 0
    }
}
