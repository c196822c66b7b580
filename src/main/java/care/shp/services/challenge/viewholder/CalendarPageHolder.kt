/*
 * Shows one challenge calendar page: a calendar of certification days and, for the selected date,
 * a list of records with a reward total and a tooltip. setData reads the program range and limit
 * flag and passes them to the calendar view. It then requests the detail list for the remembered
 * date or for today, and tapping a calendar date requests that date instead. Each successful
 * response fills the inner adapter, which switches between the list and the empty layout. Row
 * holders draw each record by reward type and send taps to exercise history, the diary or an image
 * viewer built from the adapter's image list.
 */
package care.shp.services.challenge.viewholder

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.SHPApplication
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.server.RequestManager
import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.challenge.activity.ChallengeActivity.Companion.IS_CALORIE_TYPE
import care.shp.services.challenge.activity.ChallengeActivity.Companion.IS_PROGRAM_ENDED
import care.shp.services.challenge.activity.ChallengeFeedActivity
import care.shp.services.challenge.activity.ChallengeFeedActivity.Companion.IS_REWARD_YN
import care.shp.services.challenge.activity.ChallengeFeedResistActivity
import care.shp.services.challenge.customview.ChallengeFeedCalendarView
import care.shp.services.challenge.model.ChallengeCalendarDetailModel
import care.shp.services.challenge.model.ChallengeCalendarDetailModel.RS.CalendarDetailInfo
import care.shp.services.challenge.model.ChallengeCalendarInfoModel
import care.shp.services.challenge.model.data.ImageDetailModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import java.util.Locale

class CalendarPageHolder(v: View) : BaseViewHolder(v) {
    private val mCalendarView: ChallengeFeedCalendarView
    private val mEmptyLayout: LinearLayout
    private val mInfoLayout: RelativeLayout
    private val tvDate: TextView
    private val tvInfoMessage: TextView
    private val tvRewardTotalValue: TextView
    private val mRecyclerView: RecyclerView
    private var mAdapter: CalendarDetailInfoAdapter? = null
    /**
     * Parsed from actvMntLmtYn in setData. It picks which tooltip text is shown and whether the
     * reward row is visible, and the detail callback reads it, so setData must set it before
     * requesting.
     */
    private var activityLimitedYn: Boolean = false
    /**
     * Date last loaded successfully, as yyyy-MM-dd. It is null until the first successful response
     * or until setData seeds it with the program end date, and it is kept across later setData
     * calls so a rebind reloads the same day.
     */
    private var mCurrentDate : String? = null

    init {
        mCalendarView = v.findViewById(R.id.challengeCalendarView)
        // Date taps use the same request path as the first load, so the header date, list, total
        // and tooltip all follow the tapped date.
        mCalendarView.onDateClick = { date -> requestCalendarDetailList(date) }
        mEmptyLayout = v.findViewById(R.id.emptyLayout)
        tvDate = v.findViewById(R.id.tv_date)
        tvRewardTotalValue = v.findViewById<TextView>(R.id.tv_reward_total_value).apply {
            // IS_CALORIE_TYPE is read once here, when the holder is built, so later changes to it
            // do not reach views set up in init.
            visibility = if (IS_CALORIE_TYPE) View.VISIBLE else View.GONE
        }

        mInfoLayout = v.findViewById<RelativeLayout>(R.id.infoLayout).apply {
            // The guide panel hides itself when tapped; the info icon set up in setData shows it
            // again.
            setOnClickListener { it.visibility = View.GONE }
        }
        tvInfoMessage = v.findViewById(R.id.tv_guide)

        mRecyclerView = v.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(
                this.context
            )
            mAdapter = CalendarDetailInfoAdapter()
            adapter = mAdapter
        }

        findViewById<TextView>(R.id.tv_unit).apply {
            this.visibility = if (IS_CALORIE_TYPE) View.VISIBLE else View.GONE
        }

