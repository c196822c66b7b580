/*
 * Binds a team challenge status response to one page of views: if team info is missing it shows
 * the idle layout and stops; otherwise it fills the summary dashboard, a two-row list (team name
 * and member count), the team rank text and two item dashboards. The static flag
 * ChallengeActivity.IS_CALORIE_TYPE is read throughout to choose the label array, which model
 * fields feed each figure, the units and whether the certification views appear. Click listeners
 * open the member list dialog or start ChallengeRankActivity in team mode.
 */
package care.shp.services.challenge.viewholder

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import care.shp.R
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.StringUtil
import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.challenge.activity.ChallengeRankActivity
import care.shp.services.challenge.customview.ChallengeDashBoardListView
import care.shp.services.challenge.customview.ChallengeDashBoardView
import care.shp.services.challenge.customview.ChallengeDashboardItemView
import care.shp.services.challenge.dialog.ChallengeMemberListDialog
import care.shp.services.challenge.model.ChallengeTeamStatusModel
import java.text.DecimalFormat

class TeamStatusPageHolder(v:View) : BaseViewHolder(v){

    /**
     * Groups thousands with commas and drops decimals, so 12345 shows as "12,345".
     */
    private val mDecimalFormat = DecimalFormat("#,###")
    private val challengeDashBoardView = v.findViewById<ChallengeDashBoardView>(R.id.challengeDashBoardView)
    private val mDashboardListView = v.findViewById<ChallengeDashBoardListView>(R.id.dashboardListView)
    private val tvMyRank = v.findViewById<TextView>(R.id.tv_my_rank)
    private val tvUserCount = v.findViewById<TextView>(R.id.tv_total_count)
    private val teamStatusView = v.findViewById<ChallengeDashboardItemView>(R.id.teamStatusView)
    private val teamCertStateView = v.findViewById<ChallengeDashboardItemView>(R.id.teamCertStateView)
    private val mTodayCertView = v.findViewById<ChallengeDashboardItemView>(R.id.challengeCertView)
    /**
     * Read once when the holder is built, so a later change to the activity's unit is not seen by
     * this holder.
     */
    private val unit = ChallengeActivity.getUnit()

