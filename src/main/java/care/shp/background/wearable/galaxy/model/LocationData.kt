package care.shp.background.wearable.galaxy.model

import java.io.Serializable

/**
 * Class : LocationData
 * - A location point sent by the watch during an exercise
 * @param time Location time in milliseconds
 * @param lat Latitude
 * @param lon Longitude
 */
data class LocationData(
    val time: Long,
    val lat: Double,
    val lon: Double
) : Serializable
