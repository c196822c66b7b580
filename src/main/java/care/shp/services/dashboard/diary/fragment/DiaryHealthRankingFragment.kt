/*
 * Shows the signed-in user's weekly health ranking, scoped to their workplace when the profile has
 * one, with tabs for a combined ranking, steps, active calories and water intake. Choosing a tab
 * calls applyTabStyle, which sets the item code, unit label and colours and then calls
 * reloadRanking. reloadRanking clears the screen and sends one request to requestListener. A
 * successful response fills either the personal rank box (bindMyRank) or the team challenge panel
 * (bindChallengeRanking), and then the ranker list (bindRankerList). The fields itemCode and
 * unitLabel are read later by the list adapter, so a tab's style must be applied before its data
 * arrives.
 */
package care.shp.services.dashboard.diary.fragment

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.core.view.get

import care.shp.R
import care.shp.common.base.fragment.BaseFragment
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DeLog
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.image.BlurTransformation
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.ImageUtil
import care.shp.library.util.MathUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.DiaryHealthRankingListModel

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Listens for taps on its own tab views through onClick; the rest of the screen state lives in the
 * fields below and is rewritten on every response.
 */
class DiaryHealthRankingFragment : BaseFragment(), View.OnClickListener {
    /**
     * The tab currently shown as selected; setTabSelected overwrites it on every call, so
     * selectTab deselects the old tab before it selects the new one.
     */
    var selectedTab: FrameLayout? = null
    /**
     * Read from the profile in onCreateView; when it is null or empty, reloadRanking builds the
     * request without a workplace.
     */
    private var workPlaceId: String? = null
    private var workPlaceName: String? = null
    private lateinit var llCardViewEmpty: LinearLayout
    private lateinit var llMyCount: LinearLayout
    private lateinit var tvMyCount: TextView
    private lateinit var ivMyCount: ImageView
    private lateinit var tvEndCount: TextView
    private lateinit var tvStartCount: TextView
    private lateinit var pgGraphLine: ProgressBar
    private lateinit var llRankingBox: LinearLayout
    private lateinit var ivRankingTrophy: ImageView
    private lateinit var tvRankPeriod: TextView
    private lateinit var tvBoxPoint: TextView
    private lateinit var tvBoxUnit: TextView
    private lateinit var tvBoxComment: TextView
    private lateinit var listView: ListView
    private var unitLabel: String? = null
    private lateinit var tvListTitle: TextView
    private lateinit var tvListRightTitle: TextView

    /**
     * Kept so that requestListener can resend the same request after a token refresh.
     */
    private var rankingRequest: DiaryHealthRankingListModel? = null
    /**
     * Set from each response and read by layoutListener; when it is null, the listener skips the
     * width calculation but still shows the marker views.
     */
    private var userRankInfo: DiaryHealthRankingListModel.RS.UserRankInfo? = null

    /**
     * Vertical offset of the list's first visible child, written by onScroll and reused by
     * onScrollStateChanged.
     */
    private var listScrollTop = 0
    private lateinit var glideManager: RequestManager
    /**
     * Starts at the same code that tab "1" sets, so the first request asks for the step ranking
     * before any tab is tapped.
     */
    private var itemCode: String = "C02305"

    //최초 진입 시 탭 선택 처리 여부
    private var firstLoad = true

