/*
 * Shows the home dashboard's health article cards and hides itself when there are none. Observed
 * dashboard data and refresh both pass the article group to setInfo; refresh rereads the view
 * model's cached value. setInfo builds a titled row of thumbnails. Taps on a card go to
 * onCardClickListener, and the more button opens the story screen.
 */
package care.shp.services.dashboard.home.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import care.shp.common.utils.IntentUtil
import care.shp.model.server.HomeDashboardModel
import care.shp.services.dashboard.home.interfaces.IHomeView

class HomeArticleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : HomeLeanbackView(context, attrs, defStyleAttr, defStyleRes), IHomeView {

    var onCardClickListener: ((HomeDashboardModel.ArticleInfo) -> Unit)? = null

    override fun onObserveDashboard(data: HomeDashboardModel.RS) {
        setInfo(data.homeArticleInfo)
    }

    override fun refresh() {
        val data = homeDashboardViewModel?.dashboardData?.value?.homeArticleInfo
        setInfo(data)
    }

    override fun setInfo(info: Any?, vararg additionalInfo: Any?) {
        if (info == null) {
            visibility = View.GONE
            return
        }

        // Any other type returns without changing visibility.
        if (info !is HomeDashboardModel.ArticleInfoGroup) {
            return
        }
        if (info.homeArticleList.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // 헬스케어 관련 아티클
        initLayout(info.title)
        info.homeArticleList?.forEach {
            val view = addChildView(it.thumbnail)
            // The lambda captures this article, so each card reports its own item.
            view?.setOnClickListener { _ ->
                onCardClickListener?.invoke(it)
            }
        }

        onClickMoreListener = {
            IntentUtil.startStoryActivity(context)
        }
    }
}
