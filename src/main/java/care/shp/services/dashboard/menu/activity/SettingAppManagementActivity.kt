/*
 * Shows the installed version and the current cache size, opens the exercise voice settings, and
 * clears the cache on request, then reads the size again so the label shows what remains.
 */
package care.shp.services.dashboard.menu.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.library.util.AppUtil
import care.shp.library.util.FileUtil

/**
 * App management from the settings menu: the installed version, the exercise voice guide and the
 * cache size with a clear button. (Logout sits on the profile screen.)
 */
class SettingAppManagementActivity : BaseActivity(), View.OnClickListener {

    /**
     * Kept as a field because onClick rewrites it after clearing.
     */
    private lateinit var textCacheSize: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_app_management)
        initSubPageActionBar(getString(R.string.setting_app_management))

        findViewById<TextView>(R.id.text_app_version).text = AppUtil.getLocalAppVersionName(this)
        textCacheSize = findViewById(R.id.text_cache_size)
        textCacheSize.text = FileUtil.getCacheMemory(this)
        findViewById<View>(R.id.layout_exercise_voice_setting).setOnClickListener(this)
        findViewById<View>(R.id.button_clear_cache).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_exercise_voice_setting -> startActivity(Intent(this, ExerciseVoiceSettingActivity::class.java))
            R.id.button_clear_cache -> {
                CommonUtil.clearCacheMemory(this)
                // The size is read again rather than set to zero, so the label shows whatever
                // CommonUtil.clearCacheMemory left behind.
                textCacheSize.text = FileUtil.getCacheMemory(this)
            }
        }
    }
}
