/*
 * Builds an inquiry pager by letting the base adapter's initFragment run first and then adding the
 * send fragment, followed by the list fragment.
 */
package care.shp.services.dashboard.menu.adapter

import androidx.fragment.app.FragmentActivity

import care.shp.library.ui.base.BaseFragmentPageAdapter
import care.shp.services.dashboard.menu.fragment.UseInquiryListFragment
import care.shp.services.dashboard.menu.fragment.UseInquirySendFragment

class UseInquiryPagerAdapter(
    fragmentActivity: FragmentActivity,
) : BaseFragmentPageAdapter(fragmentActivity) {

    override fun initFragment() {
        super.initFragment()

        addFragment(UseInquirySendFragment.newInstance())
        addFragment(UseInquiryListFragment.newInstance())
    }
}
