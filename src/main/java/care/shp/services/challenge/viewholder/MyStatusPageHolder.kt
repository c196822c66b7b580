/*
 * Binds a challenge "my status" response to a page of dashboard views and switches the layout
 * between a calorie-type challenge and a step-type challenge. setData reads the response's user
 * challenge info and fills a three-row summary list, the rank text and a two-item status card. It
 * then fills either the certification and feed cards or the weekly step calendar. The calorie/step
 * choice comes from ChallengeActivity's companion flags at bind time, so those flags must be set
 * before setData runs. Taps start the feed, rank or feed-registration screens through the holder's
 * context.
 */
package care.shp.services.challenge.viewholder

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import care.shp.R
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.StringUtil
import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.challenge.activity.ChallengeActivity.Companion.IS_CALORIE_TYPE
import care.shp.services.challenge.activity.ChallengeActivity.Companion.IS_PROGRAM_ENDED
import care.shp.services.challenge.activity.ChallengeFeedActivity
import care.shp.services.challenge.activity.ChallengeFeedResistActivity
import care.shp.services.challenge.activity.ChallengeRankActivity
import care.shp.services.challenge.customview.ChallengeDashBoardListView
import care.shp.services.challenge.customview.ChallengeDashBoardListView.ChallengeDashboardData
import care.shp.services.challenge.customview.ChallengeDashBoardView
import care.shp.services.challenge.customview.ChallengeDashboardItemView
import care.shp.services.challenge.customview.ChallengeWeeklyView
import care.shp.services.challenge.model.ChallengeMyStatusModel.RS
import care.shp.services.challenge.model.ChallengeMyStatusModel.RS.WeekStepInfo
import java.text.DecimalFormat

class MyStatusPageHolder(v: View) : BaseViewHolder(v) {
    /**
     * The pattern groups thousands and drops decimals, so 12345 becomes "12,345" in a locale that
     * uses comma separators.
     */
    private val mDecimalFormat: DecimalFormat = DecimalFormat("#,###")
    private val challengeDashBoardView = v.findViewById<ChallengeDashBoardView>(R.id.challengeDashBoardView)
    private val mDashboardListView: ChallengeDashBoardListView
    private val tvMyRank: TextView = v.findViewById(R.id.tv_my_rank)
    private val tvUserCount: TextView = v.findViewById(R.id.tv_total_count)
    private val myStatusView = v.findViewById<ChallengeDashboardItemView>(R.id.myStatusView)
    private val mTodayCertView = v.findViewById<ChallengeDashboardItemView>(R.id.challengeCertView)
    private val mChallengeFeedView = v.findViewById<ChallengeDashboardItemView>(R.id.challengeFeedView)
    private val mCalendarView = v.findViewById<ChallengeWeeklyView>(R.id.challengeCalendarView)
    private var mChallengeMode: String? = null
    /**
     * Set on each setData call from rwrdPrvdYn and read later by showFeedActivity, so a feed
     * launch carries the value from the latest bind.
     */
    private var mRewardYn = false
    /**
     * Read once when the holder is constructed and reused for every bind.
     */
    private val unit = ChallengeActivity.getUnit()



    /**
     * Step-type layout: hides the certification and feed cards and hands the title and week list
     * to the calendar. A null list becomes an empty list, so the calendar receives a list even
     * when the response has none.
     */
    private fun setStepType(title: String?, infoList: ArrayList<WeekStepInfo>?) {
        mTodayCertView.visibility = View.GONE
        mChallengeFeedView.visibility = View.GONE
        mCalendarView.setTitle(title)
        mCalendarView.data = infoList ?: ArrayList()
    }

    /**
     * The screen type string selects what ChallengeFeedActivity shows. The status and
     * certification cards pass "screen_type_calendar", and the feed card passes
     * "challenge_type_feed".
     */
    private fun showFeedActivity(screenType: String) {
        val intent = Intent()
        intent.setClass(mContext, ChallengeFeedActivity::class.java)
        intent.putExtra("screen_type", screenType)
        intent.putExtra("reward_yn", mRewardYn)
        mContext.startActivity(intent)
    }

