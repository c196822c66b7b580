/*
 * Collects what an inquiry form needs: it loads the inquiry types from the server, tracks which
 * type is chosen, and submits the inquiry body with up to three image paths. requestGetInquiryType
 * has to succeed before setCategory or showTypeSelectDialog can pick anything, because both read
 * the loaded category list. That same request also selects the first category by default.
 * requestSaveInquiry reads the chosen type when it is called and, on success, publishes the result
 * and moves the hosting activity to page 1. Both requests send themselves again when the listener
 * reports a refreshed token, and show a failure dialog with the server code on failure.
 */
package care.shp.services.dashboard.menu.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.dialog.BottomListDialog
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.ViewModelFactory
import care.shp.model.server.UseInquiryInitModel
import care.shp.model.server.UseInquirySaveModel
import care.shp.services.dashboard.menu.activity.UseInquiryActivity

class UseInquirySaveViewModel : ViewModel() {

    /**
     * Holds the last type-list response, written only on the non-refresh success path of
     * requestGetInquiryType.
     */
    private val mutableInquiryInitData = MutableLiveData<UseInquiryInitModel.RS>()
    val inquiryInitData: LiveData<UseInquiryInitModel.RS> get() = mutableInquiryInitData

    private val mutableSaveInquiryResult = MutableLiveData<UseInquirySaveModel.RS>()
    val saveInquiryResult: LiveData<UseInquirySaveModel.RS> get() = mutableSaveInquiryResult

    /**
     * Turns a stored path string into a Uri and passes null through, so empty image slots stay
     * null in the request.
     */
    fun parseUri(path: String?): Uri? {
        if (path == null) return null
        return Uri.parse(path)
    }

    /**
     * The selected inquiry type stays null until the list loads, or when the list is empty,
     * because firstOrNull and getOrNull then yield null.
     */
    var currentType: MutableLiveData<UseInquiryInitModel.RS.InquiryType> =
        MutableLiveData<UseInquiryInitModel.RS.InquiryType>()

    /**
     * When the listener reports a refreshed token, this method is called again with the same
     * activity, so the result of that response is not used.
     */
    fun requestGetInquiryType(baseActivity: BaseActivity) {
        val api = UseInquiryInitModel()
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
                    // Token was refreshed, send the request again
                    requestGetInquiryType(baseActivity)
                } else {
                    mutableInquiryInitData.value = result as UseInquiryInitModel.RS
                    // Defaults the selection to the first category, so a save made without opening
                    // the dialog still carries a type.
                    currentType.value = mutableInquiryInitData.value?.qnaCategoryList?.firstOrNull()
                }
            }
        }
        SHPApplication.getInstance().requestManager.sendRequest(baseActivity, api, listener)
    }

    /**
     * Only the first three entries of imageList are sent. With five paths, the last two are
     * ignored; with one path, the second and third slots are null.
     */
    fun requestSaveInquiry(baseActivity: BaseActivity, body: String, imageList: List<String>) {
        // Read while the request is built, so changing currentType later does not affect a request
        // already sent.
        val inqryTypCd = currentType.value?.inqryTypCd ?: ""
        val url1 = imageList.getOrNull(0)
        val url2 = imageList.getOrNull(1)
        val url3 = imageList.getOrNull(2)
        val api = UseInquirySaveModel(
            inqryTypCd,
            body,
            parseUri(url1),
            parseUri(url2),
            parseUri(url3),
        )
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
                    // Token was refreshed, send the request again
                    requestSaveInquiry(baseActivity, body, imageList)
                } else {
                    mutableSaveInquiryResult.value = result as UseInquirySaveModel.RS
                    (baseActivity as UseInquiryActivity).setPage(1)
                }
            }
        }
        SHPApplication.getInstance().requestManager.sendRequest(baseActivity, api, listener)
    }

    fun setCategory(position: Int) {
        // A position out of range, or no list loaded yet, sets the selection to null instead of
        // throwing.
        currentType.value = inquiryInitData.value?.qnaCategoryList?.getOrNull(position)
    }

    fun showTypeSelectDialog(context: Context) {
        val listener = object : BottomListDialog.OnBottomListDialogActionListener() {
            override fun onListItemClick(position: Int) {
                super.onListItemClick(position)
                setCategory(position)
            }

        }
        // Dialog rows are the category names in list order, so a clicked position maps back to the
        // same index in setCategory.
        BottomListDialog().show(
            context,
            null,
            inquiryInitData.value?.qnaCategoryList?.map { it.inqryTypNm } as ArrayList<String>?,
            null,
            null,
            listener
        )
    }

    companion object {

        /**
         * Scoped to the activity through ViewModelProvider, so repeated calls with the same
         * activity return the same instance and its LiveData.
         */
        fun create(activity: BaseActivity): UseInquirySaveViewModel {
            val factory = ViewModelFactory(UseInquirySaveViewModel::class.java)
            return ViewModelProvider(activity, factory).get(UseInquirySaveViewModel::class.java)
        }
    }
}
