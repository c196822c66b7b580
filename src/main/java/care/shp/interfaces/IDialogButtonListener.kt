/*
 * Two-button dialog listener whose click handlers both default to doing nothing.
 */
package care.shp.interfaces

abstract class IDialogButtonListener {
    open fun onRightClick() {}
    open fun onLeftClick() {}
}
