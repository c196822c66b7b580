package care.shp.services.dashboard.meal.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import care.shp.library.util.DisplayUtil

/**
 * 식단 등록/상세 음식 목록의 세로 간격. 첫 항목 위에는 간격을 두지 않는다.
 */
class MealCreateDecoration @JvmOverloads constructor(private val spacing: Int = DisplayUtil.convertDpToPixel(8f)) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = spacing
    }
}
