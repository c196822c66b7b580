/*
 * Holds and loads the fitness home screen's state. setFitnessMemberShipId must run before
 * request100, which sends FitnessHomeModel for that member and a date. On success it fills a list
 * of formatted measurement dates and a list of section headers and items, and it sets currentDate
 * once. setCurrentDate then maps a position in the date list back to a Date.
 */
package care.shp.proto.pi.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.proto.pi.FitnessManager
import care.shp.proto.pi.model.FitnessHomeModel
import care.shp.server.RequestManager

import java.util.ArrayList
import java.util.Date

/**
 * 건강/운동 홈 뷰모델
 *
 */
class FitnessHomeViewModel : ViewModel() {
    companion object {
        const val HEADER = 0
        const val CONTENT = 1
        const val CATEGORY_HEALTH = "health"
        const val CATEGORY_EXERCISE = "exercise"
    }
    private var memberShipId = MutableLiveData<String>()
    var currentDate = MutableLiveData<Date>()
    var response = MutableLiveData<FitnessHomeModel.RS>()
    private val dateList = MutableLiveData<ArrayList<String>>()
    var dataList = MutableLiveData<ArrayList<ListItem>>()

    /**
     * The position indexes the strings built by buildListDate and is parsed back with the same
     * display pattern; a position past the end throws.
     */
    fun setCurrentDate(position: Int) {
        getDateListValue()?.let {
            it[position]?.let {
                currentDate.value = DateUtil.parse(it, "yyyy.MM.dd (E)")
            }
        }
    }

    /**
     * Rebuilt list order is: health header, health items, exercise header, exercise items. A null
     * or empty list clears dataList.
     */
    fun buildListData(list: ArrayList<FitnessHomeModel.PI_FIT_DATA>?) {
        if (!list.isNullOrEmpty()) {
            val newList = arrayListOf<ListItem>()
            newList.add(ListItem(HEADER, "건강 체력 항목"))
            with(FitnessManager.getHomeHealthList(list)) {
                for (data in this)
                    newList.add(ListItem(CONTENT, data))
            }
            newList.add(ListItem(HEADER, "운동 체력 항목"))
            with(FitnessManager.getHomeExerciseList(list)) {
                for (data in this)
                    newList.add(ListItem(CONTENT, data))
            }
            dataList.value = newList
        } else {
            // This clears the current list in place without assigning a new value, so dataList
            // observers are not notified, and it does nothing while dataList holds no value.
            dataList.value?.clear()
        }
    }

    /**
     * Each msmtDt is reformatted from yyyyMMdd to the pattern setCurrentDate parses, and a null
     * list still publishes an empty list.
     */
    fun buildListDate(list: ArrayList<FitnessHomeModel.PI_FIT_DATE>?) {
        val newList = arrayListOf<String>()
        if (list != null) {
            for (data in list)
                newList.add(DateUtil.format(data.msmtDt, "yyyyMMdd", "yyyy.MM.dd (E)"))
        }
        dateList.value = newList
    }

    fun getDateListValue() = dateList.value

    fun getResponseValue() = response.value

    /**
     * Without a member number, the only result is a dialog whose left button finishes the
     * activity.
     */
    fun request100(activity: BaseActivity, date: String = "") {
        memberShipId.value?.let {
            RequestManager.getInstance().sendRequest(activity, FitnessHomeModel(it, date), object: IHTTPListener() {
                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                    // Code 9911 expires the stored fitness info and shows the server's message;
                    // any other code gets the generic failure dialog.
                    if (code == "9911") {
                        FitnessManager.expireFitnessInfo(activity)
                        DialogUtil.showAlertDialog(activity, msg)
                    }
                    else
                        DialogUtil.showFailDialog(activity, code)
                }
                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    super.onSuccess(request, result, refreshToken)
                    // The retry omits date, so it sends the empty default rather than the original
                    // date.
                    if (refreshToken)
                        request100(activity)
                    else {
                        val rs = result as FitnessHomeModel.RS?
                        rs?.let { r ->
                            buildListDate(r.msmtList)
                            buildListData(r.dataList)
                        }
                        // response is assigned after both lists, so its observers see them already
                        // rebuilt.
                        response.value = rs
                        // Only the first load sets the date, from the first item's yyyyMMdd
                        // msmtDt; later responses keep the existing value.
                        if (currentDate.value == null) {
                            response.value?.let {
                                if (!it.dataList.isNullOrEmpty()) {
                                    currentDate.value = DateUtil.parse(it.dataList!!.first()?.msmtDt, "yyyyMMdd")
                                }
                            }
                        }
                    }
                }
            })
        } ?: DialogUtil.showAlertDialog(activity, "회원정보가 없습니다.",
            object: IDialogButtonListener() {
                override fun onLeftClick() {
                    activity.finish()
                }
            })
    }

    /**
     * A non-empty unMbrNo wins; otherwise the stored profile's number is used, and if that is also
     * null, request100 shows the no-member dialog.
     */
    fun setFitnessMemberShipId(context: Context, unMbrNo: String?) {
        memberShipId.value = if (StringUtil.isNotNullAndEmpty(unMbrNo)) unMbrNo
                             else CommonUtil.getProfile(context)?.profile?.piProfileInfo?.unMbrNo
    }

    /**
     * type is HEADER or CONTENT; value is the title string or one data item.
     */
    data class ListItem(val type: Int, val value: Any?)
}
