/*
 * Restaurant list listener with empty defaults for updating or deleting the entry at a position.
 */
package care.shp.interfaces

abstract class IRestaurantListListener {
    open fun updateList(position: Int) {}
    open fun deleteList(position: Int) {}
}
