package care.shp.proto.crop

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View

import care.shp.R
import care.shp.common.base.activity.BaseActivity

/**
 * Developer crop test: picks an image from the gallery and shows it in a CropView; the save button
 * cuts the framed area out and shows it (CropView.save). Closes when nothing is picked.
 */
class ImageCropActivity : BaseActivity() {
    private lateinit var cropView: CropView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_crop)
        cropView = findViewById(R.id.crop_view)
        setOnClickListener(intArrayOf(R.id.btn_save))
        launchActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE)
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        if (requestCode != REQUEST_IMAGE) return
        val uri = data?.data
        if (resultCode != Activity.RESULT_OK || uri == null) {
            finish()
            return
        }
        contentResolver.openInputStream(uri)?.use { cropView.setImageBitmap(BitmapFactory.decodeStream(it)) }
    }

    override fun onClick(v: View) {
        // Only once an image is shown.
        if (v.id == R.id.btn_save && cropView.drawable != null) cropView.save()
    }

    companion object {
        private const val REQUEST_IMAGE = 1
    }
}
