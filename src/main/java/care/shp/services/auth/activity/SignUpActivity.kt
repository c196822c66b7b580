/*
 * Lets the user choose company or personal sign-up and then opens SignUpProcessActivity with that
 * choice. Both layout rows share one click handler, and this activity's deep-link data is passed
 * along.
 */
package care.shp.services.auth.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import care.shp.R
import care.shp.common.base.activity.BaseActivity

class SignUpActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_sign_up_activity)
        initActionBar(false, getString(R.string.sign_up_title))

        setView()
    }

    private fun setView() {
        findViewById<LinearLayout>(R.id.ll_sign_up_company).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_sign_up_person).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Any view other than the company row counts as personal, so the person row sends
        // signUpType = false.
        val isCompany = R.id.ll_sign_up_company == v.id
        val intent = Intent(this, SignUpProcessActivity::class.java).apply {
            putExtra("signUpType", isCompany)
            putExtra("deep_link_data", mDeepLinkData)
        }
        startActivity(intent)
        overridePendingTransition(0, 0)
    }


}
