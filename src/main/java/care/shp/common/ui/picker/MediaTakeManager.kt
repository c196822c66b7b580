/*
 * onTakeMedia first inserts an empty image row into the media store. It then launches the camera
 * with that row's uri as the output target, granting write permission. When the result comes back,
 * it decides whether to keep the row. The row is deleted on every outcome that hands back null
 * after the insert: a cancelled capture, an empty file, or a failed launch.
 */
package care.shp.common.ui.picker

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.StartActivityRegister
import care.shp.library.util.ImageUtil

/**
 * Takes a photo with the device camera app into the device's gallery (the media store, whose row
 * ImageUtil.getImageInfo reads) and hands back its content uri, or null when nothing was taken.
 */
class MediaTakeManager {
    enum class ChooserType { IMAGE }

    fun onTakeMedia(activity: BaseActivity, type: ChooserType, callback: (Uri?) -> Unit) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        // If the media store returns no row, the callback gets null and the camera is never
        // launched.
        val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return callback(null)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            activity.launchActivityForResult(intent, REQUEST_TAKE_MEDIA, object : StartActivityRegister.OnActivityResultListener {
                override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
                    // RESULT_OK alone is not enough: a camera that reports OK without writing
                    // leaves the row at size 0, and the take counts as failed.
                    val taken = resultCode == Activity.RESULT_OK && (ImageUtil.getImageInfo(activity, uri)?.size ?: 0L) > 0L
                    if (!taken) activity.contentResolver.delete(uri, null, null)
                    callback(if (taken) uri else null)
                }
            })
        } catch (e: Exception) {
            // Removes the still-empty row when the launch throws, so it does not remain in the
            // gallery.
            activity.contentResolver.delete(uri, null, null)
            callback(null)
        }
    }

    companion object {
        const val REQUEST_TAKE_MEDIA = 914
    }
}
