package care.shp.services.dashboard.menu.viewmodel

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.dialog.BirthdayPickerDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.network.BaseModel
import care.shp.library.util.DateUtil
import care.shp.model.data.CommonProfileModel
import care.shp.model.data.UserProfileInfoModel
import care.shp.model.server.LogoutModel
import care.shp.model.server.ProfileModel
import care.shp.model.server.ProfileReplaceModel
import care.shp.server.RequestManager
import java.util.Calendar
import java.util.Date

/**
 * Profile state shared by ProfileActivity, ProfileView and ProfileUpdateView (one per activity).
 * profile is the stored profile, modifiedProfile the copy the edit view writes into, and uiMode is
 * true while the edit layout is shown. Profile requests store the answer in the preferences
 * (RequestOperation does that for profile models), and updateData reads it back from there.
 */
class ProfileUpdateViewModel : ViewModel() {
    val profile: MutableLiveData<ProfileModel.RS> = MutableLiveData()
    val modifiedProfile: MutableLiveData<CommonProfileModel> = MutableLiveData()
    val uiMode: MutableLiveData<Boolean> = MutableLiveData()
    private var userBirthDate: Date? = null
    private val requestManager: RequestManager = RequestManager.getInstance()

    /**
     * The account kind (usrClsfctnCd): C02902 Facebook, C02903 Kakaotalk, other codes company or
     * e-mail accounts.
     */
    val snsType: String?
        get() = profile.value?.profile?.usrClsfctnCd

    /**
     * Shows the stored profile, then asks the server for the current one.
     */
    fun requestData(activity: BaseActivity) {
        updateData(activity)
        requestManager.sendRequest(activity, ProfileModel(), object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if (refreshToken) requestData(activity) else updateData(activity)
            }

            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                DialogUtil.showFailDialog(activity, code, null)
            }
        })
    }

    /**
     * Reloads the stored profile and drops unsaved edits.
     */
    fun updateData(context: Context) {
        CommonUtil.getProfile(context)?.let {
            profile.value = it
            modifiedProfile.value = it.profile?.clone()
        }
    }

    /**
     * Sends an update (ProfileReplaceModel or ProfilePopupUpdateModel) and waits for it; a failure
     * shows the fail dialog and is thrown to the caller. On success the edit layout is left.
     */
    suspend fun <RQ : BaseModel.REQUEST, RS : BaseModel.RESPONSE> requestUpdate(context: Context, request: IBaseRequest<RQ, RS>) {
        try {
            requestManager.sendRequestSync(context, request)
        } catch (e: RequestManager.RequestException) {
            DialogUtil.showFailDialog(context, e.message, null)
            throw e
        }
        updateData(context)
        uiMode.value = false
    }

    /**
     * Replaces the profile photo; the other fields are sent as stored.
     */
    fun requestUpdate(context: Context, bitmap: Bitmap?) {
        val current = profile.value?.profile ?: return
        requestManager.sendRequest(context, ProfileReplaceModel(bitmap, UserProfileInfoModel(current)), object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if (refreshToken) requestUpdate(context, bitmap) else updateData(context)
            }

            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                DialogUtil.showFailDialog(context, code, null)
            }
        })
    }

    /**
     * Revokes the token and clears the app data, which opens the login screen. For 9227 the data
     * is cleared once the fail dialog is closed.
     */
    fun requestLogout(context: Context) {
        requestManager.sendRequest(context, LogoutModel(context), object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if (refreshToken) requestLogout(context) else CommonUtil.clearAppData(context)
            }

            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                DialogUtil.showFailDialog(context, code, if ("9227" != code) null else object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        CommonUtil.clearAppData(context)
                    }
                })
            }
        })
    }

    fun setUserBirthDate(date: Date?) {
        userBirthDate = date
    }

    /**
     * Opens the picker at the current birth date (15 June 1990 when none is set) and hands the
     * picked day to onSelected as yyyy.MM.dd.
     */
    fun showBirthdayPickerDialog(context: Context, onSelected: (String) -> Unit) {
        val calendar = Calendar.getInstance().apply { time = userBirthDate ?: DateUtil.parse("19900615", "yyyyMMdd") }
        BirthdayPickerDialog(context, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH],
            object : BirthdayPickerDialog.IBirthdayPickerDialogListener {
                override fun onLeftClick() {}

                override fun onRightClick(date: String) {
                    userBirthDate = DateUtil.parse(date, "yyyyMMdd")
                    onSelected(DateUtil.format(date, "yyyyMMdd", "yyyy.MM.dd"))
                }
            }).show()
    }

    /**
     * The birth date must be set and within the picker's range: 14 to 99 years ago.
     */
    fun isValidBirth(): Boolean {
        val year = Calendar.getInstance().apply { time = userBirthDate ?: return false }[Calendar.YEAR]
        val thisYear = Calendar.getInstance()[Calendar.YEAR]
        return year in thisYear - 99..thisYear - 14
    }
}
