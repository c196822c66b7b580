/*
 * A dialog fragment pinned to the bottom of the screen that shows a list of image strings in an
 * ImageSliderView, with one button on each side. newInstance puts the image list and both button
 * labels into the arguments bundle and stores the callbacks in fields on the instance.
 * onCreateDialog reads those arguments, inflates the layout and connects the buttons and the
 * slider to the callbacks. onStart then stretches the window, pins it to the bottom and makes it
 * non-cancelable, and onResume loads the same list into the slider again.
 */
package care.shp.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import androidx.fragment.app.DialogFragment
import care.shp.R
import care.shp.common.customview.ImageSliderView
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.DisplayUtil
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions

class BottomImageListDialog : DialogFragment() {
    private lateinit var imageSlider: ImageSliderView

    /**
     * Starts empty, so onResume has a list to pass even when no arguments were set.
     */
    private var imageList: ArrayList<String> = arrayListOf()

    private var leftButtonText: String? = null
    private var rightButtonText: String? = null

    private var dialogButtonListener: IDialogButtonListener? = null
    /**
     * Receives the slider index and the image string at that index, or null when the index is
     * outside imageList.
     */
    private var imageSelectedListener: ((Int, String?) -> Unit)? = null

    /**
     * The listener is told first, and then the dialog closes even if no listener is set.
     */
    private fun onLeftButtonClick(view: View) {
        dialogButtonListener?.onLeftClick()

        dismiss()
    }

    private fun onRightButtonClick(view: View) {
        dialogButtonListener?.onRightClick()

        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (arguments != null) {
            // The !! throws if arguments exist but hold no image list, although newInstance always
            // puts one in.
            imageList = requireArguments().getStringArrayList(EXTRA_IMAGE_LIST)!!
            // The button labels were stored with putSerializable, so they are read back with
            // getSerializable and cast.
            leftButtonText = requireArguments().getSerializable(EXTRA_LEFT_BUTTON_TEXT) as String?
            rightButtonText = requireArguments().getSerializable(EXTRA_RIGHT_BUTTON_TEXT) as String?
        }

        // No parent is given because the view is handed to AlertDialog.Builder, and the window
        // size is set later in onStart.
        val content = this.layoutInflater.inflate(R.layout.dialog_bottom_image_list, null, false)

        content.findViewById<Button>(R.id.button_left).also {
            it.text = leftButtonText
            it.setOnClickListener { button -> onLeftButtonClick(button) }
        }
        content.findViewById<Button>(R.id.button_right).also {
            it.text = rightButtonText
            it.setOnClickListener { button -> onRightButtonClick(button) }
        }
        imageSlider = content.findViewById<ImageSliderView>(R.id.image_slider).also {
            // getOrNull turns an index past the end of the list into a null string instead of an
            // exception.
            it.setOnItemSelectedListener { index ->
                imageSelectedListener?.invoke(index, imageList.getOrNull(index))
            }

            val cornerPx = DisplayUtil.convertDpToPixel(16f).toFloat()
            // GranularRoundedCorners takes top-left, top-right, bottom-right and bottom-left in
            // that order, so only the two top corners get the 16dp radius.
            it.setGlideRequestOption(RequestOptions().transform(MultiTransformation(GranularRoundedCorners(cornerPx, cornerPx, 0f, 0f))))

            it.setData(imageList)
        }

        return AlertDialog.Builder(context).setView(content).create()
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume and reloads the slider with the same list. It relies on
        // onCreateDialog having already set the lateinit imageSlider.
        imageSlider.setData(imageList)
    }

    override fun onStart() {
        super.onStart()

        // Done in onStart, when the dialog window exists. It gives full width, bottom gravity and
        // a transparent background, so only the inflated layout's own shape shows.
        this.dialog?.also {
            it.window?.also { window ->
                window.setLayout(MATCH_PARENT, WRAP_CONTENT)
                window.attributes.width = MATCH_PARENT
                window.setGravity(Gravity.BOTTOM)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }

        // Back presses and outside touches no longer close the dialog, so only the two buttons
        // dismiss it.
        this.isCancelable = false
    }

    fun setCallback(onDialogAction: IDialogButtonListener? = null, onImageSelectedListener: ((Int, String?) -> Unit)? = null) {
        dialogButtonListener = onDialogAction
        imageSelectedListener = onImageSelectedListener
    }

    companion object {
        private const val EXTRA_IMAGE_LIST = "imageList"
        private const val EXTRA_LEFT_BUTTON_TEXT = "leftButtonText"
        private const val EXTRA_RIGHT_BUTTON_TEXT = "rightButtonText"

        const val TAG = "BottomImageListDialog"

        /**
         * The callbacks go into fields, not into the arguments bundle. Only the image list and the
         * labels are written to args.
         */
        fun newInstance(imageList: ArrayList<String>, leftButtonText: String, rightButtonText: String, onDialogAction: IDialogButtonListener? = null, onImageSelectedListener: ((Int, String?) -> Unit)? = null): DialogFragment = BottomImageListDialog().apply {
            val args = Bundle().apply {
                putStringArrayList(EXTRA_IMAGE_LIST, imageList)
                putSerializable(EXTRA_LEFT_BUTTON_TEXT, leftButtonText)
                putSerializable(EXTRA_RIGHT_BUTTON_TEXT, rightButtonText)
            }

            setCallback(onDialogAction, onImageSelectedListener)

            arguments = args
        }
    }
}
