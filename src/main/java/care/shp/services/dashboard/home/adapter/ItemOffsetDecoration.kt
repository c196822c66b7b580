/*
 * Puts the same pixel offset on every side of each item, so neighbours sit twice that far apart
 * and the list edges get one offset.
 */
package care.shp.services.dashboard.home.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 모든 항목의 네 변에 같은 간격(px)을 둔다.
 */
class ItemOffsetDecoration(private val itemOffset: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(itemOffset, itemOffset, itemOffset, itemOffset)
    }
}
