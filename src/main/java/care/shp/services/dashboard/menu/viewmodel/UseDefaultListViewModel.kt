/*
 * Base for paged list view models: it holds the loaded items in a LiveData, the current page
 * number and a next-page flag. Both first-page and next-page requests go through loadPage, which
 * subclasses override to fetch and publish the items.
 */
package care.shp.services.dashboard.menu.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import care.shp.common.base.activity.BaseActivity

abstract class UseDefaultListViewModel<T> : ViewModel() {
    private val _list = MutableLiveData<List<T>>()
    val list: LiveData<List<T>>
        get() = _list
    var hasNextPage = false
    var page = 1

    open fun loadPage(baseActivity: BaseActivity, page: Int) {
        this.page = page
    }

    fun requestList(baseActivity: BaseActivity) {
        loadPage(baseActivity, 1)
    }

    fun requestNextList(baseActivity: BaseActivity) {
        loadPage(baseActivity, page + 1)
    }

    // Writable handle on the list, used by subclasses that load the pages
    val mutableList: MutableLiveData<List<T>>
        get() {
            return _list
        }

    companion object
}
