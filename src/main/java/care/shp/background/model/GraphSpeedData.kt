/*
 * Speed point for graphs; open, and both values default to zero.
 */
package care.shp.background.model

import java.io.Serializable

open class GraphSpeedData(val dateTime: Long = 0, val speed: Double = 0.0): Serializable
