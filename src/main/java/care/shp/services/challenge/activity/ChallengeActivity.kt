/*
 * Shows the member's challenge as a swipeable set of pages, with a tab bar and a push-alarm
 * switch. onCreate reads the home dashboard challenge data from the intent and writes it into
 * companion flags and preferences. Only after that does initView build the widgets, because it
 * reads those flags. Each page holder is captured when the pager creates it. setRequestData,
 * called from onResume and from onBindViewHolder, sends the matching request and passes the
 * response to that holder. The companion flags are shared by every instance and by the companion
 * helpers, so the most recent onCreate with dashboard data decides their values.
 */
package care.shp.services.challenge.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomSwitch
import care.shp.common.ui.picker.activity.ImageDetailActivity
import care.shp.common.utils.AlarmUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.ui.component.CommonTabView
import care.shp.library.util.DateUtil
import care.shp.model.server.HomeDashboardModel
import care.shp.services.challenge.dialog.ChallengeCompletionDialog
import care.shp.services.challenge.model.ChallengeInfoModel
import care.shp.services.challenge.model.ChallengeMyStatusModel
import care.shp.services.challenge.model.ChallengeTeamStatusModel
import care.shp.services.challenge.model.data.ImageDetailModel
import care.shp.services.challenge.viewholder.InfoPageHolder
import care.shp.services.challenge.viewholder.MyStatusPageHolder
import care.shp.services.challenge.viewholder.TeamStatusPageHolder

/**
 * A page's data request is dropped while its holder field is still null, so data reaches a page
 * only once the pager has created it.
 */
class ChallengeActivity : BaseActivity() {

    // 위젯 선언
    private lateinit var mPushSwitch: CustomSwitch            // 챌린지 알림
    private lateinit var mTabView: CommonTabView
    /**
     * The tab view and the pager drive each other: selecting a tab moves the pager, and a page
     * change sets the tab selection.
     */
    private lateinit var mViewPager: ViewPager2

    // data 선언
    private var mChallengeDashBoardData: HomeDashboardModel.ChallengeInfo? = null      // 홈 대시보드 챌린지 정보
    /**
     * Assigned in onCreateViewHolder for view type 0 and null until the pager creates that page.
     */
    private var mMyStatusPageHolder: MyStatusPageHolder? = null         // ChallengeMyStatusModel : 나의 챌린지 상태
    /**
     * Assigned for view type 1 in solo mode or view type 2 in team mode; both cases write this
     * same field.
     */
    private var mInfoPageHolder: InfoPageHolder? = null                 // ChallengeInfoModel : 챌린지 정보
    /**
     * Assigned only in team mode, for view type 1.
     */
    private var mTeamStatusPageHolder: TeamStatusPageHolder? = null     // ChallengeTeamStatusModel : 팀 챌린지 상태

    // 어댑터 선언
    private lateinit var mAdapter: PagerAdapter


