package care.shp.background.wearable.galaxy.model

import java.io.Serializable

/**
 * Class : HeartRateData
 * - Heart rate Data
 * @param time Heart rate time String
 * @param value Heart rate value
 * @param zoneValue Heart rate zone value
 */
data class HeartRateData(
    val time: String,
    val value: Double,
    val zoneValue: Int
) : Serializable
