package care.shp.services.dashboard.meal.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import care.shp.library.util.DisplayUtil

/**
 * 선택한 음식 태그(가로 목록)의 간격. 첫 태그 왼쪽에는 간격을 두지 않는다.
 */
class MealSelectedTagDecoration @JvmOverloads constructor(private val spacing: Int = DisplayUtil.convertDpToPixel(6f)) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = spacing
    }
}
