/*
 * Holds one VOD program record as an immutable value; most properties are nullable strings, while
 * the set count and two long values are non-null.
 */
package care.shp.services.vod.model.data

import java.io.Serializable

/**
 * Serializable works here because every property is a String, Int or Long; the data class derives
 * equals, hashCode and copy from all twenty properties.
 */
data class VodProgramInfo(
    val exrcsRcmndSeq: String?,
    val exrcsPrgrmMn: String?,
    val exrcsPrgrmSn: String?,
    val exrcsTm: String?,
    val exrcsNm: String?,
    val exrcsLvl: String?,
    val exrcsSetUseYn: String?,
    val exrcsSet: Int,
    val exrcsMets: String?,
    val filePath: String?,
    val exerciseId: String?,
    val exrcsPrgrmTp: String?,
    val cntnt: String?,
    val exrcsGoal: String?,
    val detailInfoFilePath: String?,
    val prgDtl: String?,
    val prgDtlCd: String?,
    val clry: Long,
    val millis: Long,
    val afShowDtm: String?,
) : Serializable{
}
