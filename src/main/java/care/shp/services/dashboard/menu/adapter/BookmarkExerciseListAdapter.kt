/*
 * Shows bookmarked exercises in a drag-and-drop list, working on the base class's initList and
 * changedList. setData passes clones of the incoming items to the base class and sorts both lists.
 * After a drop or an add, each bkmkOrdNo in changedList is rewritten to its list position. Rows
 * report bookmark toggles through OnBookmarkChangedListener, and getChangedData returns
 * changedList in its current order.
 */
package care.shp.services.dashboard.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.library.ui.recyclerview.BaseDragDropListAdapter
import care.shp.library.ui.recyclerview.ItemMoveListener
import care.shp.model.server.BookmarkExerciseModel.RS.BookmarkExercise
import com.bumptech.glide.Glide

/**
 * 북마크 운동 선택 리스트 아답터
 */
class BookmarkExerciseListAdapter(
    private val adapterType: Int
): BaseDragDropListAdapter<BookmarkExerciseListAdapter.ExerciseViewHolder, BookmarkExercise>() {

    /**
     * With fewer than 10 items in initList, orders by bkmkOrdNo; with 10 or more, orders by
     * orderNum instead.
     */
    private val comparator = Comparator<BookmarkExercise> { o1, o2 ->
        if (initList.size < 10) {
            return@Comparator o1.bkmkOrdNo.compareTo(o2.bkmkOrdNo)
        }
        o1.orderNum.compareTo(o2.orderNum)
    }

    private var changeListener: OnBookmarkChangedListener? = null

    init {
        setOnItemMoveListener(object : ItemMoveListener<BookmarkExercise> {
            // Every drag move is allowed.
            override fun onDrag(fromPosition: Int, toPosition: Int) = true

            override fun onDrop(initList: ArrayList<BookmarkExercise>, changeList: ArrayList<BookmarkExercise>) {
                // Rewrites bkmkOrdNo from the dropped order, e.g. the item dragged to the top gets
                // 0.
                renumberItems()
            }
        })
    }

    fun setOnBookmarkChangedListener(listener: OnBookmarkChangedListener) {
        this.changeListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseViewHolder {
        val view = LayoutInflater.from(parent.context) .inflate(R.layout.list_item_bookmark_exercise, parent, false)
        return ExerciseViewHolder(adapterType, view)
    }

    override fun onBindViewHolder(holder: ExerciseViewHolder, position: Int) {
        holder.setData(getItemAt(position))
    }

    override fun setData(data: List<BookmarkExercise>) {
        super.setData(data.map { it.clone() })
        initList.sortWith(comparator)
        changedList.sortWith(comparator)
        notifyDataSetChanged()
    }

    /**
     * A null argument is ignored. The original goes into initList and a clone into changedList.
     * Renumbering before sorting gives the new item the last index, e.g. 4 when 4 items already
     * exist; the sort then keeps that order only while initList has fewer than 10 items.
     */
    fun addItem(data: BookmarkExercise?) {
        data?.let {
            initList.add(it)
            changedList.add(it.clone())
            renumberItems()
            changedList.sortWith(comparator)
            notifyDataSetChanged()
        }
    }

    private fun renumberItems() {
        changedList.forEachIndexed { index, data -> data.bkmkOrdNo = index}
    }

    /**
     * Matches by exrcsId in both lists, so a null argument matches items whose exrcsId is null.
     * Only the changedList position is notified, and the remaining items keep their old bkmkOrdNo.
     */
    fun removeItem(data: BookmarkExercise?) {
        initList.removeIf { it.exrcsId == data?.exrcsId }
        val index = changedList.indexOfFirst { it.exrcsId == data?.exrcsId }
        if (index >= 0) {
            changedList.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * An out-of-range position yields null, which the holder shows as a blank row.
     */
    fun getItemAt(position: Int) = changedList.getOrNull(position)

    override fun getItemCount() = changedList.size

    override fun getItemId(position: Int) = position.toLong()

    fun getChangedData(): List<BookmarkExercise> = changedList

    inner class ExerciseViewHolder(
        private val adapterType: Int,
        view: View
    ): RecyclerView.ViewHolder(view) {

        private val iconView: ImageView = view.findViewById(R.id.image_icon)
        private val nameView: TextView = view.findViewById(R.id.text_name)
        private val bookmarkButton: ImageButton = view.findViewById(R.id.image_button_bookmark)
        private val moveButton: ImageButton = view.findViewById(R.id.image_button_move)

        /**
         * A null item or exrcsId gives a transparent icon, and a null name shows as empty text.
         */
        fun setData(data: BookmarkExercise?) {
            data?.exrcsId?.let {
                Glide.with(iconView).load(ExerciseUtil.getExerciseResource(it)).into(iconView)
            } ?: run {
                iconView.setImageResource(android.R.color.transparent)
            }
            nameView.text = data?.exrcsNm?.replace("\r\n", "") ?: ""

            // Any adapter type other than ADAPTER_TYPE_EXERCISE shows the bookmark as selected and
            // shows the move handle.
            val selected = adapterType != ADAPTER_TYPE_EXERCISE
            bookmarkButton.isSelected = selected
            moveButton.visibility = if (selected) View.VISIBLE else View.GONE

            // Reports the opposite of the current selection, so a click in the bookmark list sends
            // false. data!! throws if the row was bound to null.
            bookmarkButton.setOnClickListener { view ->
                changeListener?.onBookmarkChanged(data!!, !bookmarkButton.isSelected)
            }
        }

    }

    interface OnBookmarkChangedListener {
        fun onBookmarkChanged(data: BookmarkExercise, isBookmark: Boolean)
    }

    companion object {
        const val ADAPTER_TYPE_BOOKMARK = 0
        const val ADAPTER_TYPE_EXERCISE = 1
    }
}