    /**
     * Positions the "my rank" marker above the progress bar once the bar has been measured,
     * because measuredWidth is 0 before layout; it removes itself after one run and is added again
     * by each bindMyRank call.
     */
    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            userRankInfo?.run {
                context?.let {
                    // Uses the bar's full measured width as the base for the marker width computed
                    // below.
                    var myCountLayoutWidth: Int = pgGraphLine.measuredWidth
                    // Leaves room for the fixed dimen plus the drawn width of the start label, so
                    // the marker starts to the right of that label.
                    var startCountWidth: Int =
                        (
                            resources.getDimension(R.dimen.height_seekbar_expand_44dp).toInt()
                                + tvStartCount.paint.measureText(tvStartCount.text.toString()).toInt()
                            )
                    // Turns the unfilled share of the bar into pixels; for a width of 1000 px and
                    // progress 30, (100 - 30) * 1000 / 100 = 700.
                    var progressWidth: Int =
                        ((100 - pgGraphLine.progress) * myCountLayoutWidth / 100)
                    // Widens the marker by one dimen unit for each character beyond two, so a
                    // three-character rank text adds one unit and a two-character text adds none.
                    var myCountTxtWidth: Int =
                        if (tvMyCount.text.length > 2) {
                            requireActivity().resources.getDimension(R.dimen.height_picker_center_line_4dp).toInt() * (tvMyCount.text.length - 2)
                        } else {
                            0
                        }
                    // The final width is the sum of the three parts; the result is written back
                    // through layoutParams so the new width takes effect.
                    llMyCount.let {
                        it.layoutParams = it.layoutParams.apply {
                            width = startCountWidth + progressWidth + myCountTxtWidth
                        }
                    }
                }
            }
            // reloadRanking hides these views, so they appear again only once the width is set.
            tvMyCount.visibility = View.VISIBLE
            ivMyCount.visibility = View.VISIBLE
            // Removed so that a later layout pass does not resize the marker again.
            pgGraphLine.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        glideManager = Glide.with(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view: View =
            inflater.inflate(R.layout.activity_diary_health_ranking, container, false)

        view.findViewById<View>(R.id.fl_actionbar).visibility = View.GONE

        val profile = CommonUtil.getProfile(context)?.profile
        profile?.run{
            this@DiaryHealthRankingFragment.workPlaceId = this.workPlaceId
            workPlaceName = this.workPlaceNm
        }

        initView(view)
        return view
    }

