/*
 * Holds the id, time, repeat and on/off state shared by alarm records.
 */
package care.shp.background.model

import java.io.Serializable

open class BaseAlarmModel: Serializable {
    var id: Int = 0
    var time: String? = null
    var repeat: String? = null
    var isActive = false
}
