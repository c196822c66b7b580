/*
 * Pages through the notice list, 20 items per request, on top of UseDefaultListViewModel, which
 * provides page, hasNextPage, mutableList and requestList. loadPage lets the base class run first,
 * then requests this.page. The response replaces the list for page 1 and is appended for any later
 * page, while nextPageYn sets hasNextPage.
 */
package care.shp.services.dashboard.menu.viewmodel

import androidx.lifecycle.ViewModelProvider
import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.ViewModelFactory
import care.shp.model.server.UseNoticeListModel

class UseNoticeListViewModel : UseDefaultListViewModel<UseNoticeListModel.RS.Notice>() {

    override fun loadPage(baseActivity: BaseActivity, page: Int) {
        super.loadPage(baseActivity, page)
        // this.page is read after super.loadPage has run, so any change that base call makes to it
        // is included in the request.
        val api = UseNoticeListModel(20, this.page)
        // Kept in a local so the listener uses the page this request was made for, even if
        // this.page changes before the response arrives.
        val requestPage = this.page
        val listener = object : IHTTPListener() {
            override fun <RQ : Any?, RS : Any?> onFail(
                request: IBaseRequest<RQ, RS>?,
                code: String?,
                msg: String?,
                result: Any?
            ) {
                super.onFail(request, code, msg, result)
                DialogUtil.showFailDialog(baseActivity, code, null)
            }

            override fun <RQ : Any?, RS : Any?> onSuccess(
                request: IBaseRequest<RQ, RS>?,
                result: Any?,
                refreshToken: Boolean
            ) {
                super.onSuccess(request, result, refreshToken)
                if (refreshToken) {
                    // On a refreshed token, the base class's requestList is called rather than
                    // this page's request being repeated here.
                    requestList(baseActivity)
                } else {
                    if (requestPage == 1) {
                        // First page replaces the list
                        result as UseNoticeListModel.RS
                        // Only the exact string "Y" counts as more pages; any other value sets
                        // hasNextPage to false.
                        hasNextPage = result.nextPageYn == "Y"
                        mutableList.value = result.noticeList
                    } else {
                        // Further pages are appended
                        result as UseNoticeListModel.RS
                        hasNextPage = result.nextPageYn == "Y"
                        // Copies the current list, or starts empty if none was posted yet, so a
                        // new list object is posted. For example, 20 shown plus 20 received gives
                        // 40.
                        val list = mutableList.value?.toMutableList() ?: ArrayList()
                        list.addAll(result.noticeList)
                        mutableList.value = list
                    }
                }
            }
        }
        SHPApplication.getInstance().requestManager.sendRequest(baseActivity, api, listener)
    }

    companion object {

        /**
         * Scoped to the activity, so pages loaded through one instance accumulate in the same
         * list.
         */
        fun create(activity: BaseActivity): UseNoticeListViewModel {
            val factory = ViewModelFactory(UseNoticeListViewModel::class.java)
            return ViewModelProvider(activity, factory).get(UseNoticeListViewModel::class.java)
        }
    }
}
