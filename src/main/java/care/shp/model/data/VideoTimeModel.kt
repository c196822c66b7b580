package care.shp.model.data

import java.io.Serializable

/**
 * Both times are fixed strings; nothing here parses them.
 */
class VideoTimeModel(
    val playTime: String, val totalTime: String
) : Serializable
