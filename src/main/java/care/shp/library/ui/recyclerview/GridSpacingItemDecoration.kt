/*
 * Computes per-item spacing for a grid of spanCount columns. Outer margins go on the first and
 * last columns and rows, and inner gaps are shared between neighbours. The secondary constructor
 * uses one side value for both left and right.
 */
package care.shp.library.ui.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val top: Int,
    private val bottom: Int,
    private val left: Int,
    private val right: Int,
    private val horizontal: Int,
    private val vertical: Int,
    private val includeEdge: Boolean = true
) : RecyclerView.ItemDecoration() {

    constructor(
        spanCount: Int,
        top: Int = 0,
        bottom: Int = 0,
        side: Int = 0,
        horizontal: Int = 0,
        vertical: Int = 0,
        includeEdge: Boolean = true
    ) : this(
        spanCount,
        top,
        bottom,
        side,
        side,
        horizontal,
        vertical,
        includeEdge
    )

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)  // item position
        val column = if (spanCount <= 0) 0 else position % spanCount  // item column
        val size = (parent.adapter?.itemCount ?: 0)
        // Positions in the same row as the final item count as the last row.
        val isLastRow = if (spanCount <= 0) position >= size - spanCount else position / spanCount == (size - 1) / spanCount
        val isFirstRow = position < spanCount

        if (includeEdge) {
            // Inner gaps are halved on each side, so two neighbours together give the full
            // horizontal gap.
            outRect.left = if (column == 0) left else horizontal / 2
            outRect.right = if (column == spanCount - 1) right else horizontal / 2
            // Edges not set here stay 0, because RecyclerView clears the rect before each call.
            if (isFirstRow) {
                outRect.top = top
            }
            if (isLastRow) {
                outRect.bottom = bottom
            } else {
                outRect.bottom = vertical
            }
        } else {
            outRect.left = if (column == 0) left else 0
            // Without edges, each column but the last carries the whole gap on its right, and rows
            // below the first take the vertical gap on top.
            outRect.right = if (column == spanCount - 1) right else horizontal
            if (!isFirstRow) {
                outRect.top = vertical
            }
        }
    }
}
