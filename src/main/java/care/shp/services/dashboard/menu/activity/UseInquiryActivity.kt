/*
 * Hosts the use-inquiry screen as tabs over a ViewPager2 whose pages come from
 * UseInquiryPagerAdapter. Selecting a tab moves the pager, and a page change moves the tab
 * selection back, so the two stay in step whichever side changes first. Swiping is turned off, so
 * pages change only through tabs or setPage. onCreate must set the content view and run initView
 * before setView, because setView uses the lateinit views.
 */
package care.shp.services.dashboard.menu.activity

import android.os.Bundle

import androidx.viewpager2.widget.ViewPager2

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.library.ui.component.CommonTabLayout
import care.shp.services.dashboard.menu.adapter.UseInquiryPagerAdapter
import care.shp.services.dashboard.menu.viewmodel.UseInquirySaveViewModel

import com.google.android.material.tabs.TabLayout

class UseInquiryActivity : BaseActivity() {
    private lateinit var tabLayout: CommonTabLayout
    private lateinit var viewPager: ViewPager2

    private fun initView() {
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.view_pager)
    }

    private fun setView() {
        tabLayout.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Animated scroll to the page at the same index as the tapped tab, so tab
                    // order must match the adapter's page order.
                    viewPager.setCurrentItem(tab.position, true)
                }
                override fun onTabUnselected(tab: TabLayout.Tab) { /* Nothing Todo. */ }
                override fun onTabReselected(tab: TabLayout.Tab) { /* Nothing Todo. */ }
            }
        )
        viewPager.adapter = UseInquiryPagerAdapter(this)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Mirrors page changes, including those from setPage, back onto the tab strip.
                tabLayout.setSelectedPosition(position)
            }
        })
        // Swipe gestures are ignored, so the tab listener and setPage are the only ways to change
        // pages.
        viewPager.isUserInputEnabled = false
    }

    private lateinit var saveViewModel: UseInquirySaveViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use_inquiry)

        saveViewModel = UseInquirySaveViewModel.create(this)
        initSubPageActionBar(getString(R.string.shp_use_inquiry))
        initView()
        setView()
    }

    /**
     * Lets hosted pages switch tabs from code; onPageSelected then updates the tab highlight.
     */
    fun setPage(index: Int) {
        viewPager.setCurrentItem(index)
    }
}
