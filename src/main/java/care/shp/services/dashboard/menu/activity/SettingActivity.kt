/*
 * Settings menu screen whose three rows each open their own sub-screen.
 */
package care.shp.services.dashboard.menu.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import care.shp.R
import care.shp.common.base.activity.BaseActivity

class SettingActivity : BaseActivity(), View.OnClickListener {

    private fun setView() {
        findViewById<View>(R.id.layout_alarm_setting).setOnClickListener(this)
        findViewById<View>(R.id.layout_app_setting).setOnClickListener(this)
        findViewById<View>(R.id.layout_shp_terms).setOnClickListener(this)
    }

    /**
     * Each row id maps to one activity, and the terms row also passes the page path in the webUrl
     * extra. Clicks on any other view are ignored.
     */
    override fun onClick(v: View) {
        val intent: Intent
        when (v.id) {
            R.id.layout_alarm_setting -> {
                intent = Intent(this, SettingAlarmActivity::class.java)
                startActivity(intent)
            }

            R.id.layout_app_setting -> {
                intent = Intent(this, SettingAppManagementActivity::class.java)
                startActivity(intent)
            }

            R.id.layout_shp_terms -> {
                intent = Intent(this, UseTermsActivity::class.java)
                intent.putExtra("webUrl", "/web/setting/useTerms.view")
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before setView, because its findViewById calls need these rows to
        // exist.
        setContentView(R.layout.layout_setting_activity)
        initSubPageActionBar(getString(R.string.navi_menu_setting))
        setView()
    }
}
