/*
 * Shows the alarm settings screen: one combined list of meal, exercise and medicine alarms, plus
 * switches for step-goal, water and server-side push notifications. The step and water switches
 * write straight to PreferencesUtil. Each push switch flips a Boolean field and sends all seven
 * push flags to the server through savePushSettings. The first lookup reply and every save reply
 * overwrite those fields, and the views are then redrawn from them, so the fields, not the
 * switches, hold the state the screen shows. The alarm list is rebuilt and sorted by time in
 * onCreate and whenever AddAlarmActivity returns RESULT_OK for request code 39. Adding a new alarm
 * is refused once 10 alarms are listed.
 */
package care.shp.services.dashboard.menu.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.background.alarm.ExerciseAlarmManager
import care.shp.background.alarm.MealAlarmManager
import care.shp.background.alarm.MedicineAlarmManager
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomSwitch
import care.shp.common.utils.AlarmUtil
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.ArrayUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.UserPushInfoModel
import care.shp.model.server.UserPushSetModel
import care.shp.services.dashboard.menu.adapter.AddAlarmAdapter

/**
 * 알림 설정 화면
 */
class SettingAlarmActivity : BaseActivity(), AddAlarmAdapter.OnAdapterDeleteListener {

    /**
     * Scrolled back to the top in onCreate once the alarm list has been filled and resized.
     */
    private lateinit var scrollView: ScrollView
    /**
     * Holds meal, exercise and medicine alarms together in one list. Its row count drives the
     * divider lines and the 10-alarm cap in onClick.
     */
    private lateinit var adapter: AddAlarmAdapter
    private lateinit var listView: ListView
    /**
     * Divider lines above and below the alarm list, shown only while the adapter has at least one
     * row (see updateDividerVisibility).
     */
    private lateinit var topLine: View
    private lateinit var bottomLine: View

    // 걸음수 알림(Switch) 영역 --------------------------------------
    private lateinit var stepGoalAlarmLayout: LinearLayout                  // 걸음수 Switch On Off 변경 되는 아이템 영역

    // 물 알림(Switch) 영역 --------------------------------------
    private lateinit var waterAlarmLayout: LinearLayout                     // 물 알림 Switch On Off 변경 되는 아이템 영역

    // 푸시알림(Switch) 영역 --------------------------------------
    private lateinit var pushAlarmLayout: LinearLayout                      // 푸시 알림 Switch On Off 변경 되는 아이템 영역
    /**
     * Kept as a field so a token-refresh reply can resend the same request object. Each
     * savePushSettings call replaces it, so a resend carries whatever the latest click built.
     */
    private lateinit var pushSetModel: UserPushSetModel                     // 푸시 설정 서버 전송 모델
    /**
     * Master push flag. Server replies set it and the master switch flips it. After a child
     * switch's save, updatePushAllState recomputes it as the OR of the child flags.
     */
    private var pushAllEnabled = false                                      // 푸시 알림

    // 하위 푸시알림(Switch) 영역 --------------------------------------
    private lateinit var pushAlarmChildLayout: LinearLayout                 // 푸시 하위 알림 Switch 나오는 영역

    private lateinit var pushUpdateLayout: LinearLayout                     // 푸시 알림 업데이트 Switch On Off 변경 되는 아이템 영역
    private var pushUpdateEnabled = false                                   // 푸시 알림 - 업데이트

    private lateinit var pushActivityLayout: LinearLayout                   // 푸시 알림 활동 Switch On Off 변경 되는 아이템 영역
    private var pushActivityEnabled = false                                 // 푸시 알림 - 활동

    private lateinit var pushMealLayout: LinearLayout                       // 푸시 알림 식사 Switch On Off 변경 되는 아이템 영역
    private var pushMealEnabled = false                                     // 푸시 알림 - 식사

    private lateinit var pushInbodyLayout: LinearLayout                     // 푸시 알림 인바디 Switch On Off 변경 되는 아이템 영역
    private var pushInbodyEnabled = false                                   // 푸시 - 인바디

    /**
     * No switch toggles this. It starts false, changes only from a lookup or save reply, and is sent
     * unchanged in every save request.
     */
    private var pushCheckupEnabled = false                                  // 푸시 - 검진

