/*
 * Hilt-injected activity that reuses the main layout and has no behaviour of its own.
 */
package care.shp.ui.activity

import care.shp.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class QRCodeActivity : Hilt_QRCodeActivity(R.layout.activity_main)
