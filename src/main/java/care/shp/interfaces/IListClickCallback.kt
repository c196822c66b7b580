/*
 * Reports a clicked list item by its position in the list.
 */
package care.shp.interfaces

interface IListClickCallback {
    fun onItemClicked(position:Int)
}
