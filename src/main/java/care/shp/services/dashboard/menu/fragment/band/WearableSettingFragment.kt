/*
 * Shows the wearable settings screen: it inflates the band settings layout, hides the rows it does
 * not offer and wires four rows to navigation. The band detail and favourite exercise rows push
 * fragments by class name through settingActivity, while the Play Store and data list rows start
 * SettingWearableDetailActivity with the action "version" or "data". onCreateView runs initView,
 * which binds the two lateinit text views. onResume then sets up the action bar and posts a
 * refresh of the band name and last sync time, which relies on that binding having happened first.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import care.shp.R
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.DateUtil
import care.shp.services.dashboard.menu.activity.SettingWearableDetailActivity

class WearableSettingFragment : WearableBaseFragment() {
    companion object {
        fun newInstance(): WearableSettingFragment = WearableSettingFragment()

        /**
         * Companion helpers receive the fragment explicitly; when it has no settingActivity the
         * tap does nothing.
         */
        private fun openBandDetail(fragment: WearableSettingFragment, view: View) {
            val settingActivity = fragment.settingActivity
            if (settingActivity != null) {
                settingActivity.addFragment(BandSettingDetailFragment::class.java.name)
            }
        }

        private fun openFavoriteExec(fragment: WearableSettingFragment, view: View) {
            val settingActivity = fragment.settingActivity
            if (settingActivity != null) {
                settingActivity.addFragment(BandSettingFavoriteExecFragment::class.java.name)
            }
        }

        private fun openPlayStore(fragment: WearableSettingFragment, view: View) {
            // The action string is what tells this launch apart from the data list one, which
            // starts the same activity with "data".
            fragment.startActivity(Intent(fragment.requireContext(), SettingWearableDetailActivity ::class.java).setAction("version"))
        }

        private fun openDataList(fragment: WearableSettingFragment, view: View) {
            fragment.startActivity(Intent(fragment.requireContext(), SettingWearableDetailActivity ::class.java).setAction("data"))
        }

        /**
         * Reads the device name and the last band sync time from preferences and formats the time
         * with a month, day, hour and minute pattern. Any exception leaves both texts unchanged,
         * including an uninitialized text view or requireActivity throwing because the fragment
         * detached before the posted call ran.
         */
        private fun updateInfoViews(fragment: WearableSettingFragment) {
            try {
                fragment.mTvBandName.text = PreferencesUtil.getDeviceName(fragment.requireActivity())
                fragment.mTvLastSync.text = DateUtil.format(PreferencesUtil.getBandSyncInfo(fragment.requireActivity()), "MM월 dd일 HH:mm 동기화됨")
            } catch (e: Exception) {
            }
        }
    }

    private fun initView(layout: View) {
        layout.findViewById<View>(R.id.btn_band_detail).setOnClickListener { view ->
            openBandDetail(this@WearableSettingFragment, view)
        }

        // Rows of fragment_band_settings that this screen does not offer are set to GONE, so they
        // take no space in the list.
        layout.findViewById<View>(R.id.btn_goal_calorie).visibility = View.GONE

        layout.findViewById<View>(R.id.btn_favorite_exec).setOnClickListener { view ->
            openFavoriteExec(this@WearableSettingFragment, view)
        }

        layout.findViewById<View>(R.id.btn_schedule).visibility = View.GONE

        layout.findViewById<View>(R.id.btn_core).visibility = View.GONE

        layout.findViewById<View>(R.id.btn_hrm_period).visibility = View.GONE

        layout.findViewById<View>(R.id.tv_sleep_title).visibility = View.GONE

        layout.findViewById<View>(R.id.btn_sleep_start).visibility = View.GONE

        layout.findViewById<View>(R.id.btn_sleep_end).visibility = View.GONE

        layout.findViewById<View>(R.id.tv_etc_title).visibility = View.GONE

        layout.findViewById<View>(R.id.btn_notification).visibility = View.GONE

        layout.findViewById<View>(R.id.btn_orientation).visibility = View.GONE

        layout.findViewById<View>(R.id.btn_display).visibility = View.GONE

        // The Play Store and data list rows are made visible explicitly, so they show whatever
        // their visibility in the layout is.
        layout.findViewById<View>(R.id.btn_play_store).visibility = View.VISIBLE
        layout.findViewById<View>(R.id.btn_play_store).setOnClickListener { view ->
            openPlayStore(this@WearableSettingFragment, view)
        }

        layout.findViewById<View>(R.id.btn_data_list).visibility = View.VISIBLE
        layout.findViewById<View>(R.id.btn_data_list).setOnClickListener { view ->
            openDataList(this@WearableSettingFragment, view)
        }

        // These assignments initialize the lateinit fields that updateInfoViews writes to.
        mTvBandName = layout.findViewById(R.id.tv_band_nickname)
        mTvLastSync = layout.findViewById(R.id.tv_band_sync_time)
        layout.findViewById<View>(R.id.ic_band).setBackgroundResource(R.drawable.image_device_wearable)
    }

    private lateinit var mTvBandName: TextView
    private lateinit var mTvLastSync: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_band_settings, container, false)
        initView(layout)
        return layout
    }

    /**
     * Runs on every return to the screen, so the header is reapplied and the band name and sync
     * time are read again each time.
     */
    override fun onResume() {
        super.onResume()

        // Without a settingActivity the header setup is skipped, but the info refresh below still
        // runs.
        settingActivity?.let {
            it.title = getString(R.string.setting_wearable_title)
            it.setActionBarUnderLine(false)
            it.setActionRightButton(this)
        }

        scheduleInfoUpdate()
    }

    private fun scheduleInfoUpdate() {
        // 메인 스레드에서 정보를 업데이트하도록 한다.
        Handler(Looper.getMainLooper()).post {
            updateInfoViews(this@WearableSettingFragment)
        }
    }
}
