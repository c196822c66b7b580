/*
 * Displays the image whose URI string arrives in ARGUMENT_IMAGE_URI and reports the user's choice
 * to the caller: RESULT_OK for select, and RESULT_CANCELED for retry or back. No data intent is
 * returned, so the caller must keep track of the URI itself. If the extra is missing, the screen
 * closes as a retry right away.
 */
package care.shp.common.ui.picker.activity

import android.net.Uri
import android.os.Bundle
import android.view.View

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.databinding.ActivityCameraResultBinding

class CameraResultActivity : BaseActivity() {
    companion object {
        const val ARGUMENT_IMAGE_URI = "ARGUMENT_IMAGE_URI"
    }

    private lateinit var binding: ActivityCameraResultBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCameraResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initSubPopupActionBar("")  //移除標題文字

        binding.buttonRetry.setOnClickListener(this)
        binding.buttonImageSelect.setOnClickListener(this)

        // Without a URI, performClick runs the retry branch, so the activity finishes at once with
        // RESULT_CANCELED.
        if (intent.hasExtra(ARGUMENT_IMAGE_URI)) {
            val uriString = intent.getStringExtra(ARGUMENT_IMAGE_URI)
            binding.image.setImageURI(Uri.parse(uriString))
        } else {
            binding.buttonRetry.performClick()
        }
    }

    override fun onHandleBackPressed() {
        // Back is reported the same way as Retry.
        setResult(RESULT_CANCELED)
        super.onHandleBackPressed()
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonImageSelect -> {
                setResult(RESULT_OK)
                finish()
            }
            R.id.buttonRetry -> {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }
}
