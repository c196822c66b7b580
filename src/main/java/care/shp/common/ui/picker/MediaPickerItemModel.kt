package care.shp.common.ui.picker

import android.content.Context
import android.net.Uri
import care.shp.library.util.ImageUtil
import java.io.Serializable

/**
 * One gallery or camera item of the media picker. Id 0 is the camera tile. check and checkNumber
 * hold the selection state and its 1-based order.
 */
class MediaPickerItemModel(
    val id: Long = 0L,
    var uri: String = "",
    val type: MediaType = MediaType.IMAGE,
    var size: Long = 0L,
    val bucketId: String? = null,
    val dateTaken: Long = 0L,
    var orientation: Int = 0
) : Serializable {
    enum class MediaType { IMAGE, VIDEO }

    var check = false
    var checkNumber = 0

    /**
     * A copy of the image resized under maxByte, or null when it cannot be read.
     */
    fun getImageUnderMaxByte(context: Context, maxByte: Float): Uri? =
        ImageUtil.resizeImageFile(context, uri, maxByte)?.uri
}
