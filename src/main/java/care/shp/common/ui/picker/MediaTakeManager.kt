package care.shp.common.ui.picker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.StartActivityRegister
import java.io.File

/**
 * Takes a photo with the device camera app into the app's pictures folder and hands back its
 * content uri, or null when nothing was taken.
 */
class MediaTakeManager {
    enum class ChooserType { IMAGE }

    fun onTakeMedia(activity: BaseActivity, type: ChooserType, callback: (Uri?) -> Unit) {
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(activity, "care.shp.fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            activity.launchActivityForResult(intent, REQUEST_TAKE_MEDIA, object : StartActivityRegister.OnActivityResultListener {
                override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
                    callback(if (resultCode == Activity.RESULT_OK && file.length() > 0) uri else null)
                }
            })
        } catch (e: Exception) {
            callback(null)
        }
    }

    companion object {
        const val REQUEST_TAKE_MEDIA = 914
    }
}
