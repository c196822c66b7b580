/*
 * Holds one image's URL, title, date-time text and attachment sequence number, and can be
 * Java-serialized.
 */
package care.shp.services.challenge.model.data

import java.io.Serializable

data class ImageDetailModel(
    val url: String? = null,
    val title: String? = null,
    val dateTime: String? = null,
    val attachSeq: Int = 0,
) : Serializable
