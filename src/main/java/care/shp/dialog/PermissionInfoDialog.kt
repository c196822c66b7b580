package care.shp.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView

import care.shp.R
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.ui.base.BaseDialog

/**
 * Tells the user which permissions the app is about to ask for and why, before the system
 * prompts (PermissionActivity). Left declines, right goes on to the requests. Uses the common
 * alert layout.
 */
class PermissionInfoDialog(context: Context, private val listener: IDialogButtonListener? = null) :
    BaseDialog(context, android.R.style.Theme_Material_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.widget_common_alertdialog_layout)
        // Only the buttons close it, so the permission flow always gets an answer.
        setCancelable(false)
        show(R.id.tv_dialog_title, context.getString(R.string.common_dialog_title))
        show(R.id.tv_dialog_message, context.getString(R.string.permission_info_message))
        show(R.id.btn_left, context.getString(R.string.common_dialog_btn_msg05)).setOnClickListener(this)
        show(R.id.btn_right, context.getString(R.string.common_dialog_btn_msg01)).setOnClickListener(this)
    }

    private fun show(id: Int, text: String): TextView =
        findViewById<TextView>(id).apply {
            this.text = text
            visibility = View.VISIBLE
        }

    override fun onClick(v: View) {
        if (isPreventClick()) return
        dismiss()
        when (v.id) {
            R.id.btn_left -> listener?.onLeftClick()
            R.id.btn_right -> listener?.onRightClick()
        }
    }
}
