/*
 * An immutable value record of one exercise session's figures, with equality, hashing and copy
 * generated by the data class; it has no behaviour of its own.
 */
package care.shp.services.vod.model.data

/**
 * Only exrcsId and exrcsNm may be null. exrcsPrgrmMn sits between hrmZone4Tm and hrmZone5Tm, so
 * positional construction and destructuring must follow that order.
 */
data class VodExerciseInfo (
    val exrcsType: String,
    val exrcsMnt: Int,
    val clry: Double,
    val exrcsId: String?,
    val exrcsNm: String?,
    val exrcsAvgSpd: String,
    val exrcsMvDstnc: String,
    val exrcsHrtbtMax: Double,
    val exrcsHrtbtMin: Double,
    val exrcsHrtbtAvg: Double,
    val exrcsFatBunMm: Double,
    val exrcsMuclSrngMm: Double,
    val exrcsStrtTm: String,
    val exrcsEndTm: String,
    val hrmZone1Tm: Int,
    val hrmZone2Tm: Int,
    val hrmZone3Tm: Int,
    val hrmZone4Tm: Int,
    val exrcsPrgrmMn: String,
    val hrmZone5Tm: Int,
)
