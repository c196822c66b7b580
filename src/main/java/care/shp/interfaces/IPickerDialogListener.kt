/*
 * Picker dialog listener with empty defaults for a string or hour-and-minute right click and a
 * left click.
 */
package care.shp.interfaces

abstract class IPickerDialogListener {
    open fun onRightClick(str: String) {}
    fun onRightClick(hour: Int, minute: Int){}
    open fun onLeftClick() {}
}
