/*
 * Describes a POST that sends a single sensorCd to a fixed endpoint. Its RS declares no fields of
 * its own, so callers get only what BaseModel.RESPONSE carries.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class SensorExerciseModel : BaseModel<SensorExerciseModel.RQ, SensorExerciseModel.RS> {

    constructor(sensorCd: String) {
        setServiceAPI("/api/sensor/putTreadmill")
        setHttpMethod("POST")
        setRq(RQ(sensorCd))
    }

    class RS : BaseModel.RESPONSE() {
    }

    class RQ : BaseModel.REQUEST {
        var sensorCd: String? = null

        constructor(sensorCd: String) {
            this.sensorCd = sensorCd
        }

    }
}
