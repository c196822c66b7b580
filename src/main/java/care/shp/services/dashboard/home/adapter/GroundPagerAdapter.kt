/*
 * Serves the dashboard's pager pages from fragments built once, when the adapter is created, and
 * kept in a SparseArray keyed by the PAGE_ constants. Item ids equal positions, so containsItem
 * can confirm them. update picks the arguments for each page and hands them to refresh, which
 * either delivers them or stores them as fragment arguments.
 */
package care.shp.services.dashboard.home.adapter

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import care.shp.services.dashboard.activity.fragment.ActivityDailyFragment
import care.shp.services.dashboard.activity.interfaces.IDashboardUpdate
import care.shp.services.dashboard.home.fragment.HomeFragment
import care.shp.services.dashboard.meal.fragment.MealDailyFragment
import care.shp.services.dashboard.menu.fragment.MenuFragment
import java.util.Date

class GroundPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    companion object {
        /**
         * Only positions 0 to 2 are paged, so the PAGE_MENU fragment is built but never returned
         * by createFragment.
         */
        const val MAIN_PAGE_COUNT = 3
        const val PAGE_HOME = 0
        const val PAGE_MEAL = 1
        const val PAGE_ACTIVITY = 2
        const val PAGE_MENU = 3
    }

    private val fragments = SparseArray<Fragment>()
    var currentPosition = -1
        set(value) {
            field = value
        }

    init {
        initFragment()
    }

    private fun initFragment() {
        fragments.clear()
        fragments.put(PAGE_HOME, HomeFragment.newInstance())
        fragments.put(PAGE_MEAL, MealDailyFragment.newInstance())
        fragments.put(PAGE_ACTIVITY, ActivityDailyFragment.newInstance())
        fragments.put(PAGE_MENU, MenuFragment())
    }

    override fun getItemCount(): Int {
        return MAIN_PAGE_COUNT
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        for (i in 0 until fragments.size()) {
            // Keys were put in order as 0 to 3, so keyAt(i) equals i here, and id 3 is excluded by
            // the MAIN_PAGE_COUNT check.
            if (i < MAIN_PAGE_COUNT && fragments.keyAt(i).toLong() == itemId) {
                return true
            }
        }
        return false
    }

    fun getRegisteredFragment(position: Int): Fragment? {
        // A position equal to the size passes this check, but SparseArray returns null for a
        // missing key.
        return if (position < 0 || position > fragments.size()) null else fragments[position]
    }

    fun refresh(position: Int, bundle: Bundle = bundleOf()) {
        getRegisteredFragment(position)?.let { fragment ->
            (fragment as? IDashboardUpdate)?.let {
                // A fragment that is not attached yet keeps the bundle as its arguments, replacing
                // earlier ones. Fragments that are not IDashboardUpdate are skipped.
                if (fragment.activity == null || !fragment.isAdded) {
                    fragment.arguments = bundle
                } else {
                    it.refresh(bundle)
                }
            }
        }
    }

    fun update(position: Int, intent: Intent? = null) {
        when (position) {
            PAGE_HOME -> {
                refresh(PAGE_HOME)
            }
            PAGE_MEAL -> {
                // If the intent or the extra is missing, an empty bundle is used instead. The
                // extra is cast to Date.
                intent?.getSerializableExtra("ARGUMENT_INTAKE_DATE")?.let {
                    refresh(
                        PAGE_MEAL,
                        bundleOf(
                            "ARGUMENT_INTAKE_DATE" to it as Date
                        )
                    )
                } ?: run {
                    refresh(PAGE_MEAL)
                }
            }
            PAGE_ACTIVITY -> {
                refresh(PAGE_ACTIVITY)
            }
            PAGE_MENU -> {
                refresh(PAGE_MENU)
            }
        }
    }
}
