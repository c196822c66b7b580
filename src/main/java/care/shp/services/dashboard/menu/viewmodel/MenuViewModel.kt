/*
 * Fetches the menu information from the server and publishes it through menuList to observers in
 * the activity. On success it first stores the mission flag from the response in preferences and
 * only then sets the LiveData, so observers that read that flag see the new value. On failure it
 * shows a dialog, and a token refresh sends the request again.
 */
package care.shp.services.dashboard.menu.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.ViewModelFactory
import care.shp.library.util.StringUtil
import care.shp.model.server.MenuModel

class MenuViewModel : ViewModel() {

    companion object {
        fun create(activity: BaseActivity): MenuViewModel {
            return ViewModelProvider(activity, ViewModelFactory(MenuViewModel::class.java)).get(MenuViewModel::class.java)
        }
    }

    private val _menuList: MutableLiveData<MenuModel.RS> = MutableLiveData()

    val menuList: LiveData<MenuModel.RS>
        get() = _menuList

    fun requestMenuInfo(activity: BaseActivity?) {
        // With no activity nothing is sent, and menuList keeps its previous value.
        if (activity == null) {
            return
        }
        SHPApplication.getInstance().requestManager.sendRequest(activity, MenuModel(), object : IHTTPListener() {
            override fun <RQ : Any?, RS : Any?> onFail(
                request: IBaseRequest<RQ, RS>?,
                code: String?,
                msg: String?,
                result: Any?
            ) {
                // Unlike the other view models here, both callbacks call the IHTTPListener base
                // handlers before doing their own work.
                super.onFail(request, code, msg, result)

                DialogUtil.showFailDialog(activity, code, null)
            }

            override fun <RQ : Any?, RS : Any?> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                super.onSuccess(request, result, refreshToken)

                if (refreshToken) {
                    requestMenuInfo(activity)
                } else {
                    // A null menuInfo or mssnYn reaches StringUtil.isY as null, and its result is
                    // what gets stored as the flag.
                    _menuList.value = (result as MenuModel.RS).also {
                        // Whether the member is in a mission programme, which the mission alarms check (PreferencesUtil.isMissionYn).
                        PreferencesUtil.setMissionYn(activity, StringUtil.isY(it.menuInfo?.mssnYn))
                    }
                }
            }
        })
    }
}
