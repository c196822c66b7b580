/*
 * Shows the dashboard's class list as a row of VOD thumbnail cards. Observer updates and refresh
 * both pass homeClassInfo to setInfo, with prmuVodYn and prmuVodCurrWeek as extra params. setInfo
 * hides the row when it has nothing to show, rebuilds the cards, and rewires the more button.
 */
package care.shp.services.dashboard.home.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View

import care.shp.common.utils.AnalyticsUtil
import care.shp.common.utils.IntentUtil
import care.shp.model.server.HomeDashboardModel
import care.shp.services.dashboard.home.interfaces.IHomeView

class HomeVODView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : HomeLeanbackView(context, attrs, defStyle, defStyleRes), IHomeView {

    var onCardClickListener: ((HomeDashboardModel.ClassInfo)->Unit)? = null

    override fun onObserveDashboard(info: HomeDashboardModel.RS) {
        setInfo(info.homeClassInfo, info.prmuVodYn, info.prmuVodCurrWeek)
    }

    override fun refresh() {
        val value = homeDashboardViewModel?.dashboardData?.value
        setInfo(value?.homeClassInfo, value?.prmuVodYn, value?.prmuVodCurrWeek)
    }

    /**
     * A non-null value of another type returns without changing the visibility or the cards. Both
     * callers pass params in the same order: index 0 is prmuVodYn and index 1 is prmuVodCurrWeek.
     */
    override fun setInfo(info: Any?, vararg params: Any?) {
        if (info == null) {
            visibility = GONE
            return
        }
        if (info !is HomeDashboardModel.ClassInfoGroup) {
            return
        }

        if (info.classList.isNullOrEmpty()) {
            visibility = GONE
            return
        }
        visibility = VISIBLE

        initLayout(info.title)

        for (childData in info.classList.orEmpty()) {
            // Items with no filePath produce no card and get no click listener.
            addChildView(childData.filePath, "H,1:1.2714285714")?.let {
                it.setOnClickListener {
                    onCardClickListener?.invoke(childData)
                }
            }
        }
        // Replaced on every setInfo call; the week passed to the VOD screen falls back to 0 when
        // prmuVodCurrWeek is null.
        onClickMoreListener = {
            AnalyticsUtil.trackingEvent(
                actionId = "main_clss_more",
                param = arrayOf(),
                staticParam = "clss_start_id" to "main_clss_more"
            )
            IntentUtil.startVodActivity(context, weekBelongTo = params[1] as Int? ?: 0)
        }
    }
}
