/*
 * Shows one challenge ranking page as a paged RecyclerView plus a pinned my-rank row; page index 0
 * is individual and any other index is a team page. Each setData call takes one
 * ChallengeRankInfoModel.RS page. The first call builds the adapter, keeps the first three entries
 * for the dashboard header and adds a scroll listener that asks updateCallback for page pageNum +
 * 1. Page 1 replaces the rows and later pages are appended. The adapter's inner holders read the
 * outer result, isSolo and mTopRankerList, and setConvention copies team fields into the user
 * fields so team entries render through the same code.
 */
package care.shp.services.challenge.viewholder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.utils.DeLog
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.DisplayUtil
import care.shp.library.util.SpanUtil
import care.shp.library.util.StringUtil
import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.challenge.customview.RankProfileImageView
import care.shp.services.challenge.customview.RankProgressView
import care.shp.services.challenge.model.ChallengeRankInfoModel
import care.shp.services.challenge.model.data.ChallengeRankInfo
import care.shp.services.challenge.model.data.ChallengeTopRankInfo

/**
 * updateCallback receives this holder and the requested page number. pageNum is taken only from
 * the position passed to setData, so the next request number depends on that value.
 */
class RankPageHolder(v: View, index: Int, val updateCallback: (BaseViewHolder, Int) -> Unit) : BaseViewHolder(v) {
    private val mRankRecyclerView: RecyclerView = v.findViewById(R.id.rankRecyclerView)
    private val tvMyRankLayout: RelativeLayout = v.findViewById(R.id.contentWrapper)
    private val tvMyRank: TextView = v.findViewById(R.id.tv_rank)
    private val tvMyName: TextView = v.findViewById(R.id.tv_name)
    private val tvMyPoint: TextView = v.findViewById(R.id.tv_total_point)
    /**
     * Read once at construction, so later changes to ChallengeActivity.IS_CALORIE_TYPE do not
     * reach an existing holder.
     */
    private val isCalorieType: Boolean = ChallengeActivity.IS_CALORIE_TYPE
    private val isSolo: Boolean = (index == 0)
    private var mAdapter: ChallengeRankAdapter? = null
    /**
     * Latest page received. The dashboard header reads rnkDt and rankTopInfo from it at bind time,
     * so after paging it shows the most recent page's values.
     */
    private var result: ChallengeRankInfoModel.RS? = null
    /**
     * Time in milliseconds of the last page request, used to allow at most one request per second.
     * It starts at 0, so the first request always passes the check.
     */
    var networkPeriod = 0L
    /**
     * Page number last passed to setData; the scroll threshold is pageNum*50 rows.
     */
    var pageNum = 1
    /**
     * Up to three leading entries of the page bound while the adapter was still null. It is filled
     * once, drawn by the dashboard header and skipped by the list body.
     */
    private val mTopRankerList = ArrayList<ChallengeRankInfo>()

