/*
 * Shows a paged list of video exercise programs split into premium, basic and routine class types,
 * with a bottom-sheet filter that picks a week for premium and an exercise goal for the other
 * types. Tab selection, swipe refresh, the filter dialog and reaching the list end all go through
 * requestProgramList, which builds a VodProgramListModel from the current class type, page, week
 * and goal index. Each response updates the goal list, the maximum week and the next-page flag,
 * then feeds ProgramListAdapter, which replaces or appends rows. ProgramViewHolder renders each
 * row as either an upcoming item or a playable one.
 */
package care.shp.services.vod.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.AnalyticsUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.ui.component.CommonTabView
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.services.vod.BottomListDialog
import care.shp.services.vod.component.PageRecyclerView
import care.shp.services.vod.model.VodProgramListModel
import care.shp.services.vod.model.data.VodProgramInfo

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.util.Calendar

class VodMainActivity : BaseActivity() {
    /**
     * PAGE_INDEX and WEEK_BELONG_TO are the intent extra keys read in onCreate; the class type
     * constants are what requestProgramList sends to the server.
     */
    companion object {
        const val CLASS_TYPE_PREMIUM = 0
        const val CLASS_TYPE_BASIC = 1
        const val CLASS_TYPE_ROUTINE = 2

        const val PAGE_INDEX = "pageIndex"
        const val WEEK_BELONG_TO = "weekBelongTo"
    }

    private lateinit var mTabView: CommonTabView
    private lateinit var tvWeekBelongTo: TextView
    private lateinit var tvSpinnerTitle: TextView

    private lateinit var mEmptyLayout: LinearLayout
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mPageRecyclerView: PageRecyclerView
    private var mAdapter: ProgramListAdapter? = null

    private var mExerciseGoalTypeList: ArrayList<VodProgramListModel.GoalCategoryInfo>? = null

