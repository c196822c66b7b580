/*
 * Lays out bookmarked exercises as a FlexboxLayout grid of four-cell rows, with one add tile after
 * them and invisible blank cells as padding. setData sorts the bookmarks by bkmkOrdNo.
 * getDataCount counts the bookmarks plus the add tile, and getCount uses it to size the grid.
 * getView picks a bookmark, the add tile or a blank for each position and reports taps to
 * onItemClickListener.
 */
package care.shp.services.dashboard.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import care.shp.R
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.library.util.DisplayUtil
import care.shp.model.server.HomeDashboardModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.google.android.flexbox.FlexboxLayout

class HomeBookmarkExerciseAdapter(private val layoutInflater: LayoutInflater) : BaseAdapter() {
    private val items = mutableListOf<HomeDashboardModel.BookmarkExercise>()
    private val blankExercise = HomeDashboardModel.BookmarkExercise().apply {
        this.exrcsNm = ""
        this.orderNum = 99990
        this.bkmkOrdNo = 99990
    }
    private val addExercise = HomeDashboardModel.BookmarkExercise().apply {
        this.exrcsNm = "추가"
        this.orderNum = 99999
        this.bkmkOrdNo = 99999
    }
    var onItemClickListener: ((View, Int, HomeDashboardModel.BookmarkExercise) -> Unit)? = null

    fun setData(data: List<HomeDashboardModel.BookmarkExercise>?) {
        items.clear()
        data?.sortedBy { it.bkmkOrdNo }?.let { items.addAll(it) }
    }

    override fun getCount(): Int {
        // With 3 bookmarks the data count is 4, giving one row. With 4 it is 5, giving two rows:
        // the add tile sits at position 4, followed by three blanks. With 8 it is 9, so the add
        // tile would fall at position 8 and is not shown.
        return if (getDataCount() > 4) 8 else 4
    }

    override fun getItem(position: Int): HomeDashboardModel.BookmarkExercise? {
        return if (position >= 0 && position < items.size) {
            items[position]
        } else {
            null
        }
    }

    fun getDataCount(): Int {
        return items.size + 1
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        var convertView = view
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_home_bookmark_exercise, null, false)
        }

        val layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Params are rebuilt on every bind so that a recycled view takes this position's order.
        // isWrapBefore starts new lines only at positions 0 and 4.
        layoutParams.order = position
        layoutParams.flexGrow = 1f
        // 한 라인에 4개까지 표시하기 위한 설정
        layoutParams.isWrapBefore = position % 4 == 0 && position < 8
        convertView!!.layoutParams = layoutParams

        val item = if (position >= 0 && position < getDataCount()) {
            // Inside the data count, the only position past the list is items.size. There getItem
            // returns null, so the add tile is used.
            getItem(position) ?: addExercise
        } else {
            blankExercise
        }

        val textTitle: TextView = convertView.findViewById(R.id.text_title)
        val imageIcon: ImageView = convertView.findViewById(R.id.image_icon)
        val imageBackground: View = convertView.findViewById(R.id.image_background)

        // Spaces and opening brackets become line breaks, so "A B(C)" shows as three lines.
        textTitle.text = item.exrcsNm.orEmpty().replace(" ", "\n").replace("(", "\n(")
        if (item == blankExercise) {
            imageBackground.visibility = View.INVISIBLE
            // Blank cells return before any click listener is set below.
            return convertView
        } else {
            imageBackground.visibility = View.VISIBLE
            // Items with a null exrcsId get the add icon, shrunk to 18dp.
            val resource = if (item.exrcsId == null) {
                val imageIconLayoutParams = imageIcon.layoutParams
                imageIconLayoutParams.height = DisplayUtil.convertDpToPixel(18f)
                imageIconLayoutParams.width = DisplayUtil.convertDpToPixel(18f)
                imageIcon.layoutParams = imageIconLayoutParams
                R.drawable.icon_add_round
            } else {
                ExerciseUtil.getExerciseResource(
                    item.exrcsId!!
                )
            }

            Glide.with(imageIcon)
                .load(resource)
                .override(Target.SIZE_ORIGINAL)
                .into(imageIcon)
        }

        convertView.setOnClickListener {
            onItemClickListener?.invoke(convertView, position, item)
        }

        return convertView
    }
}
