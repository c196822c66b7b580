package care.shp.services.dashboard.article.viewmodel

import androidx.lifecycle.ViewModel
import care.shp.common.base.activity.BaseActivity
import care.shp.model.server.ArticleListModel
import care.shp.server.RequestManager

/**
 * 건강 이야기 목록 (분류 탭 codeId, 페이지 단위).
 */
class ArticleListViewModel : ViewModel() {

    /**
     * 실패하면 오류 창을 띄우고 null 을 돌려준다.
     */
    suspend fun requestArticleList(activity: BaseActivity, codeId: String?, page: Int): ArticleListModel.RS? {
        return try {
            activity.requestManager.sendRequestSync(activity, ArticleListModel(codeId, page))
        } catch (e: RequestManager.RequestException) {
            e.showErrorDialog(activity)
            null
        } catch (e: Exception) {
            null
        }
    }
}
