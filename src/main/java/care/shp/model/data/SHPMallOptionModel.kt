/*
 * Serializable holder of an option group sequence, an option sequence and a quantity that starts
 * at zero.
 */
package care.shp.model.data

import java.io.Serializable

class SHPMallOptionModel : Serializable {
    var optnGrpSeq: String? = null
    var optnSeq: String? = null
    var qnty = 0

}
