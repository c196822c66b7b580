/*
 * A menu screen whose five entries share one click handler. Each entry maps to the screen it
 * opens, and the device manual entry opens the web view screen with a site path instead of a local
 * screen.
 */
package care.shp.services.dashboard.menu.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.WebViewActivity

class UseInfoActivity : BaseActivity(), View.OnClickListener {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_use_info)

		initSubPageActionBar(getString(R.string.shp_use_info_title))

		setView()
	}

	private fun setView() {
		findViewById<View>(R.id.layout_faq).setOnClickListener(this)
		findViewById<View>(R.id.layout_shp_guide).setOnClickListener(this)
		findViewById<View>(R.id.layout_notice).setOnClickListener(this)
		findViewById<View>(R.id.layout_terms).setOnClickListener(this)
		findViewById<View>(R.id.layout_shp_device_manual).setOnClickListener(this)
	}


	override fun onClick(v: View) {
		var intent: Intent? = null
		when(v.id) {
			R.id.layout_faq -> {
				intent = Intent()
				intent.setClass(this, UseFAQListActivity::class.java)
			}
			R.id.layout_shp_guide -> {
				intent = Intent()
				intent.setClass(this, UseGuideListActivity::class.java)
			}
			R.id.layout_notice -> {
				intent = Intent()
				intent.setClass(this, UseNoticeListActivity::class.java)
			}
			R.id.layout_terms -> {
				intent = Intent()
				intent.setClass(this, UseTermsActivity::class.java)
			}
			R.id.layout_shp_device_manual -> {
				// The web view gets a path under the webUrl extra, and single-top reuses an
				// instance already on top instead of stacking another.
				intent = Intent(this, WebViewActivity::class.java)
				intent.putExtra("webUrl", "/web/setting/deviceManual.view")
				intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
			}
		}

		// An id not handled above leaves the intent null, so nothing is started.
		intent?.apply {
			startActivity(this)
		}
	}
}