    /**
     * The cast throws if the item is null or not an RS. When usrChlgInfo is missing, the method
     * returns early and the views keep whatever they showed before.
     */
    override fun setData(any: Any?) {
        val rs = any as RS
        val usrChlgInfo = rs.usrChlgInfo ?: return
        val isCalorieType = ChallengeActivity.IS_CALORIE_TYPE
        val resources = mContext.resources
        // Indices 0 to 5 of the chosen array are read below, so each array needs at least six
        // entries.
        val stringArrayResourceId = if (isCalorieType) R.array.challenge_my_status_calorie_type_text else R.array.challenge_my_status_step_type_text
        val stringArray = resources.getStringArray(stringArrayResourceId)
        mRewardYn = StringUtil.isY(usrChlgInfo.rwrdPrvdYn)
        challengeDashBoardView.setData(usrChlgInfo, false)
        // Rows are today's value, the daily average and the accumulated value, all shown with the
        // same unit.
        val myDataList = arrayListOf(
                ChallengeDashboardData(stringArray[0], mDecimalFormat.format(usrChlgInfo.todayVl), unit),
                ChallengeDashboardData(stringArray[1], mDecimalFormat.format(usrChlgInfo.dayAvgVl), unit),
                ChallengeDashboardData(stringArray[2], mDecimalFormat.format(usrChlgInfo.accrVl), unit)
        )
        mDashboardListView.mAdapter?.setData(myDataList)
        val layout = findViewById(R.id.teamInfoTitleLayout) as LinearLayout
        layout.visibility = View.GONE
        val rankLayout = itemView.findViewById<RelativeLayout>(R.id.rankLayout)
        // A new listener is set on every bind and replaces the previous one.
        rankLayout.setOnClickListener {
            val intent = Intent()
            intent.setClass(mContext, ChallengeRankActivity::class.java)
            intent.putExtra("challenge_type", IS_CALORIE_TYPE)
            intent.putExtra("challenge_mode", mChallengeMode)
            mContext.startActivity(intent)
        }
        tvMyRank.text = String.format("%s위", StringUtil.replaceEqual(usrChlgInfo.usrRnk, 0, "-"))
        tvUserCount.text = String.format("/%s명", StringUtil.replaceEqual(usrChlgInfo.usrCnt, 0, "-"))
        val todayValue: Int
        val totalValue: Int
        val todayUnit: String
        val totalUnit: String
        // Calorie type shows today's reward value and the accumulated reward value, both in the
        // challenge unit. Step type shows the consecutive completion count with "일" (days) and the
        // accumulated completion count with "회" (times).
        if (IS_CALORIE_TYPE) {
            todayValue = usrChlgInfo.todayRwrdVl
            totalValue = usrChlgInfo.accrRwrdVl
            todayUnit = unit
            totalUnit = unit
        } else {
            todayValue = usrChlgInfo.ctnCmpltCnt
            totalValue = usrChlgInfo.accrCmpltCnt
            todayUnit = "일"
            totalUnit = "회"
        }
        // Hidden only for a calorie challenge whose reward flag is not "Y". A step challenge
        // always shows the card.
        myStatusView.visibility = if (StringUtil.isY(usrChlgInfo.rwrdPrvdYn) || !IS_CALORIE_TYPE) View.VISIBLE else View.GONE
        // Existing items are cleared first, so rebinding the holder does not append duplicate
        // rows.
        myStatusView.clearAllView()
        myStatusView.setImageIcon(R.drawable.icon_challenge_calendar)
        myStatusView.setDashboardTitle(stringArray[3])
        myStatusView.addItem(
            0,
            stringArray[4],
            mDecimalFormat.format(todayValue),
            todayUnit,
            if (IS_CALORIE_TYPE) R.string.challenge_info_message_today_reward else R.string.challenge_info_message_max_goal
        )
        // For step type, 0 is passed where the calorie branch passes an info message string
        // resource.
        myStatusView.addItem(
            1,
            stringArray[5],
            mDecimalFormat.format(totalValue),
            totalUnit,
            if (IS_CALORIE_TYPE) R.string.challenge_info_message_total_reward else 0
        )
        myStatusView.setOnClick { showFeedActivity("screen_type_calendar") }

        // isCalorieType holds the same companion flag that IS_CALORIE_TYPE reads elsewhere in this
        // method.
        if (isCalorieType) {
            mTodayCertView.setDashboardTitle("오늘의 인증 현황")
            mTodayCertView.setCertView()
            mTodayCertView.mCertView
                    .setData(
                            usrChlgInfo.rwrdExcsCnt,
                            usrChlgInfo.rwrdMealCnt,
                            usrChlgInfo.rwrdStepCnt,
                            usrChlgInfo.rwrdPrvdCnt,
                           mRewardYn
                    )
            mTodayCertView.setOnClick { showFeedActivity("screen_type_calendar") }
            mChallengeFeedView.setRightPadding(40f, 16f, 0f, 16f)
            mChallengeFeedView.setTitlePadding(r = 40f)
            // A null cert list is passed on as an empty list.
            mChallengeFeedView.setFeedView((rs.certList ?: ArrayList()))
            mChallengeFeedView.setDashboardTitle(String.format("나의 인증 피드(%d)", rs.certCnt))
            mChallengeFeedView.setOnClick { showFeedActivity("challenge_type_feed") }
            (findViewById(R.id.weeklyViewLayout) as LinearLayout).visibility = View.GONE
        } else {
            setStepType(rs.currYM, rs.weekStepList)
        }
        // The button is configured only in the calorie branch. For step type, its visibility is
        // left as the layout defines it.
        val buttonAddFeed = findViewById(R.id.btn_add_feed) as Button
        if (IS_CALORIE_TYPE) {
            buttonAddFeed.visibility = View.VISIBLE
            if (IS_PROGRAM_ENDED) {
                buttonAddFeed.isEnabled = false
                buttonAddFeed.setText(R.string.challenge_feed_button_add_disable)
            }
            buttonAddFeed.setOnClickListener {
                mContext.startActivity(Intent().apply {
                    setClass(mContext, ChallengeFeedResistActivity::class.java)
                })
            }
        }
    }


    /**
     * mDashboardListView is the one view reference assigned in init rather than at its
     * declaration, and setData depends on it.
     */
    init {
        mDashboardListView = v.findViewById(R.id.dashboardListView)
    }
}
