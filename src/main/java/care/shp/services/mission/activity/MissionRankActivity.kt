/*
 * Shows a mission ranking screen with a paged goal header and dot indicator, a weekly/all-time
 * toggle, a podium for the top three rankers, a scrolling rank list and the viewer's own rank row.
 * onCreate styles the system bars, sets the layout and calls initView, which wires the views and
 * starts requestRankInfo. A successful info response fills the pager and then chains to
 * requestRankList using mRankListType. The list response fills podium slots 0 to 2 through
 * setRankerInfo, the list adapter, the empty view and setMyRankInfo. Changing the radio selection
 * stores the new type and restarts the chain from requestRankInfo.
 */
package care.shp.services.mission.activity

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.services.mission.adapter.MissionRankInfoAdapter
import care.shp.services.mission.adapter.MissionRankListAdapter
import care.shp.services.mission.dialog.MissionRankInfoDialog
import care.shp.services.mission.model.MissionRankInfoModel
import care.shp.services.mission.model.MissionRankListModel

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * The lateinit view fields are assigned in initView, so the request callbacks and setters below
 * depend on initView having run first.
 */
class MissionRankActivity: BaseActivity() {
    private lateinit var mViewPager: ViewPager2
    private var mRankInfoAdapter: MissionRankInfoAdapter? = null
    private var mRankListAdapter: MissionRankListAdapter? = null
    private lateinit var mIndicator: LinearLayout
    private lateinit var mRankListRecyclerView: RecyclerView

    private lateinit var layoutMyRank: FrameLayout
    private lateinit var layoutMyRankContent: RelativeLayout
    private lateinit var tvMyRankSeq: TextView
    private lateinit var imgMyRankUserProfile: ImageView
    private lateinit var tvMyRankUserName: TextView
    private lateinit var tvMyRankCompleteCount: TextView

    private lateinit var mListEmptyView: LinearLayout

    /**
     * Sent as tabDiv in the list request. It starts as weekly to match rdo_weekly_rank, and any
     * other checked radio id sets it to "A".
     */
    private var mRankListType = "W"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Status Bar, Navigation Bar
        window.statusBarColor = getColor(R.color.color_4a4a4a)
        window.navigationBarColor = getColor(R.color.color_f5f5f5)