    override fun setData(any: Any?) {
        val context = itemView.context
        // A null argument or one that is not ChallengeTeamStatusModel.RS throws here instead of
        // showing the idle layout.
        val teamChlginfo = (any as ChallengeTeamStatusModel.RS).teamChlginfo
        if (teamChlginfo == null) {
            (findViewById(R.id.idleLayout) as LinearLayout).visibility = View.VISIBLE
            // Returning early leaves listeners and texts from any earlier binding of this recycled
            // view untouched.
            return
        }
        (findViewById(R.id.idleLayout) as LinearLayout).visibility = View.GONE

        val resources = context.resources
        // Indices 0, 1 and 5 to 11 are read below, so whichever array is chosen needs at least 12
        // entries.
        var stringArray = if (ChallengeActivity.IS_CALORIE_TYPE) resources.getStringArray(R.array.challenge_team_status_calorie_type_text) else resources.getStringArray(R.array.challenge_team_status_step_type_text)
        challengeDashBoardView.setData(teamChlginfo)

        val dataList = arrayListOf(
            ChallengeDashBoardListView.ChallengeDashboardData(stringArray[0], teamChlginfo.teamNm),
            ChallengeDashBoardListView.ChallengeDashboardData(stringArray[1], mDecimalFormat.format(teamChlginfo.usrCnt), "명")
        )
        val adapter = mDashboardListView.mAdapter
        // Without an adapter the name and member-count rows are silently not updated.
        if (adapter != null)
            adapter.setData(dataList)

        // 팀 상세 정보 버튼 이벤트
        (findViewById(R.id.btn_show_team_info) as View).setOnClickListener {
            val dialog = ChallengeMemberListDialog(mContext)
            dialog.show()
        }

        // 팀 랭킹페이지로 이동
        itemView.findViewById<RelativeLayout>(R.id.rankLayout).setOnClickListener {
            val intent = Intent()
            intent.setClass(context, ChallengeRankActivity::class.java)
            // The extra tells the rank screen to show team rankings.
            intent.putExtra("screen_type", "challenge_type_team")
            mContext.startActivity(intent)
        }

        tvMyRank.text = String.format("%s위", StringUtil.replaceEqual(teamChlginfo.teamRnk, 0, "-"))
        tvUserCount.text = String.format("/%s팀", StringUtil.replaceEqual(teamChlginfo.teamCnt, 0, "-"))


        // Each val is assigned exactly once in either branch below, so both branches must set all
        // of them except certTotalUnit.
        val todayStepCount: Int
        val avgStepCount: Int
        val totalStepCount: Int
        val certCount: Int
        val certGoalCount: Int
        val certUnit: String
        // Keeps this default in step mode, so the first certification row is counted in people
        // while the second uses "회".
        var certTotalUnit = "명"
        if (ChallengeActivity.IS_CALORIE_TYPE) {
            todayStepCount = teamChlginfo.todayVl
            avgStepCount = teamChlginfo.dayAvgVl
            totalStepCount = teamChlginfo.accrVl
            certCount = teamChlginfo.todayRwrdVl
            certTotalUnit = unit
            certGoalCount = teamChlginfo.accrRwrdVl
            certUnit = unit
        } else {
            certUnit = "회"
            todayStepCount = teamChlginfo.todayStepCnt
            avgStepCount = teamChlginfo.avgStepCnt
            totalStepCount = teamChlginfo.totStepCnt
            certCount = teamChlginfo.ctnCmpltCnt
            certGoalCount = teamChlginfo.accrCmpltCnt
        }

        teamStatusView.setArrowIconHidden()
        teamStatusView.setDashboardTitle(stringArray[5])
        teamStatusView.addItem(0, stringArray[6], mDecimalFormat.format(todayStepCount), unit)
        teamStatusView.addItem(1, stringArray[7], mDecimalFormat.format(avgStepCount), unit)
        teamStatusView.addItem(2, stringArray[8], mDecimalFormat.format(totalStepCount), unit)

        // In step mode the certification dashboard is always shown; in calorie mode only when
        // StringUtil.isY accepts rwrdPrvdYn.
        teamCertStateView.visibility = if (!ChallengeActivity.IS_CALORIE_TYPE || StringUtil.isY(teamChlginfo.rwrdPrvdYn)) View.VISIBLE else View.GONE
        teamCertStateView.setArrowIconHidden()
        teamCertStateView.setDashboardTitle(stringArray[9])
        // The last argument picks the info message resource; step mode uses the same total-goal
        // message for both rows.
        teamCertStateView.addItem(0, stringArray[10], mDecimalFormat.format(certCount), certTotalUnit,
            if (ChallengeActivity.IS_CALORIE_TYPE) R.string.challenge_info_message_team_today_reward else R.string.challenge_info_message_total_goal)
        teamCertStateView.addItem(1, stringArray[11], mDecimalFormat.format(certGoalCount), certUnit,
            if (ChallengeActivity.IS_CALORIE_TYPE) R.string.challenge_info_message_team_total_reward else R.string.challenge_info_message_total_goal)


        if (ChallengeActivity.IS_CALORIE_TYPE) {
            // Same visibility rule as the calorie case of the certification dashboard above.
            mTodayCertView.visibility = (if (StringUtil.isY(teamChlginfo.rwrdPrvdYn)) View.VISIBLE else View.GONE)
            mTodayCertView.setArrowIconHidden()
            mTodayCertView.setDashboardTitle("오늘의 인증 현황")
            mTodayCertView.setCertView()
            mTodayCertView.mCertView.setData(teamChlginfo.rwrdExcsCnt, teamChlginfo.rwrdMealCnt, teamChlginfo.rwrdStepCnt, teamChlginfo.rwrdPrvdCnt, false)
        } else {
            // Step mode has no daily certification breakdown, so the view is hidden.
            mTodayCertView.visibility = View.GONE
        }
    }
}
