/*
 * Holds one workplace and restaurant pairing; only the restaurant name is non-null.
 */
package care.shp.model.data

class CommonWorkPlaceRestaurantList {
    var workPlaceId: String? = null
    var workPlaceNm: String? = null
    var restaurantId: String? = null
    var restaurantNm: String = ""
}
