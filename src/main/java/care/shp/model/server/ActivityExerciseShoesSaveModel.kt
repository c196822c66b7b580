/*
 * Builds a POST request that modifies a shoe's use distance, sending the shoe seq and the distance
 * in the request body; the response adds no fields of its own.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import java.io.Serializable

class ActivityExerciseShoesSaveModel(seq: String?, useDistance: Double) : BaseModel<ActivityExerciseShoesSaveModel.RQ, ActivityExerciseShoesSaveModel.RS>(), Serializable {

    init {
        setServiceAPI("/api/setting/shoes/useDistance/modify")
        setHttpMethod("POST")

        // REQUEST 설정
        setRq(RQ(seq, useDistance));
    }

    class RQ(seq: String?, useDistance: Double) : REQUEST() {
        /**
         * May stay null, because the constructor accepts a null seq.
         */
        var seq: String? = null
        var useDistance: Double = 0.0

        init {
            this.seq = seq
            this.useDistance = useDistance
        }
    }

    class RS : RESPONSE()

    companion object {
        private const val serialVersionUID = 1L
    }
}