    private lateinit var pushMarketingLayout: LinearLayout                  // 푸시 알림 마케팅 Switch On Off 변경 되는 아이템 영역
    private var pushMarketingEnabled = false                                // 푸시 - 마케팅


    private lateinit var pushSwitch: CustomSwitch                           // 푸시 알림
    private lateinit var pushUpdateSwitch: CustomSwitch                     // 푸시 알림 업데이트
    private lateinit var pushActivitySwitch: CustomSwitch                   // 푸시 알림 활동
    private lateinit var pushMealSwitch: CustomSwitch                       // 푸시 알림 식사
    private lateinit var pushInbodySwitch: CustomSwitch                     // 푸시 알림 인바디
    private lateinit var pushMarketingSwitch: CustomSwitch                  // 푸시 알림 마케팅


    private lateinit var marketingCommentText1: TextView
    private lateinit var marketingCommentText2: TextView
    private lateinit var marketingCommentText3: TextView
    /**
     * Null until setupMarketingLink runs, which is why every use goes through a null-checked call.
     * The link span is attached to it only while marketing push is on.
     */
    private var marketingCommentSpannable: Spannable? = null
    /**
     * A single span instance, so the exact object that setSpan added can later be taken off again
     * with removeSpan.
     */
    private lateinit var settingsLinkSpan: ClickableSpan


