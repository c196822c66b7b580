/*
 * Shows a centered, title-less two-button dialog that cannot be closed by tapping outside; left
 * and right clicks are forwarded to an IDialogButtonListener and then close the dialog.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import care.shp.R
import care.shp.interfaces.IDialogButtonListener

class CommonInfoGuideDialog(
    context: Context,
    private val isLeaveMember: Boolean,
    private val iDialog: IDialogButtonListener
) :
    Dialog(context), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val lp = WindowManager.LayoutParams()
        lp.gravity = Gravity.CENTER
        window?.attributes = lp
        setContentView(R.layout.widget_other_dialog_layout)

        initViews()
    }

    fun initViews() {
        val completeLayout = findViewById<LinearLayout>(R.id.ll_complete)
        val leaveMemberLayout = findViewById<LinearLayout>(R.id.rl_leave_member)
        val leaveMemberMsg = findViewById<TextView>(R.id.tv_leave_message)
        val btnLeft = findViewById<Button>(R.id.btn_left)
        val btnRight = findViewById<Button>(R.id.btn_right)

        // Only the leave-member case changes the content; otherwise the panels, message and button
        // labels keep what the layout file defines.
        if (isLeaveMember) {
            leaveMemberMsg.text =
                context.getString(R.string.leave_member_dialog_personal_message)
            completeLayout.visibility = View.GONE
            leaveMemberLayout.visibility = View.VISIBLE
            btnLeft.text = context.getString(R.string.common_dialog_btn_msg05)
            btnRight.text = context.getString(R.string.common_dialog_btn_msg01)
        }

        // Both buttons share this dialog's onClick, which tells them apart by view id.
        btnLeft.setOnClickListener(this)
        btnRight.setOnClickListener(this)
    }


    /**
     * The listener is called before dismiss, so it runs while the dialog is still showing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_left -> {
                iDialog.onLeftClick()
                dismiss()
            }
            R.id.btn_right -> {
                iDialog.onRightClick()
                dismiss()
            }
        }
    }
}
