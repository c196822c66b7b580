/*
 * An immutable, Java-serializable record of one video clip entry.
 */
package care.shp.services.vod.model.data

import java.io.Serializable

/**
 * Only vdClpExrcsGoalNm and millis have no defaults, so every construction must pass both.
 */
data class VodInfo (
    val exrcsVdClpSeq: Int,
    val exrcsNm: String? = null,
    val exrcsTm: String? = null,
    val exrcsPrt: String? = null,
    val vdLnk: String? = null,
    val filePath: String? = null,
    val vdClpExrcsGoalNm: String?,
    val millis: Long
) : Serializable