    private fun initMyRankView(info: ChallengeRankInfo?) {
        // A null info, or a team page while the team is empty, leaves the my-rank row as it is.
        if (info == null || (!isSolo && ChallengeActivity.IS_EMPTY_TEAM)) {
            return
        }

        // Runs before the text is built so team pages show the team rank, flag and name.
        setConvention(info)

        (findViewById(R.id.layout_my_rank) as LinearLayout).visibility = View.VISIBLE

        // A rank of 0 shows as "-". The bold span covers the digits of usrRnk: rank 12 gives "12위"
        // bolded over 0..2, and rank 0 gives "-위" bolded over 0..1, which is just the dash.
        val myRank = String.format("%s위", if (info.usrRnk == 0) "-" else info.usrRnk.toString())
        tvMyRank.text = SpanUtil.setBoldSpan(myRank, 0, "${info.usrRnk}".length)

        tvMyName.text = info.usrNcknm
        // A total of 0 is shown as "-" rather than as a formatted zero.
        tvMyPoint.text = if (info.totalVl != 0) StringUtil.toMoneyFormat(info.totalVl) else "-"

        // 내 순위 레이아웃 배경 투명 처리
        (tvMyRankLayout.parent as ConstraintLayout).setBackgroundColor(Color.TRANSPARENT)

        // my profile image rank 테두리 제거
        tvMyRankLayout.findViewById<RankProfileImageView>(R.id.rankImageView).apply {
            setStrokeWidth(0f)
            setRankImageView(info, isSolo)
        }

        // 부모 레이아웃 패딩/배경 제거 및 높이 확장
        (tvMyRankLayout.parent as ConstraintLayout).let {
            // The cast requires the ConstraintLayout to sit in a LinearLayout; any other parent
            // type throws ClassCastException.
            val parentLayoutParams = it.layoutParams as LinearLayout.LayoutParams
            it.setPadding(0, 0, 0, 0)
            it.setBackgroundColor(Color.TRANSPARENT)
            parentLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT
            it.layoutParams = parentLayoutParams
        }

        // 내 순위 레이아웃 배경 제거 및 높이 확장
        tvMyRankLayout.layoutParams.apply {
            // Smart-casts the params so height can be set. Reassigning layoutParams requests a
            // relayout with the new height.
            this as ConstraintLayout.LayoutParams
            tvMyRankLayout.setBackgroundColor(Color.TRANSPARENT)
            height = ConstraintLayout.LayoutParams.MATCH_PARENT
            tvMyRankLayout.layoutParams = this
        }
    }

    private fun setConvention(info: ChallengeRankInfo?) {
        if (info == null || isSolo) {
            return;
        }

        // Rewrites the entry in place for team pages. Repeated calls give the same result because
        // the team fields themselves are never changed.
        info.usrRnk = info.teamRnk
        info.myRnkYn = info.myTeamRnkYn
        info.usrNcknm = info.teamNm
    }

