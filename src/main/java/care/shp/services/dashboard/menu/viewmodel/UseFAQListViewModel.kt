/*
 * Loads the FAQ categories and a paged FAQ list from the server, keeping normal browsing and
 * keyword search in separate LiveData lists. Both go through the four-argument requestList: a call
 * with a search word fills searchFAQList, and one without fills faqList and also replaces
 * categoryList. Page 1 replaces the chosen list and later pages append to it. hasNextPage is
 * derived from the server's total count and stops requests for pages past the end, and
 * currentCategory supplies the type code for the shorter overloads.
 */
package care.shp.services.dashboard.menu.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.ViewModelFactory
import care.shp.model.server.UseFAQModel

class UseFAQListViewModel : ViewModel() {
    private val _categoryList = MutableLiveData<List<UseFAQModel.RS.Category>>()
    val categoryList: LiveData<List<UseFAQModel.RS.Category>>
        get() = _categoryList
    private val _faqList = MutableLiveData<List<UseFAQModel.RS.FAQ>>()
    val faqList: LiveData<List<UseFAQModel.RS.FAQ>>
        get() = _faqList
    private val _searchFAQList = MutableLiveData<List<UseFAQModel.RS.FAQ>>()
    val searchFAQList: LiveData<List<UseFAQModel.RS.FAQ>>
        get() = _searchFAQList
    /**
     * Total reported by the last successful response; it is compared with the number of loaded
     * items to set hasNextPage.
     */
    var totalFaqCount: Int = 0
    var hasNextPage: Boolean = false
    private var loading: Boolean = false
    val currentCategory = MutableLiveData<UseFAQModel.RS.Category>()
    private var page: Int = 1

    fun requestList(context: Context, page: Int, searchWord: String?) {
        // Uses the selected category's code, or an empty code when no category is selected.
        requestList(context, page, currentCategory.value?.faqTypCd ?: "", searchWord)
    }

    fun requestList(context: Context, page: Int, searchFaqTypCd: String, searchWord: String?) {
        val search = searchWord != null
        val first = page == 1
        // The page is recorded even when the early return below skips the request.
        this.page = page

        // Further pages are only requested while the server reports more items
        if (!first && !hasNextPage) {
            return
        }

        val model = UseFAQModel(page, searchFaqTypCd, searchWord)

        val listener = object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                DialogUtil.showFailDialog(context, code, null)
                loading = false
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if (refreshToken) {
                    // Token was refreshed: send the same request again
                    requestList(context, page, searchFaqTypCd, searchWord)
                } else {
                    (result as UseFAQModel.RS).let {
                        totalFaqCount = it.totalCount
                        val data = if (search) _searchFAQList else _faqList
                        // Items held after this page: for page 1 only the new items, otherwise the
                        // ones already shown plus the new ones. With a total of 45 and 20 items
                        // per page this gives 20, 40 and 45, so hasNextPage goes true, true, then
                        // false.
                        val nowCount = if (!first) ((data.value?.size ?: 0) + it.faqList.size) else it.faqList.size
                        hasNextPage = totalFaqCount > nowCount

                        if (search) {
                            // A null list, as after clearSearchResult, is replaced outright by the
                            // response items.
                            _searchFAQList.value?.let { value ->
                                val list = value.toMutableList()
                                if (first) list.clear()
                                list.addAll(it.faqList)
                                _searchFAQList.value = list
                            } ?: run {
                                _searchFAQList.value = it.faqList
                            }
                        } else {
                            // Categories are refreshed only by non-search responses.
                            _categoryList.value = it.categoryList
                            _faqList.value?.let { value ->
                                val list = value.toMutableList()
                                if (first) list.clear()
                                list.addAll(it.faqList)
                                _faqList.value = list
                            } ?: run {
                                _faqList.value = it.faqList
                            }
                        }

                        loading = false
                    }
                }
            }
        }

        SHPApplication.getInstance().requestManager.sendRequest(context, model, listener)
    }

    fun clearSearchResult() {
        // With the value set to null, the next search response fills the list through the null
        // branch below instead of appending.
        _searchFAQList.value = null
    }

    val categoryTitleList: List<String>
        get() {
            // Category names in server order; the list stays empty until a non-search response has
            // arrived.
            return categoryList.value?.map { it.faqTypNm } ?: emptyList()
        }

    fun requestNextList(context: Context, searchWord: String?) {
        // Asks for the page after the last recorded one with the current category code;
        // requestList drops the call when hasNextPage is false.
        requestList(context, page + 1, currentCategory.value?.faqTypCd ?: "", searchWord)
    }

    companion object {
        fun create(activity: BaseActivity): UseFAQListViewModel {
            return ViewModelProvider(activity, ViewModelFactory(UseFAQListViewModel::class.java))[UseFAQListViewModel::class.java]
        }
    }
}
