/*
 * Remembers the last swipe-refresh setting sent to the hosting GroundActivity so it can be
 * reapplied later, and refreshes content with the fragment's arguments on every resume.
 */
package care.shp.services.dashboard.home.fragment

import android.os.Bundle
import care.shp.common.base.fragment.BaseFragment
import care.shp.services.dashboard.home.activity.GroundActivity

abstract class BaseHomeFragment : BaseFragment() {

    private var enableParentRefreshView = true

    fun enabledRefresh() {
        enabledRefresh(enableParentRefreshView)
    }

    /**
     * Requires the host activity to be a GroundActivity, or the cast fails.
     */
    fun enabledRefresh(enabled: Boolean) {
        enableParentRefreshView = enabled
        (activity as GroundActivity).setIsSwipeRefreshEnable(enableParentRefreshView)
    }

    open fun notifyFragmentChanged() {
        enabledRefresh()
    }

    /**
     * Refresh fragment with the given arguments
     */
    abstract fun refresh(bundle: Bundle? = null)

    /**
     * Refresh fragment
     */
    abstract fun refresh()

    override fun onResume() {
        super.onResume()
        refresh(arguments)
    }
}
