/*
 * Runs the home screen's startup popups as one chain. startProcess fetches the home info once and
 * stores it in homeInfoData, then waits for each dialog in turn: user info input, terms
 * re-agreement, password change, goal notice, notices, events and surveys. Each dialog method
 * wraps its dialog in suspendCancellableCoroutine, and a button listener resumes the continuation,
 * so the next popup waits for the user's answer. Events and surveys are walked by index:
 * eventPosition and surveyPosition are shared with the listener classes that call
 * showNextEventDialog or showNextSurveyDialog. isPopupShowing keeps a second chain from starting,
 * and checkGoalComplete and checkMealSurvey run outside the chain.
 */
package care.shp.services.dashboard.home.viewmodel

import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import care.shp.R
import care.shp.SHPApplication
import android.content.Intent
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.StartActivityRegister
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.BottomImageListDialog
import care.shp.dialog.CommonDialog
import care.shp.dialog.CommonEventDialog
import care.shp.dialog.CommonInputUserInfoDialog
import care.shp.dialog.CommonSurveyDialog
import care.shp.dialog.GoalCompleteDialog
import care.shp.library.ui.base.BaseDialog
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.GoalCompleteModel
import care.shp.model.server.HomeInfoModel
import care.shp.model.server.PwdUpdateDelayModel
import care.shp.server.RequestManager
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class HomeDialogViewModel : ViewModel() {

    /**
     * Created on the first terms re-agreement prompt and reused after that. The isShowing check
     * below keeps the same dialog from being shown twice.
     */
    private lateinit var termsAgreementDialog: BaseDialog

    /**
     * Holds the last dialog built by checkGoalComplete. It stays null until a goal is met.
     */
    var goalCompleteDialog: GoalCompleteDialog? = null
        private set

    /**
     * True from the start of startProcess until its chain ends or the terms dialog resolves false.
     * It also decides whether coming back from a web view moves on to the next event.
     */
    var isPopupShowing = false
        private set

    /**
     * Index of the event currently shown. showNextEventDialog advances from this value, so it must
     * hold the current index between steps.
     */
    internal var eventPosition = 0

    /**
     * Shows the event at position. If the event's seq is in the dismissed set, it skips to the
     * next one through showNextEventDialog, repeating until an event is shown or the list runs
     * out. Example: with two events, position 2 returns false. Otherwise the result comes from
     * EventDialogListener resuming cont.
     */
    private suspend fun showEventDialog(
        activity: BaseActivity,
        position: Int,
        eventList: List<HomeInfoModel.RS.Events>? = homeInfoData.value?.events
    ): Boolean {
        eventPosition = position
        // Reloaded on every call, so a "don't show again" choice saved during an earlier event
        // also applies to the next one.
        eventPopUpAlarms = PreferencesUtil.getEventPopUpAlarm(activity)?.toMutableSet()
        if (eventPopUpAlarms == null) {
            eventPopUpAlarms = HashSet()
        }
        var result = false
        // A null list counts as size 0, so any position ends here with false.
        if ((eventList?.size ?: 0) <= eventPosition) return false
        // 다시 보지 않기로 한 이벤트인지 확인
        for (alarm in eventPopUpAlarms!!) {
            if (alarm == eventList!![eventPosition].seq.toString()) {
                result = true
            }
        }
        val dialogResult = suspendCancellableCoroutine<Boolean> { cont ->
            if (result) {
                // The skip to the next event suspends, so it is launched on the main dispatcher in
                // the activity's lifecycle context, and its result resumes this call.
                CoroutineScope(Dispatchers.Main + activity.lifecycleScope.coroutineContext).launch {
                    cont.resume(showNextEventDialog(activity))
                }
            } else {
                val eventModel = eventList!![eventPosition]
                val dialog = CommonEventDialog(activity, eventModel, EventDialogListener(eventList, this@HomeDialogViewModel, activity, cont))
                // When the activity is in the background, no dialog is shown and the call resumes
                // with false, which ends the event walk.
                if (AppUtil.isForegroundActivity(activity)) {
                    dialog.show()
                } else {
                    cont.resume(false)
                }
            }
        }
        return dialogResult
    }

    /**
     * Called by listeners after an event closes. It moves one index forward and returns that
     * step's result.
     */
    suspend fun showNextEventDialog(activity: BaseActivity): Boolean {
        return showEventDialog(activity, eventPosition + 1)
    }

    /**
     * Seq values, as strings, of events the user chose not to see again. It is refilled from
     * preferences at each showEventDialog call.
     */
    internal var eventPopUpAlarms: MutableSet<String>? = null

    /**
     * The user info dialog sets this: the left button keeps the banner visible and the right
     * button hides it.
     */
    var isVisibleInputUserInfoBanner = MutableLiveData(true)

    /**
     * Receives the flag that the user info dialog reports through onUserInfoUpdated.
     */
    var isUserInfoUpdated = MutableLiveData(false)

    /**
     * Written by requestDialogData. The dialog methods read it through their default arguments, so
     * those defaults only hold data after the request has succeeded at least once.
     */
    val homeInfoData = MutableLiveData<HomeInfoModel.RS?>(null)

    //설문조사
    internal var surveyPosition = 0

    /**
     * Called by SurveyDialogListener to show the survey after the current one.
     */
    suspend fun showNextSurveyDialog(activity: BaseActivity): Boolean {
        return showSurveyDialog(activity, surveyPosition + 1)
    }

    /**
     * The list must be non-null, because the !! check below throws on null. When called from
     * checkSurveyPopup, the list comes from homeInfoData through the default argument.
     */
    private suspend fun showSurveyDialog(
        activity: BaseActivity, position: Int,
        surveysList: List<HomeInfoModel.RS.Surveys>? = homeInfoData.value?.surveys
    ): Boolean {
        surveyPosition = position
        if (surveysList!!.size <= surveyPosition) {
            return false
        }

        val dialogResult = suspendCancellableCoroutine<Boolean> { cont ->
            val surveyDialog = CommonSurveyDialog(
                activity,
                surveysList[surveyPosition], false,
                SurveyDialogListener(activity, cont, this@HomeDialogViewModel, surveysList)
            )
            // Not cancelable, so the dialog closes only through its own buttons, whose listener
            // resumes cont.
            surveyDialog.setCancelable(false)
            if (AppUtil.isForegroundActivity(activity)) {
                surveyDialog.show()
            } else {
                cont.resume(false)
            }
        }
        return dialogResult
    }

    private suspend fun checkSurveyPopup(
        activity: BaseActivity,
        surveysList: List<HomeInfoModel.RS.Surveys>?
    ): Boolean {
        // An empty or null list returns true, so the chain treats "nothing to show" as done.
        return if (!surveysList.isNullOrEmpty()) {
            showSurveyDialog(activity, 0)
        } else {
            true
        }
    }

    //식단 설문조사
    private fun showMealSurvey(activity: BaseActivity) {
        // Nothing waits for this dialog; its button listener decides what happens next.
        val dialog = CommonDialog(
            activity,
            activity.resources.getString(R.string.common_dialog_btn_msg05),
            activity.resources.getString(R.string.common_dialog_btn_move),
            activity.resources.getString(R.string.common_dialog_move_meal),
            MealSurveyDialogButtonListener(activity)
        )

        if (AppUtil.isForegroundActivity(activity)) {
            dialog.show()
        }
    }

    fun checkMealSurvey(activity: BaseActivity, mealSurveyYn: String?) {
        // A "Y" from the server clears the stored value. Otherwise the prompt appears when nothing
        // is stored or when compareDate returns 0 for today and the stored value.
        if (mealSurveyYn == "Y") {
            PreferencesUtil.setMealSurvey(activity, "")
        } else {
            if (StringUtil.isEmpty(PreferencesUtil.getMealSurvey(activity)) || DateUtil.compareDate(DateUtil.getTodayDate(), PreferencesUtil.getMealSurvey(activity)) == 0) {
                showMealSurvey(activity)
            }
        }
    }

    //목표 알림
    private suspend fun showCheckUpdateGoalPopup(
        activity: BaseActivity,
        goalPopupYn: String? = homeInfoData.value?.goalPopupYn,
        reGoalPopupYn: String? = homeInfoData.value?.reGoalPopupYn
    ): Boolean = suspendCancellableCoroutine { cont ->
        if (!AppUtil.isForegroundActivity(activity)) {
            // In the background the result is false, but startProcess ignores this result and
            // moves on.
            cont.resume(false)
        } else {
            // Both buttons resume with true, so the chain continues to the notices.
            val dialogListener = object : IDialogButtonListener() {
                override fun onLeftClick() = cont.resume(true)
                override fun onRightClick() = cont.resume(true)
            }
            // goalPopupYn takes priority over reGoalPopupYn when both are "Y". When neither is
            // "Y", the call resumes with true at once.
            if (goalPopupYn == "Y") {
                val dialog = CommonDialog(
                    activity,
                    activity.resources.getString(R.string.common_dialog_btn_msg05),
                    activity.resources.getString(R.string.common_dialog_btn_msg01),
                    activity.resources.getString(R.string.sign_up_set_goal_guide_msg),
                    dialogListener
                )
                if (AppUtil.isForegroundActivity(activity)) {
                    dialog.show()
                }
            } else if (reGoalPopupYn == "Y") {
                val dialog = CommonDialog(
                    activity,
                    activity.resources.getString(R.string.common_dialog_btn_msg05),
                    activity.resources.getString(R.string.set_re_goal_guide_complete),
                    activity.resources.getString(R.string.set_re_goal_guide_msg),
                    dialogListener
                )
                if (AppUtil.isForegroundActivity(activity)) {
                    dialog.show()
                }
            } else {
                cont.resume(true)
            }
        }
    }

    //목표달성
    fun checkGoalComplete(activity: BaseActivity): Boolean {
        // Returns false only when both goal popups were already shown. Otherwise it returns true,
        // whether or not a goal was met.
        val shownGoalStepPopup = PreferencesUtil.isShownGoalStepPopup(activity)
        val shownGoalWaterPopup = PreferencesUtil.isShownGoalWaterPopup(activity)
        if (shownGoalStepPopup && shownGoalWaterPopup) {
            return false
        }

        // A goal whose popup was already shown reads as 0 here and is left out of the checks
        // below.
        val waterIntakeML: Int =
            if (shownGoalWaterPopup) 0 else SHPApplication.getInstance().db.getWaterDrunk(
                DateUtil.getTodayDate()
            )
        val step: Long =
            if (shownGoalStepPopup) 0L else SHPApplication.getInstance().db.wear.stepMaxCount

        val goalIntakeWaterMl = PreferencesUtil.getGoalIntakeWater(activity)
        val goalStepCount = PreferencesUtil.getGoalStepCount(activity)
        // Example: with a goal of 2000 ml, 2100 ml drunk and the water popup not yet shown, this
        // is true. The step check is evaluated separately.
        val isGoalWaterComplete = !shownGoalWaterPopup && waterIntakeML >= goalIntakeWaterMl
        val isGoalStepComplete = !shownGoalStepPopup && step >= goalStepCount

        if (isGoalWaterComplete || isGoalStepComplete) {
            goalCompleteDialog = GoalCompleteDialog(
                activity,
                isGoalWaterComplete,
                goalIntakeWaterMl,
                isGoalStepComplete,
                goalStepCount
            ).apply {
                // show() is posted to the main dispatcher within the activity's lifecycle context.
                CoroutineScope(Dispatchers.Main + activity.lifecycleScope.coroutineContext).launch {
                    show()
                }
            }

            // Only the goals that were met are sent, each under its code with the measured value.
            // The step count is narrowed to Int.
            val checkGoalCompleteMap = HashMap<String, Int>()
            if (isGoalWaterComplete) {
                checkGoalCompleteMap["C10502"] = waterIntakeML
            }
            if (isGoalStepComplete) {
                checkGoalCompleteMap["C10501"] = step.toInt()
            }
            activity.requestManager.sendRequest(
                activity,
                GoalCompleteModel(checkGoalCompleteMap),
                object : IHTTPListener() {
                    // Only failure is handled: a non-empty server message is shown as a long
                    // toast.
                    override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, errorMsg: String?, result: Any?) {
                        if (!errorMsg.isNullOrEmpty()) {
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            )
        }

        return true
    }

    /**
     * A null or empty list returns true without reading any preferences.
     */
    private suspend fun checkNoticePopup(activity: BaseActivity, noticesList: List<HomeInfoModel.RS.Notices>? = homeInfoData.value?.notices): Boolean {
        return if (noticesList?.isNotEmpty() == true) {
            showNoticeDialog(activity)
        } else {
            true
        }
    }

    //공지사항
    private suspend fun showNoticeDialog(activity: BaseActivity, noticesList: List<HomeInfoModel.RS.Notices>? = homeInfoData.value?.notices) : Boolean{
        // Also returns true once the user has dismissed notices, a choice read from preferences.
        if (PreferencesUtil.getIsDismissNoticePopUp(activity) || noticesList.isNullOrEmpty()) {
            return true
        }
        val dialogResult = suspendCancellableCoroutine<Boolean> { cont ->
            val imgUrl: ArrayList<String> = arrayListOf()

            // Notices without a filePath add no image.
            noticesList.forEach {
                it.filePath?.let { filePath -> imgUrl.add(filePath) }
            }

            BottomImageListDialog.newInstance(
                imgUrl,
                activity.getString(R.string.common_dialog_today_not_show),
                activity.getString(R.string.common_dialog_close),
                NoticeDialogButtonListener(activity, cont),
                NoticeItemClickListener(noticesList, activity)).apply {
                // Added through a fragment transaction with commitAllowingStateLoss, so it commits
                // even after state is saved. NoticeDialogButtonListener resumes cont.
                activity.supportFragmentManager.beginTransaction()
                    .add(this, "BottomImageListDialog")
                    .commitAllowingStateLoss()
                setShowsDialog(true)
            }
        }
        return dialogResult
    }

    private suspend fun requestDialogData(activity: BaseActivity): HomeInfoModel.RS? {
        return try {
            val homeInfoModel = HomeInfoModel()
            // Any failure after the response arrives falls to the catch blocks. A missing holiday
            // list adds no holidays. On failure the result is null and the API-called flag
            // is not set.
            homeInfoData.value = activity.requestManager.sendRequestSync(activity, homeInfoModel)
            // Holidays from the response go into the shared DateUtil.holidaySet before the
            // API-called flag is set.
            addHolidays(homeInfoData.value?.holidayList)
            PreferencesUtil.setCallHomeInfoApi(activity, true)
            homeInfoData.value
        } catch (e: RequestManager.RequestException) {
            // A request error shows its own error dialog before null is returned. Any other
            // exception just returns null.
            e.showErrorDialog(activity)
            null
        } catch (e: Exception) {
            null
        }
    }

    private fun addHolidays(holidayList: List<HomeInfoModel.RS.Holiday>?) {
        val set = DateUtil.holidaySet
        // Each date is parsed in the yyyyMMdd pattern and added to the shared set.
        for (holiday in holidayList.orEmpty()) {
            set.add(DateUtil.parse(holiday.date, "yyyyMMdd"))
        }
    }

    /**
     * The password step always resolves true. When a change is due, it resolves after either
     * button, or at once if the activity is in the background. Otherwise it resolves immediately.
     * The left button first waits for the delay request in viewModelScope.
     */
    private suspend fun showCheckUpdatePasswordDialog(
        activity: BaseActivity,
        pwdChangeYn: String? = homeInfoData.value?.passwordChangeYn
    ): Boolean = suspendCancellableCoroutine { cont ->
        if (pwdChangeYn == "Y") {
            val message = activity.resources.getString(R.string.change_pwd_invalid_msg_05)
            val dialog = CommonDialog(
                activity,
                "비밀번호 변경 안내",
                "다음에",
                "비밀번호 변경",
                message,
                object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        viewModelScope.launch {
                            requestPwdUpdateDelay(activity)
                            cont.resume(true)
                        }
                    }

                    override fun onRightClick() = cont.resume(true)
                }
            )

            dialog.setCancelable(false)
            if (AppUtil.isForegroundActivity(activity)) {
                dialog.show()
            } else {
                cont.resume(true)
            }
        } else {
            cont.resume(true)
        }
    }

    /**
     * Returns false on any exception instead of throwing, so the password dialog's left button
     * still resumes its continuation.
     */
    suspend fun requestPwdUpdateDelay(activity: BaseActivity): Boolean {
        return try {
            activity.requestManager.sendRequestSync(activity, PwdUpdateDelayModel())
            true
        } catch (e: Exception) {
            false
        }
    }

    //이벤트 팝업
    private suspend fun checkEventPopup(
        activity: BaseActivity,
        eventList: List<HomeInfoModel.RS.Events>?
    ): Boolean {
        return if (eventList?.isNotEmpty() == true) {
            // The 0 starts the walk, but showEventDialog reads the list from homeInfoData through
            // its default argument, not from eventList.
            showEventDialog(activity, 0)
        } else {
            true
        }
    }

    /**
     * Clears the preference first, so a later startProcess does not show the prompt again. Each
     * path resolves to whether terms re-agreement is "Y", a result that startProcess ignores.
     */
    suspend fun showInputUserInfoDialog(activity: BaseActivity): Boolean {
        PreferencesUtil.setCallInputUserPopup(activity, false)
        return suspendCancellableCoroutine { cont ->
            val dialog = CommonInputUserInfoDialog(
                activity = activity,
                onLeftButtonClickListener = {
                    isVisibleInputUserInfoBanner.value = true
                    cont.resume("Y" == homeInfoData.value?.trmsReAgrmntYn)
                },
                onRightButtonClickListener = {
                    isVisibleInputUserInfoBanner.value = false
                    cont.resume("Y" == homeInfoData.value?.trmsReAgrmntYn)
                },
                onUserInfoUpdated = {
                    isUserInfoUpdated.value = it
                },
            )
            if (AppUtil.isForegroundActivity(activity)) dialog.show()
            else cont.resume("Y" == homeInfoData.value?.trmsReAgrmntYn)
        }
    }

    /**
     * Opens url in a web view, and when it returns, resumes the caller's waiting dialog step.
     * eventType 0 gives request code 27, 1 gives 26, and anything else gives 42.
     */
    fun startWebViewAndCallNextDialog(activity: BaseActivity, url: String, cancellableContinuation: CancellableContinuation<Boolean>, eventType: Int) {
        // 이벤트 유형에 따라 요청 코드가 달라짐
        val requestCode = when (eventType) {
            0 -> 27
            1 -> 26
            else -> 42
        }

        activity.launchActivityForResult(IntentUtil.getStartWebViewIntent(activity, url), requestCode, null, object : StartActivityRegister.OnActivityResultListener {
          override fun onActivityResultCallback(code: Int, resultCode: Int, data: Intent?) {
            when (requestCode) {
                27, 26 -> {
                    // Codes 27 and 26 continue the event walk only while the startProcess chain is
                    // running; otherwise they resume with true.
                    if (isPopupShowing) {
                        viewModelScope.launch {
                            // The suspending next-event call runs in viewModelScope, and its
                            // result resumes the original event's wait.
                            cancellableContinuation.resume(showNextEventDialog(activity))
                        }
                    } else {
                        cancellableContinuation.resume(true)
                    }
                }
                42 -> {
                    // Code 42 finishes the activity instead of resuming.
                    activity.finish()
                }
            }
          }
        })
    }

    /**
     * Resolves false in the background, which makes startProcess stop the chain. Otherwise the
     * result comes from TermsAgreeDialogButtonListener.
     */
    private suspend fun showTermsAgreeDialog(activity: BaseActivity): Boolean = suspendCancellableCoroutine { cancellableContinuation ->
        if (AppUtil.isForegroundActivity(activity)) {
            if (!::termsAgreementDialog.isInitialized) {
                termsAgreementDialog = CommonDialog(activity,
                    "앱종료",
                    "재동의",
                    activity.resources.getString(R.string.user_terms_change_msg),
                    TermsAgreeDialogButtonListener(activity, cancellableContinuation)).apply {
                    setTitle(activity.resources.getString(R.string.user_terms_change_title))
                    setCancelable(false)
                }
            }

            if (!termsAgreementDialog.isShowing) {
                termsAgreementDialog.show()
            }
        } else {
            cancellableContinuation.resume(false)
        }
    }

    fun startProcess(activity: BaseActivity) {
        // A call made while the chain is running is ignored.
        if (isPopupShowing) return
        isPopupShowing = true

        viewModelScope.launch {
            // After a failed request data is null, so the checks on data below see no "Y" and skip
            // their dialogs.
            val data = requestDialogData(activity)
            val showInputUserPopup = PreferencesUtil.getCallInputUserPopup(activity)
            if (showInputUserPopup) {
                showInputUserInfoDialog(activity)
            }
            val needToShowTermAgreementDialog = "Y" == data?.trmsReAgrmntYn
            if (needToShowTermAgreementDialog) {
                val dismissed = showTermsAgreeDialog(activity)
                // A false result ends the chain here and clears the flag, so a later startProcess
                // can begin again.
                if (dismissed.not()) {
                    isPopupShowing = false
                    return@launch
                }
            }
            val needToShowPasswordChangeDialog = "Y" == data?.passwordChangeYn
            if (needToShowPasswordChangeDialog) {
                showCheckUpdatePasswordDialog(activity)
            }

            // Each remaining step waits for the previous dialog to close. Their Boolean results
            // never stop the chain.
            showCheckUpdateGoalPopup(activity)
            checkNoticePopup(activity)
            checkEventPopup(activity, data?.events)
            checkSurveyPopup(activity, data?.surveys)

            isPopupShowing = false
        }
    }

    companion object {
        /**
         * Builds an instance with no arguments. The unchecked cast assumes the factory is only
         * asked for HomeDialogViewModel.
         */
        fun factory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = HomeDialogViewModel() as T
        }
    }
}