    /**
     * Server-driven paging state: mNextPageYn comes from the last response, and pageNum starts at
     * 1 and returns to 1 whenever a request clears the list.
     */
    private var mNextPageYn = false
    /**
     * Set from currWeek only on premium responses; it bounds the week entries the filter offers.
     */
    private var mMaxWeek = 0
    private var isPremiumUserYn = false
    private var pageNum = 1
    private var mClassType = CLASS_TYPE_PREMIUM
    /**
     * 0 means no week filter; any other value is a week number, matching the position in
     * getWeekList.
     */
    private var mWeekBelongTo = 0
    /**
     * 0 means no goal filter; a value i selects mExerciseGoalTypeList[i - 1], because
     * getGoalCategoryList puts the no-filter entry first.
     */
    private var mExerciseGoalFilterIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod_main)

        isPremiumUserYn = PreferencesUtil.isPremiumClassYn(this)

        // Only premium users may open on the tab passed in the intent; everyone else is forced to
        // the basic type.
        mClassType =
            if (isPremiumUserYn) intent.getIntExtra(PAGE_INDEX, CLASS_TYPE_BASIC) else CLASS_TYPE_BASIC
        mWeekBelongTo = intent.getIntExtra(WEEK_BELONG_TO, 0)

        initSubPageActionBar(getString(R.string.vod_main_title))
        initView()
    }

    private fun initView() {
        tvWeekBelongTo = findViewById(R.id.tv_week_belong_to)
        tvSpinnerTitle = findViewById(R.id.tv_spinner_title)

        mSwipeRefreshLayout = findViewById(R.id.refreshLayout)
        // The refresh indicator is turned off straight away, without waiting for the reload to
        // finish.
        mSwipeRefreshLayout.setOnRefreshListener {
            requestProgramList(true)
            mSwipeRefreshLayout.isRefreshing = false
        }

        mTabView = findViewById(R.id.tabView)
        mTabView.setSelectionCallback({
            mClassType = it
            requestProgramList(true)
        })
        // Non-premium users lose the first tab, so selection index 0 then refers to the first
        // remaining tab.
        var classType = if (isPremiumUserYn) {
            mClassType
        } else {
            mTabView.removeItem(0)
            0
        }
        mTabView.setSelection(classType)

        findViewById<LinearLayout>(R.id.ll_spinner).setOnClickListener {
            val list = getFilterArray()
            // The dialog position maps straight onto the filter fields; for example, position 3
            // means week 3 on premium, or goal entry index 2 otherwise.
            BottomListDialog(this, list) { position, _ ->
                if (mClassType == CLASS_TYPE_PREMIUM) {
                    mWeekBelongTo = position
                } else {
                    mExerciseGoalFilterIndex = position
                }

                tvSpinnerTitle.text = getFilterArray()[position]
                requestProgramList(true)
            }.apply {
                isOutTouch = true
            }
                .show()
        }

        mPageRecyclerView = findViewById(R.id.pageRecyclerView)
        mPageRecyclerView.setAdapter(ProgramListAdapter().also { mAdapter = it })
        // A new page is requested only while the last response reported more pages; the request
        // does not clear, so its rows are appended.
        mPageRecyclerView.setOnScrollEndCallback {
            if (mNextPageYn) {
                pageNum++
                requestProgramList()
            } else {
                ToastUtil.snackBar(this, R.string.vod_main_toast_last_page, 500)
            }
        }

        mEmptyLayout = findViewById(R.id.emptyLayout)
    }

    /**
     * The routine type has no filter options, so it gets an empty list.
     */
    private fun getFilterArray(): ArrayList<String> {
        return when (mClassType) {
            CLASS_TYPE_PREMIUM -> getWeekList()
            CLASS_TYPE_BASIC -> getGoalCategoryList()
            else -> {
                ArrayList()
            }
        }
    }

    /**
     * Gives one no-filter entry followed by an entry per week 1..mMaxWeek; with mMaxWeek at 0 only
     * the no-filter entry remains.
     */
    private fun getWeekList(): ArrayList<String> {
        return ArrayList<String>().apply {
            add("전체")
            for (i in 1..mMaxWeek) {
                add("${i}주차")
            }
        }
    }

    private fun getGoalCategoryList(): ArrayList<String> {
        return ArrayList<String>().apply {
            add("전체")
            mExerciseGoalTypeList?.forEach {
                add(it.codeValue ?: "")
            }
        }
    }

    /**
     * Requires mExerciseGoalFilterIndex of at least 1; both callers test for 0 first.
     */
    private fun getSelectedExerciseGoalItem(): VodProgramListModel.GoalCategoryInfo? {
        return mExerciseGoalTypeList?.get(mExerciseGoalFilterIndex - 1)
    }

    private fun getExerciseGoalName(): String {
        return if (mExerciseGoalFilterIndex == 0) {
            "전체"
        } else {
            getSelectedExerciseGoalItem()?.codeValue ?: ""
        }

    }

    /**
     * isClear resets the list to page 1 and makes the adapter drop existing rows; without it, the
     * next page is appended.
     */
    internal fun requestProgramList(isClear: Boolean = false) {
        if (isClear) {
            pageNum = 1
        }

        tvSpinnerTitle.text =
            when (mClassType) {
                CLASS_TYPE_PREMIUM -> {
                    if (mWeekBelongTo == 0) {
                        "전체"
                    } else {
                        "${mWeekBelongTo}주차"
                    }
                }
                else -> {
                    getExerciseGoalName()
                }
            }


        // The goal filter index is kept across tab switches and sent with every class type, not
        // only basic.
        val content =
            if (mExerciseGoalFilterIndex == 0) "" else (getSelectedExerciseGoalItem()?.codeId ?: "")

        val request = VodProgramListModel(mClassType, pageNum, mWeekBelongTo, content)

        getRequestManager().sendRequest(this, request, object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, reCode: String?, msg: String?, result: Any?) {
                // Pressing the dialog's left button closes the screen; the list is hidden whatever
                // the user picks.
                DialogUtil.showFailDialog(this@VodMainActivity, reCode,
                    object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            finish()
                        }
                    })

                mPageRecyclerView.visibility = View.GONE
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                result as VodProgramListModel.RS

                // A response without a goal list keeps the previous one, so the filter options and
                // the saved index stay valid.
                if (result.exrcsGoal != null) {
                    mExerciseGoalTypeList = result.exrcsGoal
                }
                var emptyNoticeText: String? = "하는"

                // Premium responses also carry the current week, which becomes the filter's upper
                // bound.
                if (mClassType == 0) {
                    mMaxWeek = result.currWeek
                    emptyNoticeText = " 주차의"
                }

                mNextPageYn = result.nextPageYn

                mAdapter?.addData(result.exrcsRcmndList, isClear)

                // The empty layout's second child is treated as its message TextView, filled with
                // a phrase that depends on the class type.
                mEmptyLayout.getChildAt(1).apply {
                    (this as TextView).text = getString(R.string.vod_main_empty_list, emptyNoticeText)
                }

                // Visibility is judged on the adapter total after the merge, so an empty later
                // page does not show the empty message.
                mEmptyLayout.visibility = if (mAdapter?.itemCount == 0) View.VISIBLE else View.INVISIBLE
                mPageRecyclerView.visibility = View.VISIBLE

                if (mClassType == CLASS_TYPE_PREMIUM) {
                    tvWeekBelongTo.visibility = View.VISIBLE
                    tvWeekBelongTo.isSelected = true
                    tvWeekBelongTo.text = String.format("%s - %s주차", result.afNm, result.currWeek)
                } else {
                    tvWeekBelongTo.visibility = View.INVISIBLE
                }
            }

        })
    }

    inner class ProgramListAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return ProgramViewHolder(
                LayoutInflater.from(this@VodMainActivity)
                    .inflate(R.layout.view_holder_vod_program, mPageRecyclerView, false)
            )
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder.setData(data[position])
        }

        val data: ArrayList<VodProgramInfo> = arrayListOf()

        /**
         * Existing rows are removed before counting insertions, so the notified range begins at
         * the first new row; for example, 10 rows with a clear and 5 new items give remove(0, 10)
         * then insert(0, 5), while no clear gives insert(10, 5).
         */
        fun addData(data: ArrayList<VodProgramInfo>?, isClear: Boolean = false) {
            var size = this.data.size
            if (isClear) {
                this.data.clear()
                notifyItemRangeRemoved(0, size)
                size = 0
            }

            // A null or empty page adds nothing and notifies an insert of zero items.
            if (ArrayUtil.isNotNullAndEmpty(data)) {
                this.data.addAll(data as Collection<VodProgramInfo>)
            }
            // only the items appended after the previous end are new
            notifyItemRangeInserted(size, this.data.size - size)
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    inner class ProgramViewHolder(v: View) : BaseViewHolder(v) {
        val scheduleLayout: LinearLayout = v.findViewById(R.id.scheduleLayout)
        val tvSchedule: TextView = v.findViewById(R.id.tv_schedule)
        val imgThumb: ImageView = v.findViewById(R.id.img_thumb)
        val tvSubTitle: TextView = v.findViewById(R.id.tv_holder_sub_title)
        val tvTitle: TextView = v.findViewById(R.id.tv_holder_title)
        val tvGoal: TextView = v.findViewById(R.id.tv_holder_goal)

        override fun setData(data: Any?) {
            data as VodProgramInfo
            // Used only as the analytics type value; only premium reports as premium, and basic
            // and routine both report as basic.
            val classType = if (mClassType == CLASS_TYPE_PREMIUM) "premium" else "basic"
            // afShowDtm is parsed with a two-digit-year, minute-precision pattern; an item is
            // upcoming only when that time is still in the future.
            val date = DateUtil.parse(data.afShowDtm, "yyMMddHHmm")
            val isComingSoon = data.afShowDtm != null && date.time > System.currentTimeMillis()

            if (isComingSoon) {
                Calendar.getInstance().apply {
                    time = date
                    // Calendar months start at 0 and DAY_OF_WEEK runs 1..7, hence the +1 and -1;
                    // HOUR is the 12-hour value 0..11, paired with the AM/PM label chosen here.
                    tvSchedule.text = mContext.getString(
                        R.string.vod_main_preview_info,
                        get(Calendar.MONTH) + 1,
                        get((Calendar.DAY_OF_MONTH)),
                        DateUtil.DAY_OF_WEEK_TEXT[get(Calendar.DAY_OF_WEEK) - 1],
                        if (get(Calendar.AM_PM) == Calendar.AM) "오전" else "오후",
                        get(Calendar.HOUR),
                        get(Calendar.MINUTE)
                    )
                }
                scheduleLayout.visibility = View.VISIBLE
            } else {
                tvGoal.text = String.format("%s | %s", data.exrcsGoal, data.exrcsTm)
                scheduleLayout.visibility = View.GONE
            }

            itemView.setOnClickListener {
                // Upcoming items are tracked with an empty action_to, since they open a notice
                // instead of the detail screen.
                val actionTo = if (isComingSoon) "" else "class_view"

                AnalyticsUtil.trackingEvent(
                    actionId = "clss_list_thumb",
                    param = arrayOf(
                        Pair("type", classType),
                        Pair("action_to", actionTo)
                    )
                )

                if (isComingSoon) {
                    DialogUtil.showAlertDialog(this@VodMainActivity, getString(R.string.vod_main_toast_is_not_published_yet))
                } else {
                    // The detail screen gets the current class type and the program's sequence
                    // number as extras.
                    Intent(this@VodMainActivity, VodDetailActivity::class.java).apply {
                        putExtra("classType", mClassType)
                        putExtra("exrcsRcmndSeq", data.exrcsRcmndSeq)
                        startActivity(this)
                    }
                }
            }


            // Rows with no filePath show a bundled drawable; both images are fitted inside the
            // view and rounded by 16 on every corner.
            Glide.with(this@VodMainActivity)
                .load(data.filePath ?: R.drawable.background_activity_summary_fitness)
                .apply(RequestOptions().transform(CenterInside(),
                    GranularRoundedCorners(16f, 16f, 16f, 16f)))
                .into(imgThumb)
            tvSubTitle.text = data.exrcsPrgrmSn
            // The subtitle gets its text but is always hidden.
            tvSubTitle.visibility = View.GONE
            tvTitle.text = data.exrcsPrgrmMn
        }
    }


}
