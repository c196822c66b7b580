/*
 * Both paths end in the same model type: the camera path gets a content uri from MediaTakeManager
 * and reads its byte size before building a MediaPickerItemModel, while the gallery path launches
 * the picker and casts its serialized result list. Subclasses override one or both empty hooks.
 */
package care.shp.common.base.activity

import android.app.Activity
import android.content.Intent
import care.shp.common.ui.picker.MediaPickerItemModel
import care.shp.common.ui.picker.MediaTakeManager
import care.shp.common.ui.picker.activity.MediaPickerActivity

/**
 * A screen that takes a photo with the camera or picks images with MediaPickerActivity. Results
 * arrive in onTakePictureImage and onPickedGalleryImage.
 */
open class BaseImageActivity : BaseActivity() {
    private val mediaTakeManager = MediaTakeManager()

    fun getImageFromCamera() {
        mediaTakeManager.onTakeMedia(this, MediaTakeManager.ChooserType.IMAGE) { uri ->
            uri ?: return@onTakeMedia
            // The size is 0 when the file descriptor cannot be opened.
            val size = contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize } ?: 0L
            onTakePictureImage(MediaPickerItemModel(uri = uri.toString(), size = size))
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getImageFromGallery(isMultiSelection: Boolean = false) {
        val intent = Intent(this, MediaPickerActivity::class.java)
            .putExtra(MediaPickerActivity.PARAM_IS_MULTI_SELECTION, isMultiSelection)
        launchActivityForResult(intent, MediaPickerActivity.REQUEST_PICK_MEDIA, object : StartActivityRegister.OnActivityResultListener {
            override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
                // Only RESULT_OK is passed on, so a cancelled pick calls nothing; the list is null
                // when the intent or its extra is absent.
                if (resultCode == Activity.RESULT_OK) {
                    onPickedGalleryImage(data?.getSerializableExtra(MediaPickerActivity.RESULT_MODEL) as ArrayList<MediaPickerItemModel>?)
                }
            }
        })
    }

    open fun onPickedGalleryImage(mediaList: ArrayList<MediaPickerItemModel>?) {}

    open fun onTakePictureImage(model: MediaPickerItemModel) {}
}
