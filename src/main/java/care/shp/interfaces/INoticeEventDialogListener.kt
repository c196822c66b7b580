/*
 * Notice dialog callbacks for an image tap and the left and right buttons.
 */
package care.shp.interfaces

interface INoticeEventDialogListener {
    fun onImageClick()

    fun onBtnLeft()

    fun onBtnRight()
}