    /**
     * The var members here are process-wide, not per activity, and each onCreate that receives
     * dashboard data rewrites them.
     */
    companion object {
        // 챌린지 모드
        const val CHALLENGE_MODE_SOLO = "C33601"    // 개인챌린지
        /**
         * Compared with clgPtcptTyp in onCreate and with the mode argument of getTotalValueTitle.
         */
        const val CHALLENGE_MODE_TEAM = "C33602"    // 팀챌린지

        // 챌린지 타입
        const val CHALLENGE_TYPE_CALORIE = "C33501" // 소모 열량 챌린지
        /**
         * Compared with clgTyp in onCreate; any other value, null included, sets IS_CALORIE_TYPE
         * to false.
         */
        const val CHALLENGE_TYPE_STEP = "C33502"    // 걸음수 챌린지

        // 보상 타입
        const val REWARD_TYPE_EXERCISE = "C33901"   // 활동
        const val REWARD_TYPE_MEAL = "C33902"       // 한끼
        /**
         * These reward codes and the regular mission codes below are the keys of
         * REWARD_TYPE_IMAGE_RESOURCE.
         */
        const val REWARD_TYPE_STEP = "C33903"       // 걸음수

        // 정기 미션 타입
        const val REGULAR_TYPE_EXERCISE = "E"       // 운동
        const val REGULAR_TYPE_GOAL_COMPLETE = "S"  // 목표달성
        const val REGULAR_TYPE_STEP_COUNTER = "W"   // 걸음수

        // param
        object PARAM {
            const val CHALLENGE_MODE = "challenge_mode"
            const val CHALLENGE_TYPE = "challenge_type"
            const val SCREEN_TYPE = "screen_type"
            const val SCREEN_TYPE_CALENDAR  = "screen_type_calendar"
            const val SCREEN_TYPE_SOLO  = "challenge_type_solo"
            const val SCREEN_TYPE_TEAM  = "challenge_type_team"
            const val SCREEN_TYPE_FEED  = "challenge_type_feed"
            const val REWARD_YN  = "reward_yn"
            /**
             * onCreate reads this extra as a serializable ChallengeInfo; without it the companion
             * flags keep whatever values they last had.
             */
            const val CHALLENGE_DASHBOARD_DATA = "challenge_dashboard_data"
            const val COMPLETION_START_DATE = "completion_start_date"
            const val IS_COMPLETION_YN = "cpltCtfctYn"
        }

        // 정기미션 이미지
        val REWARD_TYPE_IMAGE_RESOURCE = hashMapOf(
            REGULAR_TYPE_EXERCISE to R.drawable.image_challenge_cert_exercise,
            REWARD_TYPE_EXERCISE to R.drawable.image_challenge_cert_exercise,
            REWARD_TYPE_STEP to R.drawable.image_challenge_cert_step,
            REWARD_TYPE_MEAL to R.drawable.image_challenge_cert_meal,
            REGULAR_TYPE_GOAL_COMPLETE to R.drawable.image_challenge_cert_goal_complete,
            REGULAR_TYPE_STEP_COUNTER to R.drawable.image_challenge_cert_step_count
        )

        /**
         * These defaults hold only until an onCreate with dashboard data runs; after that the
         * flags keep the last values written.
         */
        var IS_CALORIE_TYPE = true                   // 소모 열량 챌린지 (X: 걸음수 챌린지)
        var IS_TEAM_MODE = true                      // 팀 챌린지 (X: 개인 챌린지)
        /**
         * Set to true when teamNm is null or empty.
         */
        var IS_EMPTY_TEAM = false                    // 팀 미선정 여부
        var IS_PROGRAM_ENDED = false                 // 프로그램 종료 여부
        /**
         * Controls the floating completion button in initView and the one-time completion dialog
         * in onCreate.
         */
        var IS_COMPLETION = false                    // 수료식 신청 기간 여부
        /**
         * Empty when the dashboard has no date; onCreate converts the end date from yyyy-MM-dd to
         * yyyyMMdd before comparing it with today.
         */
        var PROGRAM_START_DATE = ""
        var PROGRAM_END_DATE = ""

        /**
         * 칼로리 챌린지 => 개인: 총 소모 열량 팀: 평균 소모 열량
         * 걸음수 챌린지 => 개인: 총 걸음수 팀: 평균 걸음수
         */
        fun getTotalValueTitle(mode: String): String {
            // For example, calorie type with a mode equal to CHALLENGE_MODE_TEAM gives
            // challenge_average_calorie; any other mode string gives the total title.
            val titleRes = if (IS_CALORIE_TYPE) {
                if (CHALLENGE_MODE_TEAM == mode) R.string.challenge_average_calorie
                else R.string.challenge_total_calorie
            } else {
                if (CHALLENGE_MODE_TEAM == mode) R.string.challenge_average_step
                else R.string.challenge_total_step
            }
            // Uses the application context, so it can be called without an activity.
            return SHPApplication.getContext().getString(titleRes)
        }

        /**
         * 포인트 단위 (칼로리: kcal, 걸음수: 걸음)
         */
        fun getUnit(): String {
            return if (IS_CALORIE_TYPE) "Kcal" else "걸음"
        }
        
        /**
         * 챌린지 기간 여부 체크
         */
        fun isChallengePeriod(context: Context, date: String = DateUtil.getTodayDate()): Boolean {
            // Strips dashes, so a dashed date is compared in dash-free form; a date without dashes
            // passes through unchanged.
            val fixedDate = if (date.contains("-")) { date.replace("-", "") }
                            else { date }
            // Returns false if either stored program date is missing; otherwise DateUtil.between
            // decides using the dates onCreate saved to preferences.
            return PreferencesUtil.getChallengeProgramStartDate(context)?.let { startDate ->
                PreferencesUtil.getChallengeProgramEndDate(context)?.let { endDate ->
                    DateUtil.between(fixedDate, b = startDate, c = endDate)
                } ?: false
            } ?: false
        }

        fun showImageDetailActivity(context: Context, infoList: ArrayList<ImageDetailModel>, current: Int = 0) {
            // The last argument is true only while IS_PROGRAM_ENDED is false.
            ImageDetailActivity.start(context, infoList, current, true, !IS_PROGRAM_ENDED)
        }
    }