    //----------------------------------------------------------------------------------------------
    //로컬 메소드 ----------------------------------------------------------------------------------
    /**
     * 화면 초기화
     */
    private fun initView() {
        scrollView = findViewById(R.id.scrollview)

        // Must be created before onCreate calls refreshAlarmList, which uses it. The activity is
        // passed as its OnAdapterDeleteListener, which receives onDeleteAlarm.
        adapter = AddAlarmAdapter(mContext, this@SettingAlarmActivity)

        val addAlarmLayout = findViewById<LinearLayout>(R.id.layout_add_alarm)
        val addAlarmImageView = addAlarmLayout.findViewById<ImageView>(R.id.iv_add_alarm)
        // Routes taps to this activity's onClick, which enforces the 10-alarm cap before opening
        // the add screen.
        addAlarmImageView.setOnClickListener(this)

        topLine = addAlarmLayout.findViewById(R.id.v_top_line)
        bottomLine = addAlarmLayout.findViewById(R.id.v_bottom_line)
        listView = addAlarmLayout.findViewById(R.id.lv_view)
        listView.adapter = adapter


        // 걸음수 알림 설정
        val walkCntAlarmSwitchLayout = findViewById<LinearLayout>(R.id.layout_switch_step)
        // Step-goal and water toggles are kept only in local preferences, and no server request is
        // made for them. The observer also copies the checked state onto the row layout's selected
        // flag.
        stepGoalAlarmLayout = walkCntAlarmSwitchLayout.findViewById(R.id.ll_alarm_switch)
        val walkCountSwitch = walkCntAlarmSwitchLayout.findViewById<CustomSwitch>(R.id.cs_alarm_switch)
        walkCountSwitch.addSwitchObserver(object : CustomSwitch.CustomSwitchObserver {
            override fun onCheckStateChange(switchView: CustomSwitch, isChecked: Boolean) {
                PreferencesUtil.setGoalStepNotificationPush(mContext, isChecked)
                stepGoalAlarmLayout.isSelected = isChecked
            }
        })
        walkCountSwitch.isChecked = PreferencesUtil.getGoalStepNotificationPush(mContext)
        (walkCntAlarmSwitchLayout.findViewById<TextView>(R.id.tv_alarm_switch_title)).text = getString(R.string.setting_alarm_walk_count)

        // 물 알림 설정
        val waterAlarmSwitchLayout = findViewById<LinearLayout>(R.id.layout_switch_water)
        waterAlarmLayout = waterAlarmSwitchLayout.findViewById(R.id.ll_alarm_switch)
        val waterAlarmSwitch = waterAlarmSwitchLayout.findViewById<CustomSwitch>(R.id.cs_alarm_switch)
        waterAlarmSwitch.addSwitchObserver(object : CustomSwitch.CustomSwitchObserver {
            override fun onCheckStateChange(switchView: CustomSwitch, isChecked: Boolean) {
                PreferencesUtil.setIntakeWaterAlarm(mContext, isChecked)
                waterAlarmLayout.isSelected = isChecked
            }
        })
        waterAlarmSwitch.isChecked = PreferencesUtil.getIntakeWaterAlarm(mContext)
        (waterAlarmSwitchLayout.findViewById<TextView>(R.id.tv_alarm_switch_title)).text = getString(R.string.setting_alarm_water)

        // 푸시 설정
        val pushAlarmSwitchLayout = findViewById<LinearLayout>(R.id.layout_switch_push)
        pushAlarmLayout = pushAlarmSwitchLayout.findViewById(R.id.ll_alarm_switch)

        // Push switches use click listeners rather than the observer. Each click flips its Boolean
        // field and sends all seven flags, and the reply then resets the switches. If the request
        // fails, an error dialog is shown and the flipped field keeps its new value.
        pushSwitch = pushAlarmSwitchLayout.findViewById(R.id.cs_alarm_switch)
        pushSwitch.setOnClickListener {
            pushAllEnabled = !pushAllEnabled
            // Index 0 tells the save reply to keep the server's master value instead of
            // recomputing it from the child flags.
            savePushSettings(0)
        }
        (pushAlarmSwitchLayout.findViewById<TextView>(R.id.tv_alarm_switch_title)).text = getString(R.string.alarm_setting_push)

        // 푸시 알림 업데이트 구분 설정
        val pushUpdateSwitchLayout = findViewById<LinearLayout>(R.id.layout_push_child_update)
        pushUpdateLayout = pushUpdateSwitchLayout.findViewById(R.id.ll_push_alarm_switch)

        pushUpdateSwitch = pushUpdateSwitchLayout.findViewById(R.id.cs_alarm_push_switch)
        pushUpdateSwitch.setOnClickListener {
            pushUpdateEnabled = !pushUpdateEnabled
            // Indexes 1 to 5 only mark a child switch. savePushSettings uses the number for
            // nothing beyond comparing it with 0.
            savePushSettings(1)
        }
        (pushUpdateSwitchLayout.findViewById<TextView>(R.id.tv_alarm_push_switch_title)).text = getString(R.string.setting_alarm_update_guide)

        // 푸시 알림 활동 구분 설정
        val pushActivitySwitchLayout = findViewById<LinearLayout>(R.id.layout_push_child_activity)
        pushActivityLayout = pushActivitySwitchLayout.findViewById(R.id.ll_push_alarm_switch)

        pushActivitySwitch = pushActivitySwitchLayout.findViewById(R.id.cs_alarm_push_switch)
        pushActivitySwitch.setOnClickListener {
            pushActivityEnabled = !pushActivityEnabled
            savePushSettings(2)
        }
        (pushActivitySwitchLayout.findViewById<TextView>(R.id.tv_alarm_push_switch_title)).text = getString(R.string.setting_alarm_fitness_guide)

        // 푸시 알림 식사 구분 설정
        val pushMealSwitchLayout = findViewById<LinearLayout>(R.id.layout_push_child_meal)
        pushMealLayout = pushMealSwitchLayout.findViewById(R.id.ll_push_alarm_switch)

        pushMealSwitch = pushMealSwitchLayout.findViewById(R.id.cs_alarm_push_switch)
        pushMealSwitch.setOnClickListener {
            pushMealEnabled = !pushMealEnabled
            savePushSettings(3)
        }
        (pushMealSwitchLayout.findViewById<TextView>(R.id.tv_alarm_push_switch_title)).text = getString(R.string.setting_alarm_meal_guide)

        // 푸시 알림 인바디 구분 설정
        val pushInbodySwitchLayout = findViewById<LinearLayout>(R.id.layout_push_child_inbody)
        pushInbodyLayout = pushInbodySwitchLayout.findViewById(R.id.ll_push_alarm_switch)

        pushInbodySwitch = pushInbodySwitchLayout.findViewById(R.id.cs_alarm_push_switch)
        pushInbodySwitch.setOnClickListener {
            pushInbodyEnabled = !pushInbodyEnabled
            savePushSettings(4)
        }
        (pushInbodySwitchLayout.findViewById<TextView>(R.id.tv_alarm_push_switch_title)).text = getString(R.string.setting_alarm_inbody_guide)

        // 푸시 알림 마케팅 구분 설정
        val pushMarketingSwitchLayout = findViewById<LinearLayout>(R.id.layout_push_child_marketing)
        pushMarketingLayout = pushMarketingSwitchLayout.findViewById(R.id.ll_push_alarm_switch)

        pushMarketingSwitch = pushMarketingSwitchLayout.findViewById(R.id.cs_alarm_push_switch)
        pushMarketingSwitch.setOnClickListener {
            pushMarketingEnabled = !pushMarketingEnabled
            savePushSettings(5)
        }
        (pushMarketingSwitchLayout.findViewById<TextView>(R.id.tv_alarm_push_switch_title)).text = getString(R.string.setting_alarm_marketing_guide)

        pushAlarmChildLayout = findViewById(R.id.ll_push_alarm_child)
        marketingCommentText1 = findViewById(R.id.tv_push_child_marketing_comment_01)
        marketingCommentText2 = findViewById(R.id.tv_push_child_marketing_comment_02)
        marketingCommentText3 = findViewById(R.id.tv_push_child_marketing_comment_03)

        // Must run before the lookup request below, so the span and the Spannable exist when the
        // reply sets or removes the link. Before this call marketingCommentSpannable is null and
        // the link step is skipped.
        setupMarketingLink()

        //Push 내용 서버에서 가져오기
        requestManager.sendRequest(mContext, UserPushInfoModel(), pushInfoListener)
    }

