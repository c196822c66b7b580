package care.shp.manager.model

import java.io.Serializable

/**
 * As a data class, readings with the same time, value and zone compare equal.
 */
data class HeartRateDataModel(
    val time: String, // 시간
    val value: Double,
    val zoneValue: Int // 심박존 구간 값
) : Serializable
