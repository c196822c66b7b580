/*
 * Callbacks for drag reordering: each move, then lists before and after dropping.
 */
package care.shp.library.ui.recyclerview

import java.util.ArrayList

interface ItemMoveListener<T> {
    fun onDrag(fromPosition: Int, toPosition: Int): Boolean
    fun onDrop(initList: ArrayList<T>, changeList: ArrayList<T>)
}