    /**
     * 알람 추가 화면 호출
     */
    fun launchAddAlarm() {
        // Request code 39 must match the check in onActivityResultCallback, or the list will not
        // reload after an alarm is added.
        val intent = Intent(mContext, AddAlarmActivity::class.java)
        intent.putExtra("mission_detail_info", mMissionDetailInfo)
        launchActivityForResult(intent, 39)
    }

    /**
     * 운동 알람 목록 불러오기
     */
    fun loadExerciseAlarms() {
        // Each loader appends to the adapter without clearing it, and refreshAlarmList clears
        // first and then calls all three. A null or empty result leaves the adapter unchanged.
        val alarms = ExerciseAlarmManager.getInstance().getAlarmAllData()
        if (ArrayUtil.isNotNullAndEmpty(alarms)) {
            adapter.addAll(alarms)
        }
    }

    /**
     * 식사 알람 목록 불러오기
     */
    fun loadMealAlarms() {
        val alarms = MealAlarmManager.getInstance().getAlarmAllData()
        if (ArrayUtil.isNotNullAndEmpty(alarms)) {
            adapter.addAll(alarms)
        }
    }

    /**
     * 약 알람 목록 불러오기
     */
    fun loadMedicineAlarms() {
        val alarms = MedicineAlarmManager.getInstance().getAlarmAllData()
        if (ArrayUtil.isNotNullAndEmpty(alarms)) {
            adapter.addAll(alarms)
        }
    }

    /**
     * 알림 목록 갱신
     */
    private fun refreshAlarmList() {
        adapter.clearAll()
        loadMealAlarms()
        loadExerciseAlarms()
        loadMedicineAlarms()
        // Sorts by the alarm time string, ignoring case. A null time on the left counts as equal
        // to anything, and a null time on the right is compared as an empty string. The order is
        // lexical, so "07:30" comes before "12:00". sortedWith returns a new list, which is why
        // the adapter can be cleared next without losing the rows.
        val sorted = adapter.list.sortedWith { o1, o2 -> o1.time?.compareTo(o2.time ?: "", true) ?: 0 }
        adapter.clearAll()
        adapter.addAll(sorted)
        adapter.notifyDataSetChanged()
        // Resizes the list from its rows after every content change. onDeleteAlarm repeats this
        // step after a removal.
        CommonUtil.setListViewHeightBasedOnChildren(listView)
        updateDividerVisibility()
    }


