/*
 * Sends like and share requests through one helper, request, which shows the dialog for a
 * RequestException and returns null for any failure. shareArticle opens a system chooser whose
 * PendingIntent sends a broadcast once an app is picked.
 */
package care.shp.services.dashboard.article.viewmodel

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import care.shp.common.base.activity.BaseActivity
import care.shp.library.util.IntentUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.ArticleLikeModel
import care.shp.model.server.ArticleShareModel
import care.shp.server.RequestManager
import care.shp.services.dashboard.article.activity.ArticleDetailActivity

/**
 * 건강 이야기 좋아요와 공유.
 */
class ArticleReactionViewModel : ViewModel() {

    /**
     * A null count is shown as a formatted zero.
     */
    fun getLikeCountStr(likeCount: Int?): String = StringUtil.toMoneyFormat(likeCount ?: 0)

    fun getLikeCountStr(context: Context, liked: Boolean, likeCount: Int): String = getLikeCountStr(likeCount)

    fun getShareCountStr(context: Context, shareCount: Int?): String = StringUtil.toMoneyFormat(shareCount ?: 0)

    /**
     * 좋아요를 켜거나 끈다. 실패하거나 글 번호가 없으면 null.
     */
    suspend fun requestLikeCount(activity: BaseActivity, articleSeq: Int?, like: Boolean): ArticleLikeModel.RS? {
        // A null article number returns before any request is sent.
        articleSeq ?: return null
        return request(activity) { activity.requestManager.sendRequestSync(activity, ArticleLikeModel(articleSeq, like)) }
    }

    /**
     * 공유 건수를 올리고 새 건수를 받는다. 실패하면 null.
     */
    suspend fun requestShareCount(activity: BaseActivity, articleSeq: Int): ArticleShareModel.RS? {
        return request(activity) { activity.requestManager.sendRequestSync(activity, ArticleShareModel(articleSeq)) }
    }

    /**
     * 글 링크를 공유할 앱을 고르게 한다. 앱을 고르면 receiverAction 방송이 가서 공유 건수를 올린다.
     */
    fun shareArticle(activity: BaseActivity, articleSeq: Int, receiverAction: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "shp://action?type=article&articleSeq=$articleSeq")
        // Using articleSeq as the request code keeps one PendingIntent per article; sharing the
        // same article again updates it through FLAG_UPDATE_CURRENT, and setPackage keeps the
        // broadcast inside this app.
        val chosen = PendingIntent.getBroadcast(activity, articleSeq,
            Intent(receiverAction).setPackage(activity.packageName),
            IntentUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT))
        // The chooser's result comes back to the activity under REQUEST_SHARE_ARTICLE.
        activity.launchActivityForResult(Intent.createChooser(send, null, chosen.intentSender),
            ArticleDetailActivity.REQUEST_SHARE_ARTICLE)
    }

    /**
     * send runs inside the try, so exceptions thrown by the suspended request are caught here.
     */
    private suspend fun <T> request(activity: BaseActivity, send: suspend () -> T): T? {
        return try {
            send()
        } catch (e: RequestManager.RequestException) {
            e.showErrorDialog(activity)
            null
        } catch (e: Exception) {
            null
        }
    }
}