        findViewById<Button>(R.id.btn_add_feed).apply {
            this.visibility = if (IS_CALORIE_TYPE) View.VISIBLE else View.GONE
            // When the program has ended, the button stays visible for calorie challenges but is
            // disabled and shows a different label; otherwise a tap opens
            // ChallengeFeedResistActivity through an explicit Intent.
            if (IS_PROGRAM_ENDED) {
                this.isEnabled = false
                this.setText(R.string.challenge_feed_button_add_disable)
            }
            this.setOnClickListener {
                mContext.startActivity(Intent().apply {
                    setClass(mContext, ChallengeFeedResistActivity::class.java)
                })
            }
        }
    }

    override fun setData(any: Any?) {
        // Unchecked cast: any other type throws ClassCastException, so callers must pass
        // ChallengeCalendarInfoModel.RS.
        any as ChallengeCalendarInfoModel.RS

        activityLimitedYn = StringUtil.isY(any.actvMntLmtYn)
        // Program dates arrive as yyyy-MM-dd and are converted to yyyyMMdd for the calendar view
        // and the date comparison.
        val startDeadStr = DateUtil.format(any.prgStrDt, "yyyy-MM-dd", "yyyyMMdd")
        val endDateStr = DateUtil.format(any.prgEndDt, "yyyy-MM-dd", "yyyyMMdd")
        val isAfterLimitDate = DateUtil.isAfter(DateUtil.getTodayDate(), b = endDateStr)
        // The end date becomes the first selection only when the isAfter check on today and the
        // end date is true and nothing is selected yet, so a rebind does not overwrite a date the
        // user already picked.
        if (isAfterLimitDate && mCurrentDate == null) {
            mCurrentDate = any.prgEndDt
        }
        mCalendarView.setData(startDeadStr, endDateStr, any.certClndrList, isAfterLimitDate)

        // Falls back to today in yyyy-MM-dd, the format requestCalendarDetailList parses.
        val date = mCurrentDate ?: DateUtil.getTodayDate("yyyy-MM-dd")
        itemView.findViewById<ImageView>(R.id.img_info_icon).apply {
            this.visibility = if (IS_CALORIE_TYPE) View.VISIBLE else View.GONE
            // The listener is attached again on every setData. The panel's top margin becomes
            // minus the icon's measured height, so a 48-pixel icon gives -48 and moves the panel
            // up 48 pixels before it is shown.
            this.setOnClickListener {
                (mInfoLayout.layoutParams as RelativeLayout.LayoutParams).apply {
                    topMargin = -(it.measuredHeight)
                    mInfoLayout.layoutParams = this
                }
                mInfoLayout.visibility = View.VISIBLE
            }
        }

        findViewById<LinearLayout>(R.id.rewardLayout).apply {
            // The reward row shows when either IS_REWARD_YN is set or the program has an activity
            // limit.
            visibility = if (IS_REWARD_YN || activityLimitedYn) {
                View.VISIBLE

            } else {
                View.GONE
            }
        }

        // With a limit, the tooltip shows actvMntLmt here and the detail callback leaves it alone;
        // without one, the callback writes the reward-count text after each load.
        if (activityLimitedYn) {
            tvInfoMessage.text =
                mContext.getString(R.string.challenge_feed_calendar_tooltip_limit , any.actvMntLmt)
        }

        // Runs last so activityLimitedYn and the calendar are already set when the response
        // arrives.
        requestCalendarDetailList(date)
    }


    /**
     * Sets the header date at once, then sends ChallengeCalendarDetailModel through
     * RequestManager; the list, total and tooltip change only in the success callback.
     */
    private fun requestCalendarDetailList(date: String) {
        tvDate.text = DateUtil.format(date, "yyyy-MM-dd", "yyyy.MM.dd")
        val request =
            ChallengeCalendarDetailModel(date)

        RequestManager.getInstance().sendRequest(
            mContext,
            request,
            object :
                IHTTPListener() {
                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result1: Any?, isSkipJSON: Boolean) {
                    val result = result1 as ChallengeCalendarDetailModel.RS
                    // %d in the default locale adds no grouping, so a totRwrdVl of 1500 shows as
                    // 1500.
                    tvRewardTotalValue.text = String.format(Locale.getDefault(), "%d", result.totRwrdVl)
                    mAdapter?.setData(result.certClndrDetail)

                    // Stored only on success, so a failed request keeps the previous remembered
                    // date for the next setData.
                    mCurrentDate = date
                    if (!activityLimitedYn) {
                        tvInfoMessage.text =
                            mContext.getString(R.string.challenge_calendar_tooltip_activity_no_limit,
                                result.rwrdPrvdCnt)
                    }
                }

                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                    super.onFail(request, code, msg, result)
                    // After the base handling, a failure dialog shows the server code, and the
                    // list and total keep their previous content.
                    DialogUtil.showFailDialog(mContext, code, null)
                }
            }
        )
    }

    /**
     * An inner class, so it can reach the page's empty layout and recycler view and toggle them
     * when data changes.
     */
    inner class CalendarDetailInfoAdapter :
        RecyclerView.Adapter<CalendarDetailInfoViewHolder>() {
        private val data: ArrayList<CalendarDetailInfo> = ArrayList()

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CalendarDetailInfoViewHolder {
            return CalendarDetailInfoViewHolder(
                LayoutInflater.from(mContext).inflate(
                    R.layout.view_holder_challenge_feed_calendar_detail,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: CalendarDetailInfoViewHolder, position: Int) {
            holder.setData(data[position], position)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * Copies the items into its own list instead of keeping the caller's, then shows the empty
         * layout or the list depending on whether anything was copied.
         */
        fun setData(data: ArrayList<CalendarDetailInfo>) {
            this.data.clear()
            this.data.addAll(data)

            if (this.data.isEmpty()) {
                mEmptyLayout.visibility = View.VISIBLE
                mRecyclerView.visibility = View.GONE
            } else {
                mEmptyLayout.visibility = View.GONE
                mRecyclerView.visibility = View.VISIBLE
            }
            notifyDataSetChanged()
        }

        /**
         * Builds the viewer list only from rows that are not S, E or W and that have a
         * certification date. Each entry holds the image path, the type name plus 인증, and the date
         * as yyyy.MM.dd followed by certTm. Rows with no date are left out, so positions here can
         * differ from adapter positions.
         */
        fun getImageListData(): ArrayList<ImageDetailModel> {
            val result = ArrayList<ImageDetailModel>()
            data.forEach {
                if (
                    arrayListOf("S", "E", "W").contains(it.rwrdTyp).not()
                    && it.certDt != null
                ) {
                    result.add(
                        ImageDetailModel(
                            it.rwrdImgPath,
                            "${it.rwrdTypNm} 인증",
                            String.format(
                                "%s %s",
                                DateUtil.format(
                                    it.certDt!!,
                                    "yyyy-MM-dd",
                                    "yyyy.MM.dd"
                                ), it.certTm
                            ),
                            it.attachSeq
                        )
                    )
                }
            }
            return result
        }
    }

    inner class CalendarDetailInfoViewHolder(v: View) : BaseViewHolder(v) {
        private val imgIcon: ImageView
        private val imgThumb: ImageView
        private val tvTitle: TextView
        private val tvTime: TextView
        private val tvValue: TextView
        private val tvUnit: TextView
        private val imgExerciseIcon: ImageView
        private val tvExerciseTime: TextView

        init {
            imgIcon = v.findViewById(R.id.img_icon)
            imgExerciseIcon = v.findViewById(R.id.img_exercise_icon)
            tvExerciseTime = v.findViewById(R.id.tv_exercise_time)
            tvTime = v.findViewById(R.id.tv_list_time)
            tvValue = v.findViewById(R.id.tv_list_value)
            tvUnit = v.findViewById(R.id.tv_list_unit)
            tvTitle = v.findViewById(R.id.tv_list_title)
            imgThumb = v.findViewById(R.id.img_thumb)
        }

        override fun setData(any: Any?, position: Int) {
            // Type codes checked here are E, S and W; any other code shows a thumbnail and a
            // type-name title.
            any as CalendarDetailInfo
            val isExercise = "E" == any.rwrdTyp
            val isStep = "S" == any.rwrdTyp

            val isWalk = "W" == any.rwrdTyp
            // true when a step reward's goal was not met
            val goalAchived = isStep && !StringUtil.isY(any.stepCmpltYn)
            // Exercise, walk and unmet-step rows use color_63c2d0; every other row, including met
            // step goals, uses color_2191ff.
            val textColor = mContext.getColor(
                if (isExercise.not() && isWalk.not() && goalAchived.not()) R.color.color_2191ff
                else R.color.color_63c2d0
            )



            itemView.setOnClickListener(
                ItemClickListener(
                    isExercise,
                    any,
                    isWalk,
                    isStep,
                    this,
                    this@CalendarPageHolder
                )
            )

            // Types missing from REWARD_TYPE_IMAGE_RESOURCE leave the icon as it was; an unmet
            // step goal swaps the mapped icon for the goal-fail image.
            ChallengeActivity.REWARD_TYPE_IMAGE_RESOURCE[any.rwrdTyp]?.let {
                imgIcon.setImageResource(
                    if (goalAchived) R.drawable.image_challenge_cert_goal_fail
                    else it
                )
            }
            imgIcon.visibility = if (isExercise) View.GONE else View.VISIBLE
            tvTime.text = any.certTm

            tvValue.text = StringUtil.toMoneyFormat(any.rwrdVl)
            tvValue.setTextColor(textColor)
            // Only step rows use 걸음; every other type, walk included, uses Kcal.
            tvUnit.text = if (isStep) "걸음" else "Kcal"
            tvUnit.setTextColor(textColor)

            // Title by type: the exercise name, goal met or unmet for steps, the formatted step
            // count for walks, and otherwise the type name with 인증.
            tvTitle.text = if (isExercise) {
                any.exrcsNm
            } else if(isStep){
                String.format("목표 %s", if(goalAchived) "미달성" else "달성")
            } else if (isWalk) {
                String.format("%s 걸음", StringUtil.toMoneyFormat(any.stepCnt))
            }else {
                String.format("%s 인증", any.rwrdTypNm)
            }

            imgThumb.visibility = if (isExercise || isStep || isWalk ) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // Requires the thumbnail's background to be a GradientDrawable, since any other type
            // throws ClassCastException; the radius is 8dp converted to pixels.
            val drawable = imgThumb.background as GradientDrawable
            drawable.cornerRadius = DisplayUtil.convertDpToPixel(8f).toFloat()
            imgThumb.background = drawable

            // Loaded even when the thumbnail is hidden for exercise, step and walk rows.
            Glide.with(imgThumb.context)
                .asBitmap()
                .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                .load(any.rwrdImgPath)
                .centerCrop()
                .into(imgThumb)

            if (isExercise) {
                // Class rows get the VOD icon, and other exercise rows look up an icon by
                // exerciseId, with null passed as an empty string; minutes are shown followed by
                // 분.
                val res = if(StringUtil.isY(any.classYn)){
                    R.drawable.icon_activity_vod
                } else {
                    ExerciseUtil.getExerciseResource(any.exerciseId.orEmpty())
                }
                imgExerciseIcon.setImageResource(res)
                tvExerciseTime.text = String.format(
                    Locale.getDefault(),
                    "%d분",
                    any.exrcsingMm
                )

            }
        }

        /**
         * Picks the action by type. Exercise rows open history only when the current activity is
         * ChallengeFeedActivity. Walk and step rows open the diary at pageType 1 for the
         * certification date as yyyyMMdd. Other rows with a non-empty image path open the viewer
         * at the first matching url, and indexOfFirst gives -1 when nothing matches.
         */
        fun handleItemClick(isExercise: Boolean, detailInfo: CalendarDetailInfo, isWalk: Boolean, isStep: Boolean, holder: CalendarDetailInfoViewHolder, pageHolder: CalendarPageHolder, view: View?){
            val activity = SHPApplication.getInstance().currentActivity
            if (isExercise && activity is ChallengeFeedActivity) {
                activity.showExerciseHistoryActivity(detailInfo)
            } else if (isWalk || isStep) {
                IntentUtil.startDiaryView(
                    holder.mContext,
                    pageType = 1,
                    date = DateUtil.format(detailInfo.certDt, "yyyy-MM-dd", "yyyyMMdd")
                )
            } else if ((detailInfo.rwrdImgPath?.length ?: 0) > 0) {
                pageHolder.mAdapter?.getImageListData()?.apply {
                    val index = indexOfFirst { it.url == detailInfo.rwrdImgPath }
                    ChallengeActivity.showImageDetailActivity(holder.mContext, this, index)
                }
            }
        }

        /**
         * Holds the row's flags and data as captured in setData and hands each click to
         * handleItemClick.
         */
        inner class ItemClickListener(private val isExercise: Boolean, private val detailInfo: CalendarDetailInfo, private val isWalk:Boolean, private val isStep:Boolean, private val holder: CalendarDetailInfoViewHolder, private val pageHolder: CalendarPageHolder) : View.OnClickListener{
            override fun onClick(view: View?) {
                handleItemClick(isExercise, detailInfo, isWalk, isStep, holder, pageHolder, view)
            }
        }
    }
}