    /**
     * 알림 목록 상단 / 하단 구분선 표시 업데이트
     */
    fun updateDividerVisibility() {
        // Example: deleting the last alarm leaves a count of 0, so both lines are hidden; adding
        // one alarm shows them again.
        if (adapter.count == 0) {
            topLine.visibility = View.GONE
            bottomLine.visibility = View.GONE
        } else {
            topLine.visibility = View.VISIBLE
            bottomLine.visibility = View.VISIBLE
        }
    }

    /**
     * 설정한 푸시 조회
     */
    private val pushInfoListener = object : IHTTPListener() {
        // When refreshToken is true, the lookup is resent with this same listener and the result
        // is ignored. Only the reply to the resent request updates the fields.
        override fun <RQ : Any?, RS : Any?> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            if (refreshToken) {
                requestManager.sendRequest(mContext, UserPushInfoModel(), this)
            } else {
                val queryResult = result as UserPushInfoModel.RS
                val pushInfo = queryResult.usrPushInfo
                // If usrPushInfo is null, the fields keep their current values (false on the first
                // load), and the views below are still drawn from them.
                pushInfo?.let {
                    // StringUtil.isY turns each server Yn string into the Boolean for the matching
                    // field.
                    pushAllEnabled = StringUtil.isY(it.totalYn)                 // 전체푸시
                    pushUpdateEnabled = StringUtil.isY(it.updateYn)             // 업데이트
                    pushActivityEnabled = StringUtil.isY(it.exrcsYn)            // 활동
                    pushMealEnabled = StringUtil.isY(it.eatYn)                  // 식사
                    pushInbodyEnabled = StringUtil.isY(it.inbdYn)               // 인바디
                    pushCheckupEnabled = StringUtil.isY(it.chkupYn)             // 검진
                    pushMarketingEnabled = StringUtil.isY(it.adYn)              // 광고
                }

                // 스위치 설정
                pushSwitch.isChecked = pushAllEnabled
                // These switch, colour, span, panel and selection updates match what
                // applySwitchStates does after a save.
                pushUpdateSwitch.isChecked = pushUpdateEnabled
                pushActivitySwitch.isChecked = pushActivityEnabled
                pushMealSwitch.isChecked = pushMealEnabled
                pushInbodySwitch.isChecked = pushInbodyEnabled
                pushMarketingSwitch.isChecked = pushMarketingEnabled

                // 체크에 따른 comment 표시
                if (pushMarketingEnabled) {
                    marketingCommentText1.setTextColor(ContextCompat.getColor(mContext, R.color.color_4a4a4a))
                    marketingCommentText2.setTextColor(ContextCompat.getColor(mContext, R.color.color_4a4a4a))
                    marketingCommentText3.setTextColor(ContextCompat.getColor(mContext, R.color.color_4a4a4a))
                    // Characters 15 to 17 of the third marketing line become a link to the app
                    // settings, but only while marketing push is on. Turning it off removes the
                    // span, so that text is no longer clickable.
                    marketingCommentSpannable?.setSpan(settingsLinkSpan, 15, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                } else {
                    marketingCommentText1.setTextColor(ContextCompat.getColor(mContext, R.color.color_898989))
                    marketingCommentText2.setTextColor(ContextCompat.getColor(mContext, R.color.color_898989))
                    marketingCommentText3.setTextColor(ContextCompat.getColor(mContext, R.color.color_898989))
                    marketingCommentSpannable?.removeSpan(settingsLinkSpan)
                }

                // 하위리스트 표시
                if (pushAllEnabled) {
                    // The child switch panel is visible only while the master flag is on.
                    pushAlarmChildLayout.visibility = View.VISIBLE
                } else {
                    pushAlarmChildLayout.visibility = View.GONE
                }

                pushAlarmLayout.isSelected = pushAllEnabled
                pushUpdateLayout.isSelected = pushUpdateEnabled
                pushActivityLayout.isSelected = pushActivityEnabled
                pushMealLayout.isSelected = pushMealEnabled
                pushInbodyLayout.isSelected = pushInbodyEnabled
                pushMarketingLayout.isSelected = pushMarketingEnabled
            }
        }

        override fun <RQ : Any?, RS : Any?> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            // Only the error dialog is shown. The push fields keep their earlier values.
            DialogUtil.showFailDialog(mContext, code, null)
        }
    }

    /**
     * PUSH 설정 저장
     *
     * @param index 변경된 스위치 구분 (0: 전체 푸시)
     */
    fun savePushSettings(index: Int) {
        // Builds the request from the fields, not from the switch views. The arguments are
        // positional, in the order all, update, meal, activity, inbody, checkup, marketing, so
        // meal comes before activity here even though the fields are declared the other way round.
        // Reordering them changes which server field each flag lands in.
        pushSetModel = UserPushSetModel(
                StringUtil.str(pushAllEnabled),
                StringUtil.str(pushUpdateEnabled),
                StringUtil.str(pushMealEnabled),
                StringUtil.str(pushActivityEnabled),
                StringUtil.str(pushInbodyEnabled),
                StringUtil.str(pushCheckupEnabled),
                StringUtil.str(pushMarketingEnabled))

        requestManager.sendRequest(mContext, pushSetModel, object : IHTTPListener() {
            override fun <RQ : Any?, RS : Any?> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if (refreshToken) {

                    // Resends pushSetModel as it is now, and a newer click may have replaced it
                    // since this request started.
                    requestManager.sendRequest(mContext, pushSetModel, this)
                } else {
                    val queryResult = result as UserPushSetModel.RS
                    val pushInfo = queryResult.usrPushInfo
                    pushInfo?.let {
                        // The checkup flag is read here and in the lookup reply. It has no switch on
                        // this screen, and its value is echoed back on the next save.
                        pushAllEnabled = StringUtil.isY(it.totalYn)
                        pushUpdateEnabled = StringUtil.isY(it.updateYn)
                        pushActivityEnabled = StringUtil.isY(it.exrcsYn)
                        pushMealEnabled = StringUtil.isY(it.eatYn)
                        pushInbodyEnabled = StringUtil.isY(it.inbdYn)
                        pushCheckupEnabled = StringUtil.isY(it.chkupYn)
                        pushMarketingEnabled = StringUtil.isY(it.adYn)

                        // Stores only the server's master value in preferences. The value that
                        // updatePushAllState recomputes below is not written back.
                        PreferencesUtil.setAllPushYn(this@SettingAlarmActivity, if (it.totalYn == "Y") true else false)
                    }

                    // 스위치 및 comment 표시
                    applySwitchStates()

                    //전체 푸시 업데이트(하위 설정) 화면 업데이트
                    if (index != 0) {
                        // For a child switch, the master flag is derived again from the children.
                        // Example: the master is on and only marketing is on. Turning marketing
                        // off leaves all five child flags false, so the master switch goes off and
                        // the panel hides.
                        updatePushAllState()
                    }
                }

            }

            override fun <RQ : Any?, RS : Any?> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                DialogUtil.showFailDialog(mContext, code, null)
            }
        })
    }

    /**
     * 전체 알림 설정 동기화 (하나라도 체크되면 전체 선택되게끔)
     */
    fun updatePushAllState() {
        // Only the five switchable child flags count here. pushCheckupEnabled is left out, so a
        // state where only checkup is on still gives false.
        pushAllEnabled = pushUpdateEnabled || pushActivityEnabled || pushMealEnabled || pushInbodyEnabled || pushMarketingEnabled

        if (pushAllEnabled) {
            pushSwitch.isChecked = true
            pushAlarmChildLayout.visibility = View.VISIBLE
            pushAlarmLayout.isSelected = true
        } else {
            pushSwitch.isChecked = false
            pushAlarmChildLayout.visibility = View.GONE
            pushAlarmLayout.isSelected = false
        }
    }

    /**
     * Setup clickable link for marketing settings
     */
    fun setupMarketingLink() {
        // Overriding updateDrawState without calling super sets only the text colour, so the link
        // is drawn without the default underline.
        settingsLinkSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                IntentUtil.startAppSettings(this@SettingAlarmActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.color_63c2d0)
            }
        }

        // Casts the view's current text, which needs the TextView to already hold Spannable text;
        // otherwise the cast throws. Later setSpan and removeSpan calls change this object in
        // place instead of resetting the text.
        marketingCommentSpannable = marketingCommentText3.text as Spannable
        // LinkMovementMethod is what passes taps on to a ClickableSpan. Without it the span is
        // drawn but cannot be clicked.
        marketingCommentText3.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 푸시 모델 데이터를 UI 에 적용
     */
    fun applySwitchStates() {
        // 스위치 설정
        pushUpdateSwitch.isChecked = pushUpdateEnabled
        pushActivitySwitch.isChecked = pushActivityEnabled
        pushMealSwitch.isChecked = pushMealEnabled
        pushInbodySwitch.isChecked = pushInbodyEnabled

        // 체크에 따른 comment 표시
        if (pushMarketingEnabled) {
            // The marketing switch is set inside this branch together with the comment colours and
            // the link span, so all of them change together.
            pushMarketingSwitch.isChecked = true
            marketingCommentText1.setTextColor(ContextCompat.getColor(mContext, R.color.color_4a4a4a))
            marketingCommentText2.setTextColor(ContextCompat.getColor(mContext, R.color.color_4a4a4a))
            marketingCommentText3.setTextColor(ContextCompat.getColor(mContext, R.color.color_4a4a4a))
            marketingCommentSpannable?.setSpan(settingsLinkSpan, 15, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        } else {
            pushMarketingSwitch.isChecked = false
            marketingCommentText1.setTextColor(ContextCompat.getColor(mContext, R.color.color_898989))
            marketingCommentText2.setTextColor(ContextCompat.getColor(mContext, R.color.color_898989))
            marketingCommentText3.setTextColor(ContextCompat.getColor(mContext, R.color.color_898989))
            marketingCommentSpannable?.removeSpan(settingsLinkSpan)
        }

        // 하위리스트 표시
        if (pushAllEnabled) {
            pushSwitch.isChecked = true
            pushAlarmChildLayout.visibility = View.VISIBLE
        } else {
            pushSwitch.isChecked = false
            pushAlarmChildLayout.visibility = View.GONE
        }

        // 푸시 전체 상태 업데이트
        pushAlarmLayout.isSelected = pushAllEnabled
        pushUpdateLayout.isSelected = pushUpdateEnabled
        pushActivityLayout.isSelected = pushActivityEnabled
        pushMealLayout.isSelected = pushMealEnabled
        pushInbodyLayout.isSelected = pushInbodyEnabled
        pushMarketingLayout.isSelected = pushMarketingEnabled
    }

    // Override 메소드 -----------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because its findViewById calls read from it.
        setContentView(R.layout.layout_setting_alarm)
        initActionBar(false, getString(R.string.setting_alarm))
        // initView creates the adapter that refreshAlarmList uses, and it also sends the push
        // lookup, whose reply arrives later.
        initView()

        // 알림 목록 불러오기
        refreshAlarmList()
        // Runs after the list has been filled and resized.
        scrollView.smoothScrollTo(0, 0)
        AlarmUtil.checkAlarmPermission(this)
    }

    /**
     * Handles AddAlarmAdapter's delete callback by updating only the dividers and the list height,
     * with no reload or re-sort.
     */
    override fun onDeleteAlarm() {
        updateDividerVisibility()
        CommonUtil.setListViewHeightBasedOnChildren(listView)
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            // The cap counts every row in the adapter, meal, exercise and medicine together. With
            // 10 rows listed, the dialog appears instead of the add screen.
            R.id.iv_add_alarm -> {
                // 알람 추가
                if (adapter.count >= 10) {
                    DialogUtil.showAlertDialog(mContext, getString(R.string.setting_alarm_max_count_10), null)
                } else {
                    launchAddAlarm()
                }
            }
        }
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        // Cancelled or other results leave the list as it is. Any other request code is handled
        // only by the superclass call above.
        if (requestCode == 39 && resultCode == Activity.RESULT_OK) {
            refreshAlarmList()
        }
    }
}
