/*
 * Shows a full-screen translucent dialog in which the user types a code into an InputCodeView and
 * hands it to the onInputCode callback. Showing requests the soft keyboard; dismissing clears
 * focus and hides it. Completing with empty text keeps the dialog open and shows a toast.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import care.shp.R
import care.shp.common.utils.ToastUtil
import care.shp.library.util.AppUtil
import care.shp.services.dashboard.menu.customview.InputCodeView

/**
 * Popup dialog for entering a code
 */
class InputCodeDialog(context: Context, val onInputCode: (String) -> Unit) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
    private lateinit var inputCodeView: InputCodeView
    private lateinit var errorMessageView: TextView

    /**
     * The views exist only after this runs, so dismiss needs onCreate to have run first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_code)
        inputCodeView = findViewById(R.id.inputCodeView)
        errorMessageView = findViewById(R.id.tv_error_msg)

        findViewById<Button>(R.id.btn_complete).setOnClickListener { onCompleteClicked(it) }
        findViewById<Button>(R.id.btn_cancel).setOnClickListener { onCancelClicked(it) }
    }

    override fun show() {
        // The soft input mode is set before super.show so the keyboard opens with the dialog.
        this.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        super.show()
    }

    override fun dismiss() {
        // Focus is cleared and the keyboard hidden before closing so it does not stay open over
        // the screen below.
        val currentFocusView = inputCodeView.currentFocusView
        if (currentFocusView != null) {
            currentFocusView.clearFocus()
            AppUtil.hideSoftKeyBoard(context, currentFocusView)
        }
        super.dismiss()
    }

    /**
     * The callback gets the non-empty text before the dialog closes.
     */
    private fun onCompleteClicked(view: View) {
        if (inputCodeView.getTextString().isNotEmpty()) {
            onInputCode.invoke(inputCodeView.getTextString())
            dismiss()
        } else {
            ToastUtil.toast(context, "코드를 입력해 주세요.")
        }
    }

    /**
     * Cancelling closes the dialog without calling onInputCode.
     */
    private fun onCancelClicked(view: View) {
        dismiss()
    }
}
