/*
 * Shows a challenge's calendar page and its feed page in a paged view kept in step with a tab bar,
 * and fetches each page's data from the server. The adapter builds the calendar holder at position
 * 0 and the feed holder at position 1. Binding a holder stores it in a field and sends that page's
 * request. onResume then sends the same requests again for every holder already stored, so
 * returning to the screen refreshes data. The second page and the tab bar exist only while
 * ChallengeActivity.IS_CALORIE_TYPE is true.
 */
package care.shp.services.challenge.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.ui.component.CommonTabView
import care.shp.services.challenge.model.ChallengeCalendarDetailModel
import care.shp.services.challenge.model.ChallengeCalendarInfoModel
import care.shp.services.challenge.model.ChallengeFeedListModel
import care.shp.services.challenge.viewholder.CalendarPageHolder
import care.shp.services.challenge.viewholder.FeedPageHolder
import care.shp.services.dashboard.activity.activity.ExerciseResultActivity

/**
 * 챌린지 피드 Activity
 * 캘린더 / 피드 노출
 */
class ChallengeFeedActivity : BaseActivity() {

    /**
     * IS_REWARD_YN is a shared static flag that each onCreate overwrites, so it reflects the most
     * recently created instance of this screen.
     */
    companion object {
        /**
         * 리워드 여부 (인텐트 reward_yn 값)
         */
        var IS_REWARD_YN = false
    }

    private lateinit var mTabView: CommonTabView
    private lateinit var mAdapter: PagerAdapter
    private lateinit var mViewPager: ViewPager2
    /**
     * The page that setCurrentItem opens on without animation: 0 for the calendar and 1 for the
     * feed.
     */
    private var mStartIndex = 0 //최초로 노출되는 페이지
    /**
     * These stay null until the adapter binds the matching page, so onResume sends no request for
     * a page that has not been bound yet.
     */
    private var mCalendarPageHolder: CalendarPageHolder? = null
    private var mFeedPageHolder: FeedPageHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDarkTheme(R.color.color_2f2f2f)
        setContentView(R.layout.activity_challenge_feed)
        initActionBar(false, getString(R.string.challenge_feed_title))
        customActionBar?.setThemeChallenge()

        val type = intent.getStringExtra("screen_type")
        // Any value other than this one, including a missing extra, keeps the calendar page as the
        // start page.
        if ("challenge_type_feed" == type) {
            mStartIndex = 1
        }

        // When the extra is missing the flag defaults to true, not false.
        IS_REWARD_YN = intent.getBooleanExtra("reward_yn", true)
        initView()
    }

    override fun onResume() {
        super.onResume()
        mCalendarPageHolder?.let { requestCalendarInfo(it) }
        mFeedPageHolder?.let { requestFeedList(it) }
    }

    private fun initView() {
        mTabView = findViewById<CommonTabView>(R.id.tabView).apply {
            // With a single page there is nothing to switch between, so the tabs are hidden.
            if (ChallengeActivity.IS_CALORIE_TYPE.not()) {
                visibility = View.GONE
            }

            // The first lambda receives the selected tab index and moves the pager to it. The
            // second callback does nothing.
            setSelectionCallback(
                {
                // The callback is registered before mViewPager is assigned, so this check prevents
                // access to an uninitialized lateinit property during setup.
                if (::mViewPager.isInitialized) {
                    mViewPager.setCurrentItem(it, true)
                }
                }, {})
        }

        mViewPager = findViewById<ViewPager2>(R.id.viewPager).apply {
            mAdapter = PagerAdapter()
            adapter = mAdapter

            // This callback and the tab callback form a two-way sync: a swipe selects the matching
            // tab and a tab click moves the page.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    mTabView.setSelection(position)
                }
            })

            setCurrentItem(mStartIndex, false) //true - 페이지 전환시 애니메이션 적용 여부
        }
    }

    /**
     * 캘린더 타입 홀더 바인딩 / 화면 복귀시 호출
     */
    private fun requestCalendarInfo(holder: BaseViewHolder) {
        // The holder is stored so that onResume can request fresh data for it later.
        mCalendarPageHolder = (holder as CalendarPageHolder)
        requestManager.sendRequest(this, ChallengeCalendarInfoModel(), object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                val model = result as ChallengeCalendarInfoModel.RS
                // The response goes directly into the holder that triggered the request.
                holder.setData(model)
            }

            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                super.onFail(request, code, msg, result)
                // On failure only a dialog built from the error code is shown, and the holder
                // keeps whatever it showed before.
                DialogUtil.showFailDialog(this@ChallengeFeedActivity, code, null)
            }
        })
    }

    /**
     * 피드 리스트 타입 홀더 바인딩 / 화면 복귀시 호출
     */
    private fun requestFeedList(holder: BaseViewHolder) {
        mFeedPageHolder = (holder as FeedPageHolder)
        requestManager.sendRequest(this, ChallengeFeedListModel(), object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                val model = result as ChallengeFeedListModel.RS
                holder.setData(model)
            }

            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                super.onFail(request, code, msg, result)
                DialogUtil.showFailDialog(this@ChallengeFeedActivity, code, null)
            }
        })
    }

    /**
     * 캘린더 아이템 - 운동 결과보기 클릭시 호출
     */
    fun showExerciseHistoryActivity(item: ChallengeCalendarDetailModel.RS.CalendarDetailInfo) {
        // The calendar item's exercise id, start time and type are passed so the result screen can
        // open that record.
        val intent = Intent(this, ExerciseResultActivity::class.java).apply {
            putExtra("exerciseId", item.exerciseId)
            putExtra("dateTime", item.startDateTime)
            putExtra("exerciseType", item.exerciseType)
        }
        launchActivityForResult(intent, 15)
    }

    /**
     * 뷰 페이저 아답터 (캘린더 / 피드 Item 생성)
     */
    inner class PagerAdapter : RecyclerView.Adapter<BaseViewHolder>() {

        private val layoutInflater = LayoutInflater.from(this@ChallengeFeedActivity)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            // The view type equals the position, so 0 creates the calendar holder and any other
            // value creates the feed holder.
            val holder = when (viewType) {
                0 -> {
                    layoutInflater.inflate(R.layout.page_holder_challenge_calendar, parent, false)
                            .run { CalendarPageHolder(this) }
                }
                else -> {
                    layoutInflater.inflate(R.layout.page_holder_challenge_feed, parent, false)
                            .run { FeedPageHolder(this) }
                }
            }

            return holder
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // Each bind triggers a fresh request for that page.
            if (position == 0) {
                requestCalendarInfo(holder)
            } else {
                requestFeedList(holder)
            }
        }

        override fun getItemCount(): Int {
            // Calorie-type challenges get the calendar and the feed pages. All other types get
            // only the calendar page.
            return if (ChallengeActivity.IS_CALORIE_TYPE) {
                2
            } else {
                1
            }
        }

        override fun getItemViewType(position: Int): Int {
            return position
        }
    }
}
