package care.shp.services.dashboard.menu.activity

import android.os.Bundle
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.services.dashboard.menu.fragment.band.WearableDataFragment
import care.shp.services.dashboard.menu.fragment.band.WearableVersionFragment

/**
 * Opened from the wearable settings: the intent action "version" shows the watch app version with
 * its store link, "data" the exercise records kept on the watch.
 */
class SettingWearableDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wearable_setting)
        val isData = "data" == intent.action
        initActionBar(false, getString(if (isData) R.string.setting_wearable_data_title else R.string.setting_wearable_version_title))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_body, if (isData) WearableDataFragment.newInstance() else WearableVersionFragment.newInstance())
                .commit()
        }
    }
}