        // setSystemBarsAppearance(appearance, mask) changes only the masked bits. The first call
        // clears the light-status flag, giving light icons on the dark status bar. The second call
        // sets the light-navigation flag, giving dark icons on the light navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController?.run {
                setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
                setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                )
            }
        }

        // This must run before initActionBar and initView, because both look up views in this
        // layout.
        setContentView(R.layout.activity_mission_rank)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        initActionBar()
        initView()
    }

    private fun initActionBar() {
        initActionBar(false, getString(R.string.mission_rank_title))

        val toolbar = getCustomActionBar()
        toolbar?.run {
            // TODO for black theme
            setThemeBlack()
        }

        findViewById<LinearLayout>(R.id.ll_mission_rank_info).setOnClickListener {
            MissionRankInfoDialog(this).show()
        }
    }

    private fun initView() {
        // viewpager
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        mRankInfoAdapter = MissionRankInfoAdapter(layoutInflater)
        viewPager.adapter = mRankInfoAdapter

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                setIndicator(position)
            }
        })
        mViewPager = viewPager

        mIndicator = findViewById(R.id.ll_indicator)
        // Marks the first dot explicitly so the indicator shows a page before any page change
        // arrives.
        setIndicator(0)

        // The list is not requested directly here. requestRankInfo reloads the header and then
        // requests the list with the type stored on the line above.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            mRankListType = when (checkedId) {
                R.id.rdo_weekly_rank -> "W"
                else -> "A"
            }

            requestRankInfo()
        }

        // rank list recycler
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_mission_rank_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mRankListAdapter = MissionRankListAdapter(
            layoutInflater
        )
        recyclerView.adapter = mRankListAdapter
        mRankListRecyclerView = recyclerView

        // my rank info
        layoutMyRank = findViewById(R.id.layout_my_rank)
        layoutMyRankContent = findViewById<RelativeLayout>(R.id.layout_list_item_content).apply {
            setBackgroundColor(Color.TRANSPARENT)
        }
        tvMyRankSeq = findViewById<TextView>(R.id.tv_rank_seq).apply {
            setTextColor(getColor(R.color.color_63c2d0))
            setTypeface(Typeface.DEFAULT_BOLD)
        }
        imgMyRankUserProfile = findViewById(R.id.img_rank_user_profile)
        tvMyRankUserName = findViewById(R.id.tv_rank_user_name)
        tvMyRankCompleteCount = findViewById(R.id.tv_rank_complete_count)


        mListEmptyView = findViewById(R.id.ll_list_empty_view)

        // Initial load. The list request is issued only from this call's success callback.
        requestRankInfo()
    }

    private fun requestRankInfo() {
        getRequestManager().run {
            val requestModel = MissionRankInfoModel()
            sendRequest(this@MissionRankActivity, requestModel, object : IHTTPListener() {
                // When isRefreshToken is set, the request is re-sent instead of reading the
                // result. If mssnRnkGoal is null, neither the pager update nor the list request
                // happens.
                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, isRefreshToken: Boolean) {
                    if (isRefreshToken) {
                        requestRankInfo()
                    } else {
                        val rs = result as MissionRankInfoModel.RS
                        rs.mssnRnkGoal?.let {
                            mRankInfoAdapter?.update(it)
                            requestRankList(mRankListType)
                        }
                    }
                }
            })
        }
    }

    private fun requestRankList(tabType: String) {
        getRequestManager().run {
            val requestModel = MissionRankListModel(tabDiv = tabType)
            sendRequest(this@MissionRankActivity, requestModel, object : IHTTPListener() {
                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, isRefreshToken: Boolean) {
                    // On a token refresh this restarts from requestRankInfo instead of repeating
                    // only the list request. The list is then reloaded with mRankListType, not
                    // with tabType.
                    if (isRefreshToken) {
                        requestRankInfo()
                    } else {
                        val rs = result as MissionRankListModel.RS
                        findViewById<TextView>(R.id.tv_period_info).text = String.format("%s 기준", rs.nowDtm)
                        rs.mssnTopRnkList?.let {
                            // All three podium slots are written on every response. For example,
                            // with a single top ranker, slot 0 gets that item and slots 1 and 2
                            // get null, which resets them to "-". If mssnTopRnkList is null, the
                            // podium keeps whatever it showed before.
                            for (i in 0..2) {
                                val rankItem = if (i in it.indices) { it[i] } else { null }
                                setRankerInfo(rankItem, i)
                            }
                        }

                        mRankListAdapter?.run {
                            update(rs.mssnRnkList)
                        }
                        // The empty view is shown when mssnRnkList is null or has no items.
                        mListEmptyView.visibility = if (!rs.mssnRnkList.isNullOrEmpty()) View.GONE else View.VISIBLE

                        setMyRankInfo(rs.myRnkInfo)
                    }
                }
            })
        }
    }

    /**
     * Enables only the child at index and disables the rest. For example, index 1 with three dots
     * gives false, true, false. An index outside the range disables every dot.
     */
    private fun setIndicator(index: Int) {
        for (i in 0 until mIndicator.childCount) {
            mIndicator.getChildAt(i).isEnabled = (i == index)
        }
    }

    /**
     * A null value hides the row. Otherwise the row is refilled and made visible, so a row hidden
     * by an earlier response reappears.
     */
    fun setMyRankInfo(myRankInfo: MissionRankListModel.RS.MyRankInfo?) {
        if (myRankInfo == null) {
            layoutMyRank.visibility = View.GONE
        } else {
            // TODO 1,2,3 위인 경우 배경색 변경 필요 여부
            layoutMyRankContent.setBackgroundColor(Color.TRANSPARENT)
            tvMyRankSeq.text = String.format("%s위", myRankInfo.rnk)
            Glide.with(this).load(myRankInfo.profileImgUrl)
                .placeholder(R.drawable.image_join_id_thumbnail)
                .apply(RequestOptions().circleCrop()).into(imgMyRankUserProfile)

            tvMyRankUserName.text = myRankInfo.usrNcknm
            // %d formats the completion count as a whole number, followed by the count suffix.
            tvMyRankCompleteCount.text = String.format("%d개", myRankInfo.mssnCmpltCnt)

            layoutMyRank.visibility = View.VISIBLE
        }
    }

    fun setRankerInfo(item: MissionRankListModel.RS.MissionRankItem?, rank: Int) {

        // Slot 0 and slot 1 map to the first two podium layouts. Any other value, including values
        // above 2, falls through to rl_rank_3.
        val rankerLayout = when (rank) {
            0 -> findViewById<RelativeLayout>(R.id.rl_rank_1)
            1 -> findViewById<RelativeLayout>(R.id.rl_rank_2)
            else -> findViewById<RelativeLayout>(R.id.rl_rank_3)
        }

        // These casts depend on the child order in the podium layout. Child 0 is a LinearLayout
        // holding the image, name and count in that order, and child 1 is the badge image.
        // Reordering the XML makes these casts throw.
        val infoLayout = rankerLayout.getChildAt(0) as LinearLayout
        val profileImg = infoLayout.getChildAt(0) as ImageView
        val nameTv = infoLayout.getChildAt(1) as TextView
        val completeCntTv = infoLayout.getChildAt(2) as TextView
        val rankIcon = rankerLayout.getChildAt(1) as ImageView

        item?.let {
            // The oval background sits behind the circle-cropped photo loaded next.
            profileImg.background = ShapeDrawable(OvalShape())
            Glide.with(this).load(it.profileImgUrl)
                .placeholder(R.drawable.image_join_id_thumbnail)
                .apply(RequestOptions().circleCrop()).into(profileImg)

            nameTv.text = it.usrNcknm.toString()
            completeCntTv.text = String.format("%d개", it.mssnCmpltCnt)
            rankIcon.visibility = View.VISIBLE
            // The badge is chosen from the item's rnk string, not from the slot index. Any rnk
            // other than "1" or "2" gets the third-place badge, and tied ranks show the same
            // badge.
            rankIcon.setImageResource(when (it.rnk) {
                "1" -> R.drawable.icon_mission_rank_1st_badge
                "2" -> R.drawable.icon_mission_rank_2nd_badge
                else -> R.drawable.icon_mission_rank_3rd_badge
            })

        } ?: let {
            // Clearing cancels any pending load into this view and drops its image, so a previous
            // ranker's photo does not stay in a slot that is now empty.
            Glide.with(this).clear(profileImg)
            nameTv.text = "-"
            completeCntTv.text = "-"
            rankIcon.visibility = View.GONE
        }
    }


}