    override fun setData(any: Any?, position: Int) {
        // A null value or any other type throws here.
        result = any as ChallengeRankInfoModel.RS
        val rankList = result?.rankList
        // The setup block runs only on the first bind. Later binds reuse the adapter, the listener
        // and mTopRankerList.
        if(mRankRecyclerView.adapter == null) {
            mRankRecyclerView.layoutManager = LinearLayoutManager(mContext)
            mAdapter = ChallengeRankAdapter()

            if (rankList != null && rankList.isNotEmpty()) {
                // Keeps min(size, 3) entries: 5 entries keep indices 0..2, and 2 entries keep
                // both.
                val fromIndex = if (rankList.size > 2) 3 else rankList.size
                mTopRankerList.addAll(rankList.subList(0, fromIndex))
            }

            mRankRecyclerView.adapter = mAdapter
            mRankRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The +4 offset shifts the trigger point. With pageNum 1 it fires once
                    // position 46 or a later one is the last fully visible row, so a fling past 46
                    // still asks for the next page.
                    val lastVisiblePosition = (mRankRecyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() + 4
                    DeLog.d(javaClass.name, ":: lastVisiblePosition:${lastVisiblePosition}, total:${pageNum*50}")
                    // Milliseconds since the last request. While networkPeriod is 0, this equals
                    // the current time.
                    val period = System.currentTimeMillis() - networkPeriod
                    // 현재 페이지 끝에 도달하면 다음 페이지 요청 (1초 이내 중복 요청 방지)
                    if (StringUtil.isY(result?.nextPageYn) && lastVisiblePosition >= pageNum*50 && period > 1000) {
                        // pageNum is not advanced here; it changes only when setData gets the new
                        // page. Until then, further scrolls are held back only by the one-second
                        // gap.
                        updateCallback.invoke(this@RankPageHolder, pageNum + 1)
                        networkPeriod = System.currentTimeMillis()
                    }
                }
            })
        }

        // Position 1 rebuilds the list with header and footer. Any other value appends rows before
        // the footer.
        if(position == 1) {
            mAdapter?.setData(rankList)
        } else {
            mAdapter?.addData(rankList)
        }

        // Stored after the adapter update, so the next threshold is position*50 (100 after page
        // 2).
        pageNum = position

        // Individual pages show myRnkInfo, and team pages show myTeamRnkInfo.
        initMyRankView(if (isSolo) result?.myRnkInfo else result?.myTeamRnkInfo)
    }

    /**
     * Row for one ranking entry in the list body.
     */
    inner class ChallengeRankViewHolder(v: View) : BaseViewHolder(v) {
        private val contentWrapperLayout: RelativeLayout = v.findViewById(R.id.contentWrapper)
        private val tvRank: TextView = v.findViewById(R.id.tv_rank)
        private val rankProfileImageView = v.findViewById<RankProfileImageView>(R.id.rankImageView)
        private val tvName: TextView = v.findViewById(R.id.tv_name)
        private val tvTotalPoint: TextView = v.findViewById(R.id.tv_total_point)

        override fun setData(any: Any?) {
            // Only normal rows reach this holder; the guard ignores any other value.
            if (any !is ChallengeRankInfo) {
                return
            }
            val info = any

            setConvention(info)

            // The row background must be a GradientDrawable. The caller's own row is tinted
            // color_ebebeb and all others white. Both branches set the colour, so a recycled row
            // never keeps the previous tint.
            val background = contentWrapperLayout.background
            (background as GradientDrawable).setColor(if (StringUtil.isY(info.myRnkYn)) mContext.getColor(R.color.color_ebebeb) else mContext.getColor(android.R.color.white))

            // Same rank text rule as the my-rank row, with bold over the digits of usrRnk.
            val myRank = String.format("%s위", StringUtil.replaceEqual(info.usrRnk, 0, "-"))
            tvRank.text = SpanUtil.setBoldSpan(myRank, 0, "${info.usrRnk}".length)

            rankProfileImageView.setRankImageView(info, isSolo)
            rankProfileImageView.setStrokeWidth(0f)
            tvName.text = info.usrNcknm
            tvTotalPoint.text = if (info.totalVl != 0) StringUtil.toMoneyFormat(info.totalVl) else "-"
        }
    }

    /**
     * Header row holding the dashboard summary and the top-three podium. It draws from the outer
     * result and mTopRankerList, not from its bound value.
     */
    inner class ChallengeRankDashboardHolder(v: View) : BaseViewHolder(v) {
        private val tvBaseTime: TextView = v.findViewById(R.id.tv_base_time)
        private val tvBaseUnit: TextView = v.findViewById(R.id.tv_base_unit)
        private val tvDashboardGoalPrefix: TextView = v.findViewById(R.id.tv_dashboard_goal_prefix)
        private val tvDashboardGoalPostfix: TextView = v.findViewById(R.id.tv_dashboard_goal_postfix)
        private val mRankProgressView: RankProgressView = v.findViewById(R.id.rankProgressView)

        private val tvListTitle: TextView = v.findViewById(R.id.tv_list_title_name)
        private val tvListPoint: TextView = v.findViewById(R.id.tv_list_title_point)

        override fun setData(any: Any?) {
            // The bound value is the empty-list Boolean from onBindViewHolder.
            super.setData(any)

            initDashboard(result?.rnkDt, result?.rankTopInfo)

            initListTitle()
        }

        private fun initDashboard(baseDate: String?, info: ChallengeTopRankInfo?) {
            tvBaseTime.text = String.format("%s 기준", baseDate)
            tvBaseUnit.text = String.format("단위 %s", ChallengeActivity.getUnit())
            // The progress view receives info even when it is null, before the empty branch
            // returns.
            mRankProgressView.setData(info, isSolo)

            if (info == null) {
                tvDashboardGoalPrefix.setText(R.string.challenge_rank_empty_message)
                tvDashboardGoalPostfix.visibility = View.GONE
                return
            }

            // Picks the individual or team fields, so the rest of the method serves both modes.
            val (rank, chartList) = when(isSolo) {
                true -> info.myRnk to info.frntRnkUsrList
                false -> info.myTeamRnk to info.frntRnkTeamList
            }

            val progress = StringUtil.toMoneyFormat(info.topInfoVl)
            when {
                // This is checked before rank == 1, so a participant alone on the board gets the
                // alone message whatever its rank.
                chartList.size == 1 -> {
                    tvDashboardGoalPrefix.text = mContext.getString(R.string.challenge_rank_dashboard_alone_pre, rank)
                    tvDashboardGoalPostfix.setText(R.string.challenge_rank_dashboard_alone_post)
                }
                rank == 1 -> {
                    // Start of the 24sp span in the formatted string: the digit count of rank plus
                    // 8. Rank 1 gives 9, so a progress of "1,234" spans 9..14. The string is
                    // formatted with rank+1, which is 2 here and has the same digit count.
                    val startPoint = "$rank".length + 8
                    val stringId = if (isCalorieType) R.string.challenge_rank_dashboard_1st_calories else R.string.challenge_rank_dashboard_1st_step

                    tvDashboardGoalPrefix.text = SpanUtil.setTextSizeSpan(mContext.getString(stringId, rank+1, progress), 24f, startPoint, startPoint+progress.length)
                    tvDashboardGoalPostfix.setText(R.string.challenge_rank_dashboard_1st_post)
                }
                else -> {
                    // progress sits at the start of this string, so the size span covers
                    // 0..progress.length. The bold span below covers the same range.
                    val span = SpanUtil.setTextSizeSpan(mContext.getString(if (isCalorieType) R.string.challenge_rank_dashboard_2st_calories else R.string.challenge_rank_dashboard_2st_step, progress), 24f, 0, progress.length)
                    // rank-1 is the rank just ahead, e.g. rank 5 shows 4.
                    tvDashboardGoalPrefix.text = mContext.getString(R.string.challenge_rank_dashboard_2st, rank-1)
                    tvDashboardGoalPostfix.text = SpanUtil.setBoldSpan(span, 0, progress.length)
                }
            }
        }

        private fun initListTitle() {
            // An empty podium list hides both the podium and the list title.
            if (mTopRankerList.isEmpty()) {
                (findViewById(R.id.rankerLayout) as LinearLayout).visibility = View.GONE
                (findViewById(R.id.listTitleLayout) as RelativeLayout).visibility = View.GONE
                return
            }

            tvListTitle.text = if (isSolo) getString(R.string.challenge_rank_title_name) else getString(R.string.challenge_rank_title_team_name)
            // Individual and team pages pass different codes to getTotalValueTitle for the point
            // column title.
            tvListPoint.text = ChallengeActivity.getTotalValueTitle(if (isSolo) "C33601" else "C33602")

            // Fills all three slots; missing entries are passed as null and show dashes.
            for (i in 0..2) {
                setTopRank(i, if (mTopRankerList.size > i) mTopRankerList[i] else null)
            }
        }

        private fun setTopRank(index: Int, info: ChallengeRankInfo?) {
            setConvention(info)

            // Views are found by child position, so each slot layout must keep this order: a
            // LinearLayout holding image, name and total, then the badge ImageView.
            val rootLayout = findViewById(topRankResourceList[index]) as RelativeLayout
            val layout = rootLayout.getChildAt(0) as LinearLayout
            val rankImageView = layout.getChildAt(0) as RankProfileImageView
            val tvName = layout.getChildAt(1) as TextView
            val tvTotalPoint = layout.getChildAt(2) as TextView
            val rankIconImageView = rootLayout.getChildAt(1) as ImageView

            rankImageView.setStrokeWidth(0f)

            if (info != null) {
                tvName.text = info.usrNcknm
                tvTotalPoint.text = StringUtil.toMoneyFormat(info.totalVl)
                // Individual slots show the profile image or a default thumbnail. Team slots show
                // the rank and the first character of the team name.
                if (isSolo) rankImageView.setImage(info.prflImgUrl ?: R.drawable.image_join_id_thumbnail)
                else rankImageView.setText(info.usrRnk, info.usrNcknm?.substring(0, 1))
                rankIconImageView.visibility = View.VISIBLE
                // Any rank other than 1 or 2 gets the third-place badge.
                rankIconImageView.setImageResource(when (info.usrRnk) {
                    1 -> R.drawable.icon_mission_rank_1st_badge
                    2 -> R.drawable.icon_mission_rank_2nd_badge
                    else -> R.drawable.icon_mission_rank_3rd_badge
                })
            } else {
                // Missing entries clear the slot and hide the badge.
                tvName.text = "-"
                tvTotalPoint.text = "-"
                rankIconImageView.visibility = View.GONE
            }
        }
    }

    inner class ChallengeRankAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        /**
         * Mixes Int markers (VIEW_HOLDER_*) with ChallengeRankInfo items. setData lays it out as
         * header, then items or the empty marker, then the dummy footer.
         */
        private val data = ArrayList<Any>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return when (viewType) {
                // The dummy footer is a blank 66dp view that leaves space below the last row.
                VIEW_HOLDER_DUMMY -> BaseViewHolder(getDummyView())
                VIEW_HOLDER_HEADER -> ChallengeRankDashboardHolder(LayoutInflater.from(mContext).inflate(R.layout.view_holder_challenge_rank_dashboard, parent, false))
                VIEW_HOLDER_EMPTY -> BaseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_holder_challenge_rank_empty, parent, false))
                else -> ChallengeRankViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_holder_challenge_rank_list, parent, false))
            }
        }

        private fun getDummyView(): View {
            return View(mContext).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.convertDpToPixel(66f))
            }
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val rankerInfoData = data[position]
            // 헤더/빈 화면에는 목록이 비었는지 여부를 전달
            holder.setData(if (rankerInfoData == VIEW_HOLDER_HEADER || rankerInfoData == VIEW_HOLDER_EMPTY) data.contains(VIEW_HOLDER_EMPTY) else data[position])
        }

        override fun getItemViewType(position: Int): Int {
            // Matches by equality against the Int markers; any other element is a normal row.
            return when (data[position]) {
                VIEW_HOLDER_HEADER -> VIEW_HOLDER_HEADER
                VIEW_HOLDER_EMPTY -> VIEW_HOLDER_EMPTY
                VIEW_HOLDER_DUMMY -> VIEW_HOLDER_DUMMY
                else -> VIEW_HOLDER_NORMAL
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        fun getData() = data

        fun setData(list: ArrayList<ChallengeRankInfo>?) {
            data.clear()
            data.add(VIEW_HOLDER_HEADER)

            // The first three entries are drawn by the header podium, so the list starts from
            // index 3. With 1 to 3 entries the list holds only the header and the footer.
            if (list != null && list.size > 3) {
                data.addAll(list.subList(3, list.size))
            } else if (list == null || list.isEmpty()) {
                data.add(VIEW_HOLDER_EMPTY)
            }

            data.add(VIEW_HOLDER_DUMMY)
            notifyDataSetChanged()
        }

        fun addData(list: ArrayList<ChallengeRankInfo>?) {
            if (list == null) {
                return
            }
            // Index of the current footer, where the new rows begin. [H, a, b, D] gives 3;
            // appending x and y yields [H, a, b, x, y, D], where rows 3..4 are new and the footer
            // moves to 5.
            val startPosition = data.size - 1
            val itemCount = list.size
            // Kotlin's remove is element-based, so this drops the Int marker 10 by value, not the
            // row at index 10.
            data.remove(VIEW_HOLDER_DUMMY)
            data.addAll(list)
            data.add(VIEW_HOLDER_DUMMY)
            notifyItemRangeInserted(startPosition, itemCount)
        }
    }

    companion object {
        /**
         * Each value is both the element marker stored in data and the view type returned by
         * getItemViewType.
         */
        const val VIEW_HOLDER_HEADER = 0
        const val VIEW_HOLDER_EMPTY = 1
        const val VIEW_HOLDER_NORMAL = 2
        const val VIEW_HOLDER_DUMMY = 10

        /**
         * Podium slot ids, indexed 0..2 by setTopRank.
         */
        val topRankResourceList = arrayListOf<Int>(R.id.rl_rank_1, R.id.rl_rank_2, R.id.rl_rank_3)
    }
}
