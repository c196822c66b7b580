/*
 * Describes a fixed GET request with no parameters and an empty body. Its reply carries a nullable
 * list of CommonWorkPlaceRestaurantList items that starts as null.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.CommonWorkPlaceRestaurantList

import java.util.ArrayList

class SearchRestaurantModel : BaseModel<SearchRestaurantModel.RQ, SearchRestaurantModel.RS>() {

    init {
        setServiceAPI("/api/users/workplace/list/basic")
        setHttpMethod("GET")
        setRq(RQ())
    }

    class RS : BaseModel.RESPONSE() {
        var workPlaceRestaurantList: ArrayList<CommonWorkPlaceRestaurantList>? = null
    }

    class RQ : BaseModel.REQUEST() {}
}
