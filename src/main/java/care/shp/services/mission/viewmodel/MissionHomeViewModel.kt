/*
 * Holds the mission home screen's state as LiveData and fills it from two server requests.
 * requestMissionInfo stores the guide text and goal info, sets the program period strings, and
 * seeds the search range from them while that range is unset. requestMissionList sends the mission
 * type, plus the search range only for type "E", and publishes the returned list. requestPushInfo
 * saves the push choice and program period to preferences and sets or removes the mission alarms,
 * so the program period must be loaded first. setSearchDate lets the screen replace the search
 * range.
 */
package care.shp.services.mission.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.AlarmUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.services.mission.activity.MissionActivity
import care.shp.services.mission.model.MissionInfoModel
import care.shp.services.mission.model.MissionListModel
import care.shp.services.mission.model.data.MissionItem
import java.util.Date

class MissionHomeViewModel: ViewModel() {
    /**
     * Program period as "yyyy-MM-dd" strings taken from the goal info; they are parsed into Date
     * values when the search range is seeded or clamped.
     */
    val mProgramStartDate by lazy { MutableLiveData<String>() }
    val mProgramEndDate by lazy { MutableLiveData<String>() }
    val mSearchStartDate by lazy { MutableLiveData<Date>() }
    val mSearchEndDate by lazy { MutableLiveData<Date>() }

    val missionList by lazy { MutableLiveData<ArrayList<MissionItem>>() }
    val missionType by lazy { MutableLiveData<String>() }

    val descriptionInfo by lazy { MutableLiveData<MissionInfoModel.RS.MissionDescription>() }
    val missionInfo by lazy { MutableLiveData<MissionInfoModel.RS.MissionInfo>() }

    /**
     * Shows the fail dialog, whose left button closes the whole activity, so a response without
     * goal info ends the screen.
     */
    private fun requestFail(activity: MissionActivity) {
        DialogUtil.showFailDialog(activity, null, object: IDialogButtonListener() {
            override fun onLeftClick() {
                activity.finish()
            }
        })
    }

    /**
     * Moves the search start forward to the program start when it lies earlier. For example, a
     * search start on the 5th with a program start on the 10th becomes the 10th, while a later
     * search start is left as it is.
     */
    private fun setCalendarDate() {
        if(StringUtil.isNotNullAndEmpty(mProgramStartDate.value)) {
            val programStartDate = DateUtil.parse(getProgramStartDateValue(), "yyyy-MM-dd")
            val startDate = getSearchStartDateValue()
            programStartDate.let {
                if(it.after(startDate))
                    mSearchStartDate.value = programStartDate
            }
        }
    }

    /**
     * Passes only when both period strings are non-empty; otherwise it shows an alert and returns
     * false.
     */
    fun checkProgramPeriodValidation(activity: BaseActivity): Boolean {
        if (!getProgramStartDateValue().isNullOrEmpty() && !getProgramEndDateValue().isNullOrEmpty()) {
            return true
        } else {
            DialogUtil.showAlertDialog(activity, "프로그램 일정정보가 없습니다.")
        }

        return false
    }

    fun getMissionTypeValue(): String {
        // An unset type falls back to "T".
        return missionType.value ?: "T"
    }

    fun getProgramEndDateValue(): String? {
        return mProgramEndDate.value
    }

    fun getProgramStartDateValue(): String? {
        return mProgramStartDate.value
    }

    fun getSearchEndDateValue(): Date? {
        return mSearchEndDate.value
    }

    fun getSearchStartDateValue(): Date? {
        return mSearchStartDate.value
    }

    fun requestMissionInfo(activity: MissionActivity) {
        activity.requestManager.sendRequest(activity, MissionInfoModel(), object: IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                (result as MissionInfoModel.RS).let {
                    descriptionInfo.value = it.mssnGdc

                    it.mssnGoalInfo?.apply {
                        mProgramStartDate.value = strDt
                        mProgramEndDate.value = endDt

                        // Only unset bounds are seeded, so a range already chosen through
                        // setSearchDate survives a reload of the info.
                        if (mSearchStartDate.value == null)
                            mSearchStartDate.value = DateUtil.parse(mProgramStartDate.value, "yyyy-MM-dd")
                        if (mSearchEndDate.value == null)
                            mSearchEndDate.value = DateUtil.parse(mProgramEndDate.value, "yyyy-MM-dd")

                        missionInfo.value = this
                    } ?: requestFail(activity)
                }
            }
        })
    }

    fun requestMissionList(activity: MissionActivity) {
        // Only type "E" sends a date range; every other type sends empty strings for both bounds.
        val searchStartDate = if ("E" != getMissionTypeValue()) "" else DateUtil.format(getSearchStartDateValue() , "yyyy-MM-dd")
        val searchEndDate = if ("E" != getMissionTypeValue()) "" else DateUtil.format(getSearchEndDateValue(), "yyyy-MM-dd")

        // The clamp runs after both strings are built, so it changes mSearchStartDate for later
        // reads but not the dates in this request.
        if ("E" == getMissionTypeValue()) {
            setCalendarDate()
        }

        activity.requestManager.sendRequest(activity, MissionListModel(getMissionTypeValue(), searchStartDate, searchEndDate), object: IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                missionList.value = (result as MissionListModel.RS).missionList
            }
        })
    }

    fun requestPushInfo(activity: BaseActivity, pushYn: Boolean) {
        // Nothing is saved or scheduled unless both program dates are known.
        if (!checkProgramPeriodValidation(activity)) {
            return
        }

        PreferencesUtil.setMissionPushYn(activity, pushYn)

        // Enabling stores the period and schedules both alarms; disabling clears the stored period
        // and removes the alarms.
        if (pushYn) {
            PreferencesUtil.setMissionProgramStartDate(activity, getProgramStartDateValue())
            PreferencesUtil.setMissionProgramEndDate(activity, getProgramEndDateValue())
            AlarmUtil.setMissionArriveAlarm(activity)
            AlarmUtil.setMissionCheckAlarm(activity)
        } else {
            PreferencesUtil.setMissionProgramStartDate(activity, null)
            PreferencesUtil.setMissionProgramEndDate(activity, null)
            AlarmUtil.removeMissionAlarm(activity)
        }

        ToastUtil.snackBar(activity, "미션 알림 ${if (pushYn) "On" else "Off"}")
    }

    fun setSearchDate(start: Date, end: Date) {
        mSearchStartDate.value = start
        mSearchEndDate.value = end
    }
}