    /**
     * Handles the ranking request sent by reloadRanking.
     */
    private val requestListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            refreshToken: Boolean,
        ) {
            // When the token was refreshed, the stored request is sent again with this same
            // listener, and nothing is bound from this result.
            if (refreshToken) {
                getRequestManager().sendRequest(context, rankingRequest, this)
            } else {
                // Reverses the hiding done in reloadRanking; it runs before the binders because
                // bindChallengeRanking screenshots this scroll view.
                findViewById<ScrollView>(R.id.scrollview).visibility = View.VISIBLE

                val response = result as DiaryHealthRankingListModel.RS

                // Stored before binding so that layoutListener can read it after the next layout.
                userRankInfo = response.userRankInfo
                userRankInfo?.run {
                    findViewById<View>(R.id.fl_rank_box).visibility = View.VISIBLE

                    // A non-empty item code selects the personal rank box; otherwise the response
                    // is treated as a team challenge.
                    if (!this.itmCd.isNullOrEmpty()) {
                        //첫 페이지 진입시 setTabSelected
                        if (firstLoad) {
                            // Runs on the first such response only. It hides the first tab and
                            // marks the second as selected without calling applyTabStyle, which is
                            // consistent because itemCode already starts at the value that tab "1"
                            // sets.
                            findViewById<LinearLayout>(R.id.ll_tab)
                                .let {
                                    it.get(0).visibility = View.GONE
                                    setTabSelected(it.get(1) as FrameLayout, true)
                                    findViewById<View>(R.id.ll_tab)
                                    firstLoad = false
                                }
                        }
                        // The size is only appended to the title, and a size of 0 appends an empty
                        // string, so the title then ends with just the space.
                        val rankSize: Int = response.rankingSize.toInt()

                        bindMyRank(this)

                        tvListTitle.text = requireActivity().resources.getString(R.string.diary_health_ranking_week_top)
                        tvListTitle.append(" ")
                        tvListTitle.append(if(rankSize.toInt() == 0) "" else rankSize.toString())
                        DeLog.d("setRankListView", tvListTitle.text.toString())

                        // Both week bounds are converted from the compact eight-digit server form
                        // to the dotted form shown in tvRankPeriod.
                        val startDate = DateUtil.format(response.beforeWeekBeginDay, "yyyyMMdd", "yyyy.MM.dd")
                        val endDate = DateUtil.format(response.beforeWeekEndDay, "yyyyMMdd", "yyyy.MM.dd")

                        tvRankPeriod.text = "${startDate} ~ ${endDate}"
                    } else {
                        // The challenge binder returns early on null, so a response with neither
                        // an item code nor challenge info leaves the rank area unchanged.
                        bindChallengeRanking(response.challengeRankingInfo)
                    }

                }
                // The ranker list is bound in both modes, even when userRankInfo is null.
                response.rankerList.run {
                    bindRankerList(this)
                }
            }
        }

        override fun <RQ, RS> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            result: Any?,
        ) {
            // Only a dialog is shown, so the scroll view that reloadRanking hid stays hidden until
            // another request succeeds.
            DialogUtil.showFailDialog(context, code, null)
        }
    }

    /**
     * Caches every view that later methods use, then sends the first request through refresh, so
     * the lateinit fields must all be set above that call.
     */
    private fun initView(view: View) {
        view.apply {
            val workPlaceName = findViewById<TextView>(R.id.tv_workplace)
            // Shows the "all" label when the profile gave no workplace name.
            if (StringUtil.isEmpty(this@DiaryHealthRankingFragment.workPlaceName)) workPlaceName.text =
                getString(R.string.activity_input_type_all) else workPlaceName.text =
                this@DiaryHealthRankingFragment.workPlaceName
            this@DiaryHealthRankingFragment.llCardViewEmpty = findViewById(R.id.ll_card_view_empty)
            this@DiaryHealthRankingFragment.tvMyCount = findViewById(R.id.tv_my_count)
            this@DiaryHealthRankingFragment.ivMyCount = findViewById(R.id.iv_my_count)
            this@DiaryHealthRankingFragment.tvStartCount = findViewById(R.id.tv_start_count)
            this@DiaryHealthRankingFragment.tvEndCount = findViewById(R.id.tv_end_count)
            this@DiaryHealthRankingFragment.pgGraphLine = findViewById(R.id.pg_graph_line)

            this@DiaryHealthRankingFragment.llRankingBox = findViewById(R.id.ll_ranking_box)
            this@DiaryHealthRankingFragment.ivRankingTrophy = findViewById(R.id.iv_ranking_trophy)
            this@DiaryHealthRankingFragment.tvRankPeriod = findViewById(R.id.tv_rank_period)
            this@DiaryHealthRankingFragment.tvBoxPoint = findViewById(R.id.tv_box_point)
            this@DiaryHealthRankingFragment.tvBoxUnit = findViewById(R.id.tv_box_unit)
            this@DiaryHealthRankingFragment.tvBoxComment = findViewById(R.id.tv_box_comment)

            this@DiaryHealthRankingFragment.llMyCount = findViewById(R.id.ll_my_count)

            this@DiaryHealthRankingFragment.tvListTitle = findViewById(R.id.tv_list_title)
            this@DiaryHealthRankingFragment.tvListRightTitle = findViewById(R.id.tv_right_title)
            // An empty-state view is attached to the list; it is inflated without a parent.
            this@DiaryHealthRankingFragment.listView =
                findViewById<ListView>(R.id.lv_diary_health).apply {
                    val emptyView = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_diary_health_ranking_empty, null)
                    this.emptyView = emptyView
                }

            // Every child of the tab bar gets this fragment as its click listener, but onClick
            // acts only on FrameLayout children.
            findViewById<LinearLayout>(R.id.ll_tab)!!.apply {
                this.children.forEach {
                    it.setOnClickListener(this@DiaryHealthRankingFragment)
                }
            }

        }

        // Runs during onCreateView, so the request is already in flight before the view is
        // returned.
        refresh()
    }

    /**
     * Maps the server's rank level to a trophy image; an unknown or null level gets the bronze
     * image, the same as "LOW".
     */
    private fun getRankDrawable(rankLevel: String?): Int {
        val level = when (rankLevel) {
            "FIRST" -> R.drawable.image_diary_walking_trophy_gold
            "SECOND" -> R.drawable.image_diary_walking_trophy_silver
            "THIRD" -> R.drawable.image_diary_walking_trophy_bronze
            "HIGH" -> R.drawable.image_diary_walking_gold
            "MEDIUM" -> R.drawable.image_diary_walking_silver
            "LOW" -> R.drawable.image_diary_walking_bronze
            else -> R.drawable.image_diary_walking_bronze
        }
        return level
    }


    /**
     * Ignores clicks from any view that is not a FrameLayout tab.
     */
    override fun onClick(v: View) {
        if(v is FrameLayout) selectTab(v)
    }

    /**
     * The tab's tag must be "0" to "3" to match a branch in applyTabStyle; any other tag still
     * reloads, using the previous itemCode and unitLabel.
     */
    private fun selectTab(tab: FrameLayout) {
        // Tapping the tab that is already selected skips the deselect step, so the tab is only
        // re-marked and reloaded.
        if(selectedTab != null && selectedTab != tab) {
            setTabSelected(selectedTab!!, false)
        }

        val section: String = tab.tag.toString()
        setTabSelected(tab, true)

        applyTabStyle(section)
    }

    /**
     * Clears the previous result, builds a new request from workPlaceId and itemCode, and sends
     * it; the views stay hidden until requestListener shows them.
     */
    private fun reloadRanking() {
        // Clearing empties the list the adapter holds and notifies the ListView, so no old rows
        // stay on screen during the reload.
        val adapter = listView.adapter as HealthRankingAdapter?
        adapter?.clear()

        getView()?.findViewById<ScrollView>(R.id.scrollview)?.smoothScrollTo(0,0)

        // The list is kept unfocusable here and in its scroll listener.
        listView.isFocusable = false

        tvMyCount.text = ""
        tvEndCount.text = ""
        tvRankPeriod.text = ""
        tvBoxPoint.text = ""
        tvBoxUnit.text = ""
        tvBoxComment.text = ""

        // Uses the workplace form of the model only when an id is present.
        rankingRequest = if (!workPlaceId.isNullOrEmpty()) {
            DiaryHealthRankingListModel(workPlaceId!!, itemCode)
        } else {
            DiaryHealthRankingListModel(itemCode)
        }

        // The send comes before the hiding below; the views are restored only by the success path.
        getRequestManager().sendRequest(context, rankingRequest, requestListener)

        //로딩 처리 안하고 스크롤 뷰 감추기 처리
        findViewById<View>(R.id.scrollview).visibility = View.GONE
        tvMyCount.visibility = View.GONE
        ivMyCount.visibility = View.GONE
    }

    /**
     * Each branch sets the unit label, the item code and the tab's colours before reloadRanking
     * reads itemCode.
     */
    private fun applyTabStyle(type: String) {
        when (type) {           // tab array와 맞춰서 사용
            "0" -> {            // 전체
                unitLabel = requireActivity().resources.getString(R.string.diary_steps_unit)
                // An empty code marks the combined ranking, and the adapter then hides profile
                // images; this branch leaves the rank box background as it was.
                itemCode = ""

                tvMyCount.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.shape_diary_health_ranking_step_oval,
                )
                ivMyCount.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.icon_diary_walking_ranking,
                )
                pgGraphLine.progressDrawable = ResourcesCompat.getDrawable(
                    requireActivity().resources,
                    R.drawable.background_diary_ranking_step_active_line,
                    null,
                )
            }

            "1" -> {            // 걸음수
                unitLabel = requireActivity().resources.getString(R.string.diary_steps_unit)
                // The same code as the field's starting value, so the first automatic load and
                // this tab request the same ranking.
                itemCode = "C02305"

                llRankingBox.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.background_diary_ranking_step_box,
                )
                tvMyCount.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.shape_diary_health_ranking_step_oval,
                )
                ivMyCount.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.icon_diary_walking_ranking,
                )
                pgGraphLine.progressDrawable = ResourcesCompat.getDrawable(
                    requireActivity().resources,
                    R.drawable.background_diary_ranking_step_active_line,
                    null,
                )
            }

            "2" -> {            // 활동 열량
                unitLabel = requireActivity().resources.getString(R.string.common_unit_kilo_calorie)
                itemCode = "C02304"

                llRankingBox.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.background_diary_ranking_kcal_box,
                )
                tvMyCount.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.shape_diary_health_ranking_kcal_oval,
                )
                ivMyCount.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.icon_diary_ranking_kcal,
                )
                pgGraphLine.progressDrawable = ResourcesCompat.getDrawable(
                    requireActivity().resources,
                    R.drawable.background_diary_ranking_kcal_active_line,
                    null,
                )
            }

            "3" -> {            // 수분 섭취
                unitLabel = requireActivity().resources.getString(R.string.diary_intake_water_unit)
                itemCode = "C02307"

                llRankingBox.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.background_diary_ranking_water_box,
                )
                tvMyCount.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.shape_diary_health_ranking_water_oval,
                )
                ivMyCount.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.icon_diary_ranking_water,
                )
                pgGraphLine.progressDrawable = ResourcesCompat.getDrawable(
                    requireActivity().resources,
                    R.drawable.background_diary_ranking_water_active_line,
                    null,
                )
            }
        }

        // Runs after the switch, so it also runs when no branch matched.
        reloadRanking()
    }

    /**
     * Public entry point that reloads with the current tab's settings.
     */
    fun refresh() {
        reloadRanking()
    }

    /**
     * Fills the team challenge panel and hides the personal rank box, then lays a blurred
     * screenshot of the scroll view over the screen.
     */
    private fun bindChallengeRanking(challengeRankingInfo: DiaryHealthRankingListModel.RS.ChallengeRankingInfo?) {
        if (challengeRankingInfo == null) return

        findViewById<View>(R.id.layout_challenge).visibility = View.VISIBLE

        // Team ranks above 3 hide the cup and keep a 20 dp top margin; ranks 1 to 3 show the cup
        // and use 40 dp to make room for it.
        var offsetDp: Float = 20f
        if (challengeRankingInfo.myTeamRank > 3) {
            findViewById<ImageView>(R.id.img_winner_cup).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.img_winner_cup).visibility = View.VISIBLE
            offsetDp = 40f
        }
        findViewById<View>(R.id.ll_box_container).apply {
            val layout = this.layoutParams as RelativeLayout.LayoutParams
            layout.topMargin = DisplayUtil.convertDpToPixel(offsetDp)
            this.layoutParams = layout
        }

        // The event start and end values are joined with "~" as they arrive, with no date
        // formatting.
        val period = challengeRankingInfo.eventStartDt + "~" + challengeRankingInfo.eventEndDt
        findViewById<TextView>(R.id.tv_challenge_period).text = period

        val myTeamStepTemp = challengeRankingInfo.currentSteps
        val firstTeamStepTemp = challengeRankingInfo.goalSteps

        // Steps still needed to reach the goal; for a current count of 30000 and a goal of 50000,
        // the text shows "20,000".
        val firstTeamStepForTextTemp: Int = firstTeamStepTemp - myTeamStepTemp
        val firstTeamStepForText = MathUtil.toNumFormatObject(firstTeamStepForTextTemp, "#,###", "-")
        val myTeamStepForRequirement = MathUtil.toNumFormatObject(myTeamStepTemp, "#,###", "-")
        findViewById<TextView>(R.id.tv_challenge_team_step).text = "${myTeamStepForRequirement}"
        findViewById<TextView>(R.id.tv_challenge_rank).text = challengeRankingInfo.myTeamRank.toString()
        findViewById<TextView>(R.id.tv_challenge_my_rank).text = challengeRankingInfo.myRank.toString()
        findViewById<TextView>(R.id.tv_challenge_comment1).text = challengeRankingInfo.comment

        // The remaining-steps line is replaced by a fixed message once the server flags first
        // place.
        findViewById<TextView>(R.id.tv_challenge_comment2).text = if (challengeRankingInfo.firstYn) "1위 달성!" else "1위까지 ${firstTeamStepForText}steps!"

        // The bar's width is the current-to-goal ratio given as a constraint percent; 30000 of
        // 50000 gives 0.6 of the parent width.
        val progressWidthPercent = myTeamStepTemp.toFloat() / firstTeamStepTemp.toFloat()
        findViewById<View>(R.id.progress_bar).apply {
            val layout = this.layoutParams as ConstraintLayout.LayoutParams
            layout.matchConstraintPercentWidth = progressWidthPercent
            this.layoutParams = layout
        }
        // Hides the personal rank box that bindMyRank may have shown for an earlier response.
        findViewById<View>(R.id.layout_rank_box).visibility = View.GONE
        findViewById<View>(R.id.layout_challenge).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_card_view_empty).visibility = View.GONE

        tvListTitle.text = "평균 걸음수 누적 랭킹"
        tvListRightTitle.text = challengeRankingInfo.lastCallAPI

        // The overlay is shown before the screenshot is taken, and the blurred bitmap is then set
        // into it.
        findViewById<View>(R.id.cl_blur_layout).visibility = View.VISIBLE
        val scrollView = findViewById<View>(R.id.scrollview)
        val bitmap = ImageUtil.screenshot(scrollView)
        val imgView = findViewById<View>(R.id.cl_blur_layout).findViewById<ImageView>(R.id.img_blur)
        imgView.setImageBitmap(BlurTransformation(requireActivity()).blur(bitmap))
    }

    /**
     * Marks the frame and its first two children as selected, so the frame needs at least two
     * children.
     */
    private fun setTabSelected(itemLayout: FrameLayout, isSelected: Boolean) {
        itemLayout.isSelected = isSelected
        (itemLayout as ViewGroup).let {
            it.getChildAt(0).isSelected = isSelected
            it.getChildAt(1).isSelected = isSelected
        }

        // Written even when deselecting; selectTab relies on the next call with true to store the
        // new tab.
        selectedTab = itemLayout
    }

    /**
     * Fills the personal rank box, or shows the animated empty card when the comment is "NONE".
     */
    private fun bindMyRank(rankInfo: DiaryHealthRankingListModel.RS.UserRankInfo) {

        findViewById<View>(R.id.layout_challenge).visibility = View.GONE

        with(rankInfo) {
            // The server's "NONE" comment stands for no ranking, which shows the empty card
            // instead of the rank box.
            val isNone: Boolean = ("NONE" == this.comment)
            if(isNone) {
                findViewById<View>(R.id.layout_rank_box).visibility = View.GONE
                llCardViewEmpty.visibility = View.VISIBLE
                glideManager.asGif()
                    .load(R.raw.ani_ico_nodata)
                    .into(findViewById<ImageView>(R.id.iv_my_no_data))
            } else {
                findViewById<View>(R.id.layout_rank_box).visibility = View.VISIBLE
                findViewById<View>(R.id.layout_challenge).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_card_view_empty).visibility = View.GONE

                // Total count and own rank share the same unit suffix; when the context is gone,
                // the suffix becomes the text "null".
                tvEndCount.text = String.format("%s%s", "${this.ttlCnt}", getContext()?.getString(R.string.diary_health_ranking_rank_unit))
                tvMyCount.text = String.format("%d%s", this.rank, getContext()?.getString(R.string.diary_health_ranking_rank_unit))
                ivRankingTrophy.background = ContextCompat.getDrawable(
                    requireActivity(),
                    getRankDrawable(this.rankLevel),
                )
                tvBoxPoint.text = this.scoreComma
                tvBoxUnit.text = unitLabel
                tvBoxComment.text = StringUtil.replaceBlankToText(this.comment)

                // step bar
                pgGraphLine.viewTreeObserver
                    .addOnGlobalLayoutListener(layoutListener)

                // Picks the bar progress. The last of several places shows 4 and a sole entrant
                // shows 100; otherwise progress is 100 minus ratio, so a ratio of 25 gives 75. The
                // listener added just above reads this value on the next layout.
                if (1 != ttlCnt && this.ttlCnt == this.rank) {
                    pgGraphLine.max = 100
                    pgGraphLine.progress = 4
                } else if (1 == ttlCnt && this.ttlCnt == this.rank) {
                    pgGraphLine.max = 100
                    pgGraphLine.progress = 100
                } else {
                    pgGraphLine.max = 100
                    pgGraphLine.progress = 100 - this.ratio.toInt()
                }
            }
        }

        // Clears what bindChallengeRanking may have set on an earlier response.
        tvListRightTitle.text = ""
        findViewById<View>(R.id.cl_blur_layout).visibility = View.GONE
    }

    /**
     * Shows the ranked rows, or the animated empty layout when the list is null or empty.
     */
    private fun bindRankerList(rankerList: ArrayList<DiaryHealthRankingListModel.RS.RankingList>?) {
        // The empty case also hides the rank box and clears any adapter left from an earlier tab.
        if (rankerList.isNullOrEmpty()) {
            findViewById<View>(R.id.fl_rank_box).visibility = View.GONE
            findViewById<View>(R.id.rl_list_title).visibility = View.GONE
            findViewById<View>(R.id.layout_list_empty).let {
                it.visibility = View.VISIBLE
                glideManager.asGif()
                    .load(R.raw.ani_ico_nodata)
                    .into(it.findViewById<ImageView>(R.id.iv_no_data))
            }

            val adapter = listView.adapter as HealthRankingAdapter?
            adapter?.clear()
        } else {
            findViewById<View>(R.id.rl_list_title).visibility = View.VISIBLE
            findViewById<View>(R.id.layout_list_empty).visibility = View.GONE

            // A new adapter is built for every response and wraps the response's own list, so
            // clear() later empties that list.
            val adapter = HealthRankingAdapter(context, rankerList)
            listView.adapter = adapter

            // On every scroll event, the listener records the first child's top and sets the
            // selection back to the first visible position at that offset; onScrollStateChanged
            // reuses the last recorded offset.
            listView.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScroll(
                    view: AbsListView,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int,
                ) {
                    listView.isFocusable = false
                    // The offset is 0 when the list has no children yet.
                    listScrollTop = if (listView.childCount == 0) 0 else listView.getChildAt(0).top
                    listView.setSelectionFromTop(
                        listView.firstVisiblePosition,
                        listScrollTop,
                    )
                }

                override fun onScrollStateChanged(
                    view: AbsListView,
                    scrollState: Int,
                ) {
                    listView.isFocusable = false
                    listView.setSelectionFromTop(
                        listView.firstVisiblePosition,
                        listScrollTop,
                    )
                }
            })
            // Called after the adapter is set, so the helper works on the new rows.
            CommonUtil.setListViewHeightBasedOnChildren(listView)
        }
    }

    companion object

    /**
     * Inner class, so it reads the fragment's itemCode, unitLabel, glideManager and
     * requireActivity; it must not outlive the fragment's attachment.
     */
    private inner class HealthRankingAdapter(
        val context: Context?,
        val rankingList: ArrayList<DiaryHealthRankingListModel.RS.RankingList>,
    ) : BaseAdapter() {

        override fun getCount(): Int {
            return rankingList.size
        }

        override fun getItem(position: Int): Any {
            return rankingList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses convertView when given. It picks the row background: a lighter colour for the
         * user's own nickname, and a bottom-shaped drawable for the last row that replaces either
         * colour. It also shows a badge or number for the rank.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var nowView = convertView

            if (convertView == null) {
                nowView = LayoutInflater.from(context)
                    .inflate(R.layout.view_diary_health_ranking_list_item, parent, false)
            }

            // A recycled row already carries its holder in its tag, so the view lookups happen
            // only once per inflated row.
            var holder = nowView!!.tag as HealthRankingHolder?

            if (holder == null) {
                holder = HealthRankingHolder(nowView)
            }

            nowView.tag = holder
            // Each row reads the profile again to find the user's nickname for the comparison
            // below.
            val list = rankingList[position]

            val nickName = list.nickName
            val profile = CommonUtil.getProfile(context)
            val nickNameMy: String? = profile?.profile?.nickName

            // 로그인한 나와 아닌 사람 구분하여 배경색으로 표시
            if (nickName == nickNameMy) {
                holder.llRankingListItem.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.color.color_fcfcfc,
                )
            } else {
                holder.llRankingListItem.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.color.color_ffffff,
                )
            }

            // Ranks 1 to 3 show a badge image with no text; other ranks clear the background and
            // show the number.
            if (getRankBadgeRes(list.rank) != 0) {
                holder.tvRank.text = ""

                holder.tvRank.background = ContextCompat.getDrawable(
                    requireActivity(),
                    getRankBadgeRes(list.rank),
                )
            } else {
                holder.tvRank.background = null
                holder.tvRank.text = list.rank.toString()
            }

            val ivProfileImage = holder.ivProfileImg

            // 전체 랭킹의 경우 걸음수, 활량열량, 수분섭취 항목의 합계 랭킹이므로 row의 프로필 이미지를 보여주지 않는다.
            if (itemCode.length == 0) {
                ivProfileImage.visibility = View.GONE
            } else {
                // Gives the image an oval background and clips to its outline, so profile photos
                // show as circles.
                val shape = OvalShape()
                val viewBackground = ShapeDrawable(shape)
                ivProfileImage.background = viewBackground
                ivProfileImage.clipToOutline = true

                // 프로필 이미지 URL 체크
                if ("Y" == list.profileImgYn && list.profileImgUrl != null) {
                    // The URL is loaded only when the row is flagged "Y" and a URL is present;
                    // otherwise an empty Uri goes through the same loader.
                    val uri: Uri = Uri.parse(list.profileImgUrl)
                    loadProfileImage(uri, holder.ivProfileImg)
                } else {
                    val uri: Uri = Uri.parse("")
                    loadProfileImage(uri, holder.ivProfileImg)
                }
            }

            holder.tvUserId.text = list.nickName
            holder.tvPoint.text = list.scoreComma
            holder.tvUnit.text = unitLabel

            // Applied after the highlight, so the last row loses the own-row colour.
            if (position == rankingList.size - 1) {
                holder.llRankingListItem.background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.shape_square_diary_ranking_list_item_bottom,
                )
            }

            return nowView
        }

        /**
         * Returns 0 for ranks without a badge, which getView uses to fall back to the plain
         * number.
         */
        private fun getRankBadgeRes(rankLevel: Int): Int {
            return when (rankLevel) {
                1 -> R.drawable.image_diary_weekly_ranking_1_th
                2 -> R.drawable.image_diary_weekly_ranking_2_th
                3 -> R.drawable.image_diary_weekly_ranking_3_th
                else -> 0
            }
        }

        /**
         * Loads through the fragment-scoped Glide manager, with a default profile image set as the
         * placeholder.
         */
        private fun loadProfileImage(uri: Uri?, imageView: ImageView) {
            glideManager.load(uri)
                .placeholder(R.drawable.image_diary_weekly_ranking_profile)
                .into(imageView)
        }

        /**
         * Empties the list passed in at construction and refreshes the attached ListView.
         */
        fun clear() {
            this.rankingList.clear()
            notifyDataSetChanged()
        }

        /**
         * Holds one row's child views; a holder is created once per inflated row and kept in that
         * row's tag.
         */
        private inner class HealthRankingHolder(convertView: View) {
            val llRankingListItem: LinearLayout = convertView.findViewById(R.id.ll_ranking_list_item)
            val tvRank: TextView = convertView.findViewById(R.id.tv_rank)
            val ivProfileImg: ImageView = convertView.findViewById(R.id.iv_profile_img)
            val tvUserId: TextView = convertView.findViewById(R.id.tv_user_id)
            val tvPoint: TextView = convertView.findViewById(R.id.tv_point)
            val tvUnit: TextView = convertView.findViewById(R.id.tv_unit)
        }
    }
}
