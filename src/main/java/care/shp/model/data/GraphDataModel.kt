/*
 * Serializable pair of a category string and an integer value.
 */
package care.shp.model.data

import java.io.Serializable

class GraphDataModel : Serializable {

    /**
     * 섭취구분
     */
    var basis: String? = null

    /**
     * 값
     */
    var value: Int = 0

}
