/*
 * Shows a styled alert with an icon, a message and up to two buttons, and it is not closed by
 * tapping outside. The content view is set in init, while the setters only store button labels and
 * callbacks. setView applies them to the views, and show calls it after super.show(), so settings
 * made after show appear only when show runs again.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import care.shp.R

class CommonIconDialog(context: Context, @DrawableRes imgRes: Int, private val message: String) :
    Dialog(
        context, R.style.IconDialogTheme
    ) {
    private var iconResId: Int? = imgRes

    /**
     * The positive button defaults to a string-resource label; the negative label starts null, so
     * that button stays hidden unless setNegativeBtn gives it a label.
     */
    private var positiveBtnText: String? = context.getString(R.string.common_dialog_btn_msg01)
    private var negativeBtnText: String? = null

    private var positiveCallback: (() -> Unit)? = null
    private var negativeCallback: (() -> Unit)? = null

    init {
        //배경 클릭해도 안꺼지게 설정.
        setCanceledOnTouchOutside(false)

        setContentView(R.layout.widget_icon_common_alertdialog_layout)
    }

    override fun show() {
        super.show()
        setView()
    }

    /**
     * A null label hides the button; any click dismisses the dialog before running the callback,
     * which may be null.
     */
    fun setupButton(buttonResId: Int, label: String?, clickCallback: (() -> Unit)?) {
        findViewById<Button>(buttonResId).apply {
            if (label != null) {
                text = label
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }

            setOnClickListener {
                dismiss()
                clickCallback?.invoke()
            }
        }
    }

    fun setNegativeBtn(label: String? = null, clickCallback: (() -> Unit)? = null) {
        negativeBtnText = label
        negativeCallback = clickCallback
    }

    fun setPositiveBtn(label: String? = null, clickCallback: () -> Unit) {
        positiveBtnText = label
        positiveCallback = clickCallback
    }

    fun setView() {
        if (iconResId != null) {
            findViewById<ImageView>(R.id.img_popup_icon).apply {
                setImageResource(iconResId!!)
            }
        }
        findViewById<TextView>(R.id.tv_dialog_message).apply {
            text = message
        }

        setupButton(R.id.btn_negative, negativeBtnText, negativeCallback)
        setupButton(R.id.btn_positive, positiveBtnText, positiveCallback)

    }
}
