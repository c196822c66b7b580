/*
 * Gives activities a base with empty list-click, parameter and listener hooks for subclasses to
 * override. validate returns false and getParam returns the vararg array it was given.
 */
package care.shp.services.dashboard.article.component

import android.view.View
import android.widget.AdapterView
import care.shp.common.base.activity.BaseActivity
import care.shp.services.dashboard.article.interfaces.BaseInterface

open class BasePresenter : BaseActivity(), BaseInterface {

    interface PresenterListener

    fun setPresenterListener(presenterListener: PresenterListener) {
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}

    open fun setParams(vararg any: Any?) {

    }

    open fun getParam(vararg any: Any?): Any {
        return any
    }

    open fun validate(): Boolean {
        return false
    }
}
