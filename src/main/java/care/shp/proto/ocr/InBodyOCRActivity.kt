/*
 * Keeps a MediaTakeManager instance on the activity, and onCreate does nothing beyond the base
 * activity's own setup.
 */
package care.shp.proto.ocr

import android.os.Bundle

import care.shp.common.base.activity.BaseActivity
import care.shp.common.ui.picker.MediaTakeManager

class InBodyOCRActivity : BaseActivity() {
    val mediaTakeManager = MediaTakeManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
