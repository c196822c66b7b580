/*
 * Holds one media folder's name, id and image count.
 */
package care.shp.common.ui.picker.model

data class MediaPickerBucketModel(
    var name: String?,
    var id: String?,
    var count: Int,
)
