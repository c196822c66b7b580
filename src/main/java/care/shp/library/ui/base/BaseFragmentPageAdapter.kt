/*
 * ViewPager2 adapter that serves fragments from a SparseArray in insertion order. addFragment
 * stores each fragment at key size(), so keys run 0..n-1, and createFragment returns the stored
 * instance for that position.
 */
package care.shp.library.ui.base

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

abstract class BaseFragmentPageAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    val fragments: SparseArray<Fragment> = SparseArray()

    open fun initFragment() {
        fragments.clear()
    }

    /**
     * initFragment is open and runs here, before any subclass property initializers.
     */
    init {
        initFragment()
    }

    fun addFragment(fragment: Fragment) {
        fragments.put(fragments.size(), fragment)
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
