/*
 * Holds one reading record, with step counts, distance, calories, heart rate, stress and motion
 * values keyed by a date string and a long. Each constructor fills a different subset of fields
 * and the rest keep their zero or null defaults, so callers must know which constructor built a
 * record before reading it.
 */
package care.shp.model.data

class BandRawDataModel {

    var date: String? = null
    var dateLong: Long = 0
    var bstep: Int = 0
    var distance: Float = 0f
    var calories: Int = 0
    var hrm: Int = 0
    var stress: Int = 0


    var time: Int = 0
    var speed: Float = 0f
    var altitude: Int = 0

    var mstep: Int = 0
    var type: String? = null
    /**
     * Starts as "f"; only the thirteen-argument constructor replaces it, and there it may be set
     * to null.
     */
    var dataSentYN: String? = "f"

    /**
     * Leaves mstep, speed, altitude and time at 0.
     */
    constructor(date: String?, dateLong: Long, bstep: Int, distance: Float, calories: Int, hrm: Int, stress: Int, type: String?) {
        this.date = date
        this.dateLong = dateLong
        this.bstep = bstep
        this.distance = distance
        this.calories = calories
        this.hrm = hrm
        this.stress = stress
        this.type = type
    }

    constructor(date: String?, dateLong: Long, mstep: Int, bstep: Int, distance: Float, calories: Int, hrm: Int, stress: Int, speed: Float, altitude: Int, time: Int, type: String?, dataSentYN: String?) {
        this.date = date
        this.dateLong = dateLong
        this.mstep = mstep
        this.bstep = bstep
        this.distance = distance
        this.calories = calories
        this.hrm = hrm
        this.stress = stress
        this.speed = speed
        this.altitude = altitude
        this.time = time
        this.type = type
        this.dataSentYN = dataSentYN
    }

    // type selects which field receives value; dataType is stored as the record type
    constructor(type: String, date: String?, dateLong: Long, value: Int, dataType: String) {
        this.date = date
        this.dateLong = dateLong
        this.type = dataType

        // A type matching neither constant, e.g. "x" with value 80, stores only the dates and
        // dataType and leaves hrm and mstep at 0.
        if (type == TYPE_URBAN_PPG) {
            this.hrm = value
        } else if (type == TYPE_MOBILE_STEP) {
            this.mstep = value
        }
    }

    companion object {
        const val TYPE_URBAN_PPG = "type_urban_ppg"
        const val TYPE_MOBILE_STEP = "type_mobile_step"
    }
}
