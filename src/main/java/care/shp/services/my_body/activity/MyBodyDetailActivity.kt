/*
 * Hosts the chart fragment for one of five body categories, chosen by the integer extra
 * "my_body_category_index" with a default of 0. getCategoryTitle both swaps in the matching
 * fragment and builds the title, so calling it in onCreate and again after a successful data entry
 * reloads the chart. Share captures the current fragment's root layout, and add opens the input
 * screen for the same index. RESULT_OK is reported back whenever finish runs.
 */
package care.shp.services.my_body.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.library.util.AppUtil
import care.shp.services.dashboard.menu.fragment.MyBodyBPFragment
import care.shp.services.dashboard.menu.fragment.MyBodyBloodSugarFragment
import care.shp.services.dashboard.menu.fragment.MyBodyCholesterolFragment
import care.shp.services.dashboard.menu.fragment.MyBodyLiverFunctionFragment
import care.shp.services.dashboard.menu.fragment.MyBodyObesityFragment

/**
 * 개별요소 차트 Activity
 */
class MyBodyDetailActivity : BaseActivity() {

    /**
     * Read once in onCreate; values outside 0..4 show no fragment and give an empty title.
     */
    private var categoryIndex = 0
    /**
     * Set only after the input screen returns RESULT_OK; together with deleted it decides how
     * onHandleBackPressed closes.
     */
    private var changed: Boolean = false
    private var deleted: Boolean = false
    private var currentFragment: Fragment? = null
    private lateinit var flActionBar: FrameLayout

    /**
     * The replace is skipped unless AppUtil reports this activity as foreground, and
     * currentFragment then keeps the previous fragment. commitAllowingStateLoss lets the commit go
     * through even after the state has been saved.
     */
    private fun showFragment(fragment: Fragment) {
        if (AppUtil.isForegroundActivity(this)) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss()
            currentFragment = fragment
        }
    }

    private fun setView() {
        flActionBar = findViewById(R.id.fl_actionbar)
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            // 공유 팝업
            if (currentFragment != null && currentFragment!!.isAdded) {
                // Share runs only when a fragment is attached and its view contains
                // linear_root_view; otherwise the tap does nothing.
                val fragmentLayout =
                    currentFragment!!.view?.findViewById<View>(R.id.linear_root_view)
                fragmentLayout?.let {
                    DialogUtil.showShareDialog(this, it, flActionBar, null)
                }
            }
        }
        findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            IntentUtil.startMyBodyInputActivity(this, categoryIndex)
        }
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        when (requestCode) {
            MyBodyActivity.REQUEST_CODE_INPUT_MY_BODY_DATA -> {
                if (resultCode == RESULT_OK) {
                    this.changed = true

                    // Called for its side effect: the category fragment is replaced with a fresh
                    // instance so that it shows the new data, and the returned title is dropped.
                    getCategoryTitle(categoryIndex)
                }
            }
            17 -> {
                // 공유하기 후 다른어플 권한안주게.
                val shareFilePath = CommonUtil.getFilePath(this)
                // Removes other apps' read access to the shared file's URI once control comes
                // back.
                revokeUriPermission(shareFilePath, Intent.FLAG_GRANT_READ_URI_PERMISSION)

            }
        }
    }
    /**
     * Lets other code mark that data was deleted, so a back press finishes with a result instead
     * of using the base handling.
     */
    fun setIsDelete(isDelete: Boolean) {
        this.deleted = isDelete
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_body_detail)
        categoryIndex = intent.getIntExtra("my_body_category_index", 0)
        // getCategoryTitle also shows the first fragment here, before setView wires the buttons.
        this.initActionBar(false, getCategoryTitle(categoryIndex))
        setView()
    }

    override fun onHandleBackPressed() {
        if (this.changed || this.deleted) {
            this.setResult(RESULT_OK)
            this.finish()
        } else {
            super.onHandleBackPressed()
        }
    }

    /**
     * Every finish, including the one in onHandleBackPressed, reports RESULT_OK to the caller.
     */
    override fun finish() {
        this.setResult(RESULT_OK)

        super.finish()
    }
    fun getCategoryTitle(categoryCode: Int):String {
        var fragmentTitle = ""
        when (categoryCode) {
            0 -> {
                // Only the obesity fragment receives "my_body_scroll_index", as -1 when the extra
                // is absent.
                this.showFragment(MyBodyObesityFragment.create(intent.getIntExtra("my_body_scroll_index", -1)))
                fragmentTitle = getString(R.string.my_body_obesity)
            }
            1 -> {
                this.showFragment(MyBodyCholesterolFragment())
                fragmentTitle = getString(R.string.my_body_cholesterol)
            }
            2 -> {
                this.showFragment(MyBodyLiverFunctionFragment())
                fragmentTitle = getString(R.string.my_body_liver_function)
            }
            3 -> {
                this.showFragment(MyBodyBPFragment())
                fragmentTitle = getString(R.string.my_body_blood_pressure)
            }
            4 -> {
                this.showFragment(MyBodyBloodSugarFragment())
                fragmentTitle = getString(R.string.my_body_glucose)
            }
        }

        return "%s 그래프".format(fragmentTitle)
    }
}
