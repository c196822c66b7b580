package care.shp.services.dashboard.home.fragment

import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import com.google.android.material.appbar.AppBarLayout

/**
 * Fragment cha cho các trang có appBarLayout, nestedScrollView và recyclerView.
 * Tự động bật/tắt refresh của view cha theo thao tác chạm và trạng thái cuộn của appBarLayout.
 */
abstract class BaseHomeCalendarFragment : BaseHomeFragment() {

    /**
     * Starts true so the first offset of 0 runs the expanded branch; it is cleared at offset 0 and
     * set again near collapse.
     */
    private var expandCalendar = true

    private lateinit var appBarLayout: AppBarLayout
    var nestedScrollView: NestedScrollView? = null
    var recyclerView: RecyclerView? = null

    open fun initView(view: View) {
        setupAppBarLayout(view)
        nestedScrollView = view.findViewById(R.id.nestedScrollView)
        nestedScrollView?.setOnTouchListener(touchListener)
        recyclerView = view.findViewById(R.id.recycler)
        recyclerView?.setOnTouchListener(touchListener)
    }

    /**
     * Get calendar mode
     */
    abstract fun isCalendarMode(): Int

    /**
     * Request daily data for this calendar
     */
    abstract fun requestDailyData()

    private val touchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            //  Khi chạm xuống thì disable refresh, khi thả tay thì khôi phục trạng thái refresh
            when {
                // Reapplies the stored value, which ACTION_DOWN set to false, so refresh resumes
                // only when the offset listener re-enables it.
                event?.action == MotionEvent.ACTION_UP -> enabledRefresh()
                event?.action == MotionEvent.ACTION_DOWN -> enabledRefresh(false)
            }

            // Returning false lets the view still scroll on this touch.
            return false
        }
    }

    // Setup AppBarLayout for a fragment
    fun setupAppBarLayout(view: View) {
        appBarLayout = view.findViewById(R.id.appbar)
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
                when {
                    // Offset 0 means fully expanded, the only state that re-enables refresh.
                    verticalOffset == 0 -> {
                        expandCalendar = false
                        enabledRefresh(true)
                    }
                    // Within 50 px of full collapse, disable refresh once; the flag stops repeats
                    // until the offset returns to 0. layout!! throws if null.
                    !expandCalendar && layout!!.totalScrollRange - Math.abs(verticalOffset) < 50 -> {
                        expandCalendar = true
                        enabledRefresh(false)
                    }
                }
            }
        })
    }

    fun setExpandAppBarLayout() {
        // appBarLayout is lateinit, so setupAppBarLayout must run first.
        appBarLayout.setExpanded(true, true)
        nestedScrollView?.scrollTo(0, 0)
        recyclerView?.scrollToPosition(0)
    }
}
