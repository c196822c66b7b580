/*
 * Loads the guide list twenty items per page, overriding loadPage so that requestList and
 * requestNextList from the base class both send a server request. Page 1 replaces the published
 * list and later pages append to a copy of it, while hasNextPage follows the response's nextPageYn
 * flag.
 */
package care.shp.services.dashboard.menu.viewmodel

import androidx.lifecycle.ViewModelProvider

import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.ViewModelFactory
import care.shp.model.server.UseGuideListModel

class UseGuideListViewModel : UseDefaultListViewModel<UseGuideListModel.RS.Guide>() {
    override fun loadPage(baseActivity: BaseActivity, page: Int) {
        // The base call stores the page first, so the captured requestPage and the request below
        // both use the new value.
        super.loadPage(baseActivity, page)
        val requestPage = this.page
        val listener = object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                super.onFail(request, code, msg, result)
                DialogUtil.showFailDialog(baseActivity, code, null)
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                super.onSuccess(request, result, refreshToken)

                if (refreshToken) {
                    // Token was refreshed: reload the list from the first page
                    requestList(baseActivity)
                } else {
                    // The page is captured when the request is sent, so a loadPage call made in
                    // between does not change which branch runs.
                    if (requestPage == 1) {
                        (result as UseGuideListModel.RS).apply {
                            // Putting the literal first leaves hasNextPage false when nextPageYn
                            // is null or anything other than Y.
                            hasNextPage = "Y" == nextPageYn

                            mutableList.value = guideList
                        }
                    } else {
                        (result as UseGuideListModel.RS).apply {
                            hasNextPage = "Y" == nextPageYn

                            // A copy is built and assigned so that observers receive a new list
                            // object; with no list yet it starts empty, so if page 2 arrives first
                            // the list holds only that page's items.
                            val newList = (mutableList.value ?: mutableListOf()).toMutableList()
                            newList.addAll(guideList)

                            mutableList.value = newList
                        }
                    }
                }
            }
        }

        SHPApplication.getInstance().requestManager.sendRequest(baseActivity, UseGuideListModel(20, this.page), listener)
    }

    companion object {
        fun create(activity: BaseActivity): UseGuideListViewModel {
            return ViewModelProvider(activity, ViewModelFactory(UseGuideListViewModel::class.java))[UseGuideListViewModel::class.java]
        }
    }
}
