/*
 * Shows a diary screen with two tabs, week record and health ranking, each with its own content
 * view and a fragment swapped into one container. onCreate reads the starting tab, diary type and
 * date from intent extras. setView then wires the tab clicks and calls selectTab for that starting
 * tab. A tab click selects the tab and then refreshes the fragment found by its tag, which depends
 * on the replacement having finished first. On back, the screen can reopen GroundActivity with a
 * refresh extra when setHomeRefresh has set the flag.
 */
package care.shp.services.dashboard.diary.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.library.util.AppUtil
import care.shp.services.dashboard.diary.fragment.DiaryHealthRankingFragment
import care.shp.services.dashboard.diary.fragment.DiaryWeekRecordFragment
import care.shp.services.dashboard.home.activity.GroundActivity

class DiaryActivity : BaseActivity(), View.OnClickListener {
    private var context: Context? = null
    /**
     * Index of the shown tab, 0 for week record and 1 for health ranking. It starts from the
     * "diaryPosition" extra.
     */
    private var currentTab: Int = 0
    private var diaryType: Int = 0
    private var diaryDate: String? = null
    private var homeRefresh: Boolean = false
    /**
     * tabViews and contentViews are parallel lists: the same index names a tab row and its content
     * view, which selectTab relies on.
     */
    private var tabViews = mutableListOf<LinearLayout>()
    private var contentViews = mutableListOf<View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diary)
        context = this
        initActionBar(false, getString(R.string.common_diary_title))
        getCustomActionBar()?.setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
            override fun onClick() {
                onHandleBackPressed()
            }
        })
        currentTab = intent.getIntExtra("diaryPosition", 0)
        diaryType = intent.getIntExtra("diaryType", 0)
        diaryDate = intent.getStringExtra("diaryDate")
        setView()
    }

    private fun setView() {
        val llRootView = findViewById<View>(R.id.linear_root_view) as LinearLayout
        val imageShare = findViewById<View>(R.id.image_share) as ImageView
        imageShare.setOnClickListener {
            DialogUtil.showShareDialog(this, llRootView, getCustomActionBar(), null)
        }
        val llWeekRecord = findViewById<View>(R.id.ll_week_record) as LinearLayout
        val llHealthRanking = findViewById<View>(R.id.ll_health_ranking) as LinearLayout
        val viewDiaryWeek = findViewById<View>(R.id.view_diary_week)
        val viewDiaryHealth = findViewById<View>(R.id.view_diary_health)
        // The isEmpty guards stop a second setView call from appending duplicates, which would
        // break the index pairing between the two lists.
        if (tabViews.isEmpty()) {
            tabViews.add(llWeekRecord)
            tabViews.add(llHealthRanking)
        }
        if (contentViews.isEmpty()) {
            // These throw if the layout lacks either view.
            contentViews.add(viewDiaryWeek!!)
            contentViews.add(viewDiaryHealth!!)
        }
        llWeekRecord.setOnClickListener(this)
        llHealthRanking.setOnClickListener(this)
        // An out-of-range starting extra such as 2 makes selectTab return at once, leaving no tab
        // selected and no fragment shown.
        selectTab(currentTab)
    }

    fun selectTab(position: Int) {
        val length = tabViews.size
        // A position at or past the list size, or a tab that is already selected, returns without
        // changes. A negative position would throw on the list access.
        if (position >= length || tabViews[position].isSelected) {
            return
        }
        for (i in 0 until length) {
            val textView = tabViews[i]
            val view = contentViews[i]
            textView.isSelected = i == position
            if (i == position) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
        // currentTab is updated only here, after the views switch. Each tag string must match the
        // one refreshCurrentFragment looks up.
        when (position) {
            0 -> {
                currentTab = 0
                replaceFragment(DiaryWeekRecordFragment.newInstance(diaryType, diaryDate), "DIARY_WEEK_RECORD")
            }
            1 -> {
                currentTab = 1
                replaceFragment(DiaryHealthRankingFragment(), "DIARY_HEALTH_RANKING")
            }
            else -> {
            }
        }
    }

    fun replaceFragment(fragment: Fragment, tag: String) {
        // The transaction is skipped when the activity is not in the foreground.
        // commitAllowingStateLoss lets it commit even after the state was saved.
        // executePendingTransactions applies it at once, so findFragmentByTag can see the new
        // fragment right away.
        if (AppUtil.isForegroundActivity(this)) {
            val transactionFragment = supportFragmentManager.beginTransaction()
            transactionFragment.replace(R.id.fl_container, fragment, tag)
            transactionFragment.commitAllowingStateLoss()
            supportFragmentManager.executePendingTransactions()
        }
    }

    fun setHomeRefresh(homeRefresh: Boolean) {
        this.homeRefresh = homeRefresh
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The currentTab check ignores clicks on the tab already shown. refreshCurrentFragment
            // runs right after the synchronous replacement.
            R.id.ll_week_record -> if (currentTab != 0) {
                selectTab(0)
                refreshCurrentFragment()
            }
            R.id.ll_health_ranking -> if (currentTab != 1) {
                selectTab(1)
                refreshCurrentFragment()
            }
            else -> {
            }
        }
    }

    private fun refreshCurrentFragment() {
        // If the replacement was skipped, the lookup can return null, and then no refresh happens.
        when (currentTab) {
            0 -> {
                val fragment = supportFragmentManager.findFragmentByTag("DIARY_WEEK_RECORD") as DiaryWeekRecordFragment?
                if (fragment != null) {
                    fragment.refresh()
                }
            }
            1 -> {
                val fragment = supportFragmentManager.findFragmentByTag("DIARY_HEALTH_RANKING") as DiaryHealthRankingFragment?
                if (fragment != null) {
                    fragment.refresh()
                }
            }
        }
    }

    override fun onHandleBackPressed() {
        if (homeRefresh) {
            val intent = Intent(context, GroundActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP brings back an existing GroundActivity, finishes the
            // activities above it, and hands it this intent instead of creating a new instance.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("isHomeRefresh", true)
            startActivity(intent)
        }
        finish()
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, intent)
        if (requestCode == 17) {
            revokeUriPermission(CommonUtil.getFilePath(this), Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    companion object
}