    /**
     * Reads IS_TEAM_MODE and IS_COMPLETION, so it must run after onCreate has set them from the
     * dashboard data.
     */
    private fun initView() {
        // 챌린지 알림 스위치 초기화
        mPushSwitch = findViewById<CustomSwitch>(R.id.cs_challenge_push_yn).apply {
            // The initial state comes from the stored preference, not from checking the scheduled
            // alarms.
            this.isChecked = PreferencesUtil.getChallengePushYn(this@ChallengeActivity)
            setOnClickListener {
                // The stored preference and the alarms both follow the switch state as read inside
                // the click handler.
                val onOff = (it as CustomSwitch).isChecked
                PreferencesUtil.setChallengePushYn(this@ChallengeActivity, onOff)
                if (onOff) {
                    AlarmUtil.setChallengeCheckAlarm(this@ChallengeActivity)
                    // Passes the completion start date from the dashboard, which is null when no
                    // dashboard data arrived.
                    AlarmUtil.setChallengeCompletionAlarm(this@ChallengeActivity, mChallengeDashBoardData?.cpltCtfctStrtDt)
                } else {
                    AlarmUtil.removeChallengeAlarm(this@ChallengeActivity)
                }
                ToastUtil.toast(this@ChallengeActivity, "챌린지 알림 " + (if (onOff) "On" else "Off"))
            }
        }

        // 탭 초기화
        mTabView = findViewById<CommonTabView>(R.id.tabView).apply {
            // 팀/개인에 따라 탭 타이틀 변경
            if (!IS_TEAM_MODE) {
                // Team mode keeps the tab titles the layout already has; solo mode swaps in the
                // solo title array.
                val tabList = mContext.resources.getStringArray(R.array.challenge_tab_titles_solo)
                setTabList(tabList)
            }
            // The second callback is empty, so that event does nothing.
            setSelectionCallback({
                mViewPager.setCurrentItem(it, true)
            }, {

            })
        }

        // 뷰페이저 초기화
        mViewPager = findViewById<ViewPager2>(R.id.viewPager).apply {
            requestDisallowInterceptTouchEvent(true)
            // The adapter is created here, so mAdapter exists once initView has run.
            mAdapter = PagerAdapter()
            adapter = mAdapter
            // Keeps the tab selection in step when the user swipes between pages.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    mTabView.setSelection(position)
                }
            })
        }

        // 플로팅 버튼 (챌린지 수료식 신청) 초기화
        findViewById<LinearLayout>(R.id.floatingLayout).apply {
            // Visibility is set once, from the flag computed in onCreate, and is not updated
            // later.
            visibility = if (IS_COMPLETION) View.VISIBLE else View.GONE
            setOnClickListener {
                val intent = Intent().apply {
                    setClass(this@ChallengeActivity, ChallengeCompleteActivity::class.java)
                }
                startActivity(intent)
            }
        }
    }


    /**
     * requestModel is cast to IBaseRequest, so passing anything else throws. A null holder skips
     * the request, which can happen when onResume runs before the pager has laid out and created
     * that page.
     */
    private fun requestDashboardInfo(requestModel: Any, pageHolder: BaseViewHolder?) {
        if (pageHolder == null)
            return
        requestManager.sendRequest(this@ChallengeActivity, requestModel as IBaseRequest<*, *>, object : IHTTPListener() {

            override fun <RQ, RS> onFail(requestMode: IBaseRequest<RQ, RS>?, code: String?, message: String?, obj: Any?) {
                super.onFail(requestMode, code, message, obj)
                // Any failure shows the fail dialog, and its left button closes the whole
                // activity, not just the page.
                DialogUtil.showFailDialog(this@ChallengeActivity, code, object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        finish()
                    }
                })
            }

            override fun <RQ, RS> onSuccess(requestMode: IBaseRequest<RQ, RS>?, obj: Any?, byPassed: Boolean) {
                // A null response is ignored, and the holder keeps its earlier data.
                obj?.let {
                    pageHolder?.run {
                        setData(it)
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 테마 및 레이아웃 설정
        setDarkTheme(R.color.color_2f2f2f)
        setContentView(R.layout.activity_challenge_main)
        initActionBar(false, getString(R.string.challenge_title))
        customActionBar?.setThemeChallenge()

        // dashboard data 파싱
        mChallengeDashBoardData = intent.getSerializableExtra(PARAM.CHALLENGE_DASHBOARD_DATA) as HomeDashboardModel.ChallengeInfo?

        mChallengeDashBoardData?.run {
            // The existing comments on the next lines name the two outcomes of each comparison.
            IS_CALORIE_TYPE = (CHALLENGE_TYPE_CALORIE == clgTyp)  // 칼로리, 걸음수
            IS_TEAM_MODE = (CHALLENGE_MODE_TEAM == clgPtcptTyp)   // 팀, 개인
            IS_EMPTY_TEAM = teamNm.isNullOrEmpty()                // 팀 있음, 팀 없음
            PROGRAM_START_DATE = prgStrDt ?: ""
            PROGRAM_END_DATE = prgEndDt ?: ""
            // The member's challenge and its period, which the challenge alarms and isChallengePeriod read.
            PreferencesUtil.setChallengeYn(this@ChallengeActivity, true)
            PreferencesUtil.setChallengeProgramStartDate(this@ChallengeActivity, prgStrDt)
            PreferencesUtil.setChallengeProgramEndDate(this@ChallengeActivity, prgEndDt)
            // A null or empty start date gives false. Otherwise the date is converted from
            // yyyy-MM-dd to dash-free form before DateUtil.getPeriod compares it with
            // DateUtil.getTodayDate, and zero or more means the completion period is on.
            IS_COMPLETION = if (cpltCtfctStrtDt.isNullOrEmpty()) { false }   // 수료 신청 시작일이 비어있는 경우
                            else { DateUtil.getPeriod(DateUtil.format(cpltCtfctStrtDt, "yyyy-MM-dd", "yyyyMMdd"), DateUtil.getTodayDate()) >= 0 } // 수료 신청 시작일이 지난 경우
            // Uses the companion copy assigned just above, so an empty end date counts as not
            // ended.
            IS_PROGRAM_ENDED = if (PROGRAM_END_DATE.isEmpty()) { false }                                                // 프로그램 종료일 정보가 없는 경우
                            else { DateUtil.isAfter(DateUtil.getTodayDate(), b = DateUtil.format(PROGRAM_END_DATE, "yyyy-MM-dd", "yyyyMMdd")) } // 당일이 프로그램 종료일 이후인 경우
        }

        // 위젯 초기화
        initView()

        // 챌린지 수료 신청 기간에 접속하였을 경우 창 생성
        if (IS_COMPLETION) {
            // 수료식 참여 팝업은 한 번만 보여주기
            if (!PreferencesUtil.getChallengeCompletionVisible(this@ChallengeActivity)) {
                // The flag is saved before the dialog is shown, so the dialog appears only while
                // the stored flag is still false, even if the activity is recreated.
                PreferencesUtil.setChallengeCompletionVisible(this@ChallengeActivity, true)
                ChallengeCompletionDialog(this@ChallengeActivity).show()
            }
        }
    }


    /**
     * Refreshes the current page each time the activity returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        // 챌린지 데시보드 정보 요청
        setRequestData(mViewPager.currentItem)
    }


    /**
     * The position mapping mirrors onCreateViewHolder: the info page is at position 1 in solo mode
     * and position 2 in team mode.
     */
    fun setRequestData(position: Int) {
        when (position) {
            0 -> { // 나의 챌린지 상태
                val requestModel = ChallengeMyStatusModel()
                requestDashboardInfo(requestModel, mMyStatusPageHolder)
            }
            1 -> { // 팀의 챌린지 상태
                if (IS_TEAM_MODE) {
                    val requestModel = ChallengeTeamStatusModel()
                    requestDashboardInfo(requestModel, mTeamStatusPageHolder)
                } else { // 개인 -> 챌린지 정보
                    val requestModel = ChallengeInfoModel()
                    requestDashboardInfo(requestModel, mInfoPageHolder)
                }
            }
            else -> { // 챌린지 정보
                val requestModel = ChallengeInfoModel()
                requestDashboardInfo(requestModel, mInfoPageHolder)
            }
        }
    }

    /**
     * The view type equals the position, so each page gets its own holder class, and one page's
     * holder is never rebound to another page.
     */
    inner class PagerAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return when (viewType) {
                0 -> { // 나의 챌린지 상태
                    MyStatusPageHolder(LayoutInflater.from(this@ChallengeActivity).inflate(R.layout.page_holder_challenge_main_my_status, parent, false)).apply {
                        this@ChallengeActivity.mMyStatusPageHolder = this
                    }
                }
                1 -> { // 팀 챌린지 상태
                    if (IS_TEAM_MODE) {
                        TeamStatusPageHolder(LayoutInflater.from(this@ChallengeActivity).inflate(R.layout.page_holder_challenge_main_team_status, parent, false)).apply {
                            this@ChallengeActivity.mTeamStatusPageHolder = this
                        }
                    } else {
                        InfoPageHolder(LayoutInflater.from(this@ChallengeActivity).inflate(R.layout.page_holder_challenge_main_info, parent, false)).apply {
                            this@ChallengeActivity.mInfoPageHolder = this
                        }
                    }
                }
                else -> { // 챌린지 정보
                    InfoPageHolder(LayoutInflater.from(this@ChallengeActivity).inflate(R.layout.page_holder_challenge_main_info, parent, false)).apply {
                        this@ChallengeActivity.mInfoPageHolder = this
                    }
                }
            }
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // Binding sends a fresh network request instead of using cached data, so every rebind
            // of a page fetches again.
            setRequestData(position)
        }

        override fun getItemCount(): Int {
            // For example, team mode gives 3 pages (my status, team status, info), and solo mode
            // gives 2 (my status, info).
            return 2 + (if (IS_TEAM_MODE) 1 else 0)
        }
    }
}
