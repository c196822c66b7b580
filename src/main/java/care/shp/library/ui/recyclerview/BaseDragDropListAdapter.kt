/*
 * Keeps the list as last set in initList and the reordered working copy in changedList. Each drag
 * step swaps two entries in changedList and notifies RecyclerView of the move. On drop the
 * listener receives both lists and can compare them.
 */
package care.shp.library.ui.recyclerview

import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

abstract class BaseDragDropListAdapter<T:  RecyclerView.ViewHolder , R>() : RecyclerView.Adapter<T>(),
    VerticalDragDropHelperCallback.DragDropListener {

    val initList = ArrayList<R>()
    val changedList = ArrayList<R>()

    private var itemMoveListener: ItemMoveListener<R>? = null

    override fun onDrag(fromPosition: Int, toPosition: Int): Boolean {
        Collections.swap(changedList, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onDrop() {
        itemMoveListener?.onDrop(initList, changedList)
    }

    open fun setData(data: List<R>) {
        initList.clear()
        initList.addAll(data)
        changedList.clear()
        // Both lists start equal, so any later difference comes only from drags.
        changedList.addAll(data)
    }

    fun setOnItemMoveListener(listener: ItemMoveListener<R>) {
        itemMoveListener = listener
    }
}
