/*
 * Shows challenge rankings as swipeable pages in a ViewPager2, with a tab view kept in sync with
 * the pager in both directions. Page 0 holds solo rankings; page 1 holds team rankings and exists
 * only when ChallengeActivity.IS_TEAM_MODE is set. Binding a page sends a ChallengeRankInfoModel
 * request, and a successful response is passed to that page's holder along with the requested page
 * number. Holders ask for further result pages through a callback that runs the same request.
 */
package care.shp.services.challenge.activity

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
import care.shp.services.challenge.model.ChallengeRankInfoModel
import care.shp.services.challenge.viewholder.RankPageHolder

class ChallengeRankActivity : BaseActivity() {
    private var mStartIndex = 0
    private lateinit var mViewPager: ViewPager2
    private lateinit var mTabView: CommonTabView
    private var mAdapter: PagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDarkTheme(R.color.color_2f2f2f)
        setContentView(R.layout.activity_challenge_rank)
        initActionBar(false, getString(R.string.challenge_rank_title))
        getCustomActionBar()?.setThemeChallenge(R.drawable.background_challenge_tab)

        // A team screen type makes the pager open on index 1, the team page.
        if ("challenge_type_team" == intent.getStringExtra("screen_type")) {
            mStartIndex = 1
        }
        initView()
    }

    private fun initView() {
        mTabView = findViewById<CommonTabView>(R.id.tabView).apply {
            visibility = if(ChallengeActivity.IS_TEAM_MODE) View.VISIBLE else View.GONE
            setSelectionCallback({ index ->
                if (::mViewPager.isInitialized) {
                    mViewPager.setCurrentItem(index, true)
                }
            }, {})
        }

        mViewPager = findViewById<ViewPager2>(R.id.viewPager).apply {
            mAdapter = PagerAdapter()
            adapter = mAdapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    mTabView.setSelection(position)
                }
            })
            // This runs after the adapter is attached so the start page exists; it jumps there
            // without animation.
            setCurrentItem(mStartIndex, false)
        }
    }

    /**
     * isSolo picks solo or team ranking, and pageNum is handed back to the holder with the result.
     */
    private fun requestRank(isSolo: Boolean, holder: BaseViewHolder, pageNum: Int = 1) {
        val request = ChallengeRankInfoModel(isSolo, pageNum)
        getRequestManager().sendRequest(this@ChallengeRankActivity, request, object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                super.onFail(request, code, msg, result)
                // On failure the holder is not updated.
                DialogUtil.showFailDialog(this@ChallengeRankActivity, code, null)
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                holder.setData(result as ChallengeRankInfoModel.RS, pageNum)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Rebinding the visible page runs onBindViewHolder again, which requests page 1 afresh.
        mAdapter?.notifyItemChanged(mViewPager.currentItem)
    }

    inner class PagerAdapter: RecyclerView.Adapter<BaseViewHolder>() {
        private val layoutInflater: LayoutInflater = LayoutInflater.from(this@ChallengeRankActivity)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val view = layoutInflater.inflate(R.layout.page_holder_challenge_rank, parent, false)
            // viewType equals position, so viewType 0 marks the solo page for every later page
            // request.
            return RankPageHolder(view, viewType) { holder, pageNum ->
                requestRank(viewType == 0, holder, pageNum)
            }
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            requestRank(position == 0, holder, 1)
        }

        /**
         * Two pages in team mode, otherwise only the solo page.
         */
        override fun getItemCount(): Int = if(ChallengeActivity.IS_TEAM_MODE) 2 else 1

        override fun getItemViewType(position: Int): Int = position
    }
}
