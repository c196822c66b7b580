/*
 * Fetches one article's detail with a suspending synchronous request and turns every failure into
 * null, so callers need only a null check.
 */
package care.shp.services.dashboard.article.viewmodel

import androidx.lifecycle.ViewModel
import care.shp.common.base.activity.BaseActivity
import care.shp.model.server.ArticleDetailModel
import care.shp.server.RequestManager

/**
 * 건강 이야기 상세.
 */
class ArticleDetailViewModel : ViewModel() {

    /**
     * 실패하면 오류 창을 띄우고 null 을 돌려준다.
     */
    suspend fun requestDetail(activity: BaseActivity, articleSeq: Int): ArticleDetailModel.RS? {
        return try {
            activity.requestManager.sendRequestSync(activity, ArticleDetailModel(articleSeq))
        } catch (e: RequestManager.RequestException) {
            e.showErrorDialog(activity)
            null
        } catch (e: Exception) {
            null
        }
    }
}
