package care.shp.library.ui.recyclerview

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * ItemTouchHelper callback for reordering rows by dragging them up or down (long press). Each move
 * goes to listener.onDrag, and onDrop follows when the row is let go. No swiping.
 */
class VerticalDragDropHelperCallback(private val listener: DragDropListener) : ItemTouchHelper.Callback() {
    interface DragDropListener {
        fun onDrag(fromPosition: Int, toPosition: Int): Boolean
        fun onDrop()
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
        listener.onDrag(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        listener.onDrop()
    }
}
