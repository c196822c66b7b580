/*
 * Gives every chat row the same left and right inset in pixels.
 */
package care.shp.services.coaching.list.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import care.shp.library.util.DisplayUtil

/**
 * 채팅 목록 좌우 여백. 위아래 간격은 ChatViewHolder가 행마다 정한다.
 */
class CoachingItemDecoration : RecyclerView.ItemDecoration() {

    /**
     * Converted from dp once, when the decoration is built, and reused for every row.
     */
    private val sideMargin = DisplayUtil.convertDpToPixel(16f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = sideMargin
        outRect.right = sideMargin
    }
}
