/*
 * Gives subclasses a shared one-column grid spacing of 16 dp, converted to pixels, applied on
 * every side, between items and at the outer edges.
 */
package care.shp.services.dashboard.menu.viewmodel

import androidx.lifecycle.ViewModel
import care.shp.library.ui.recyclerview.GridSpacingItemDecoration
import care.shp.library.util.DisplayUtil

abstract class UseDefaultDetailViewModel: ViewModel() {
    fun getDefaultItemDecoration(): GridSpacingItemDecoration {
        val margin = DisplayUtil.convertDpToPixel(16f).toInt()
        return GridSpacingItemDecoration(
            spanCount = 1,
            top = margin,
            bottom = margin,
            side = margin,
            vertical = margin,
            includeEdge = true
        )
    }
}
