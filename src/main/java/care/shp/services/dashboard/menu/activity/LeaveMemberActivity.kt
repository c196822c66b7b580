/*
 * Runs a two-page account withdrawal flow: an agreement page whose checkbox gates the continue
 * button, and a password page whose leave button is enabled only for a valid-format password.
 * Members whose SNS type is one of two codes skip the password page and go straight to the
 * confirmation dialog. Otherwise the password is checked by request, and on success the same
 * dialog appears. Confirming sends the profile removal request, then clears app data and offers a
 * route to login. The shared pageState decides whether finish() closes the screen or returns to
 * the agreement page.
 */
package care.shp.services.dashboard.menu.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.dialog.CommonInfoGuideDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.PasswordCheckModel
import care.shp.model.server.RemoveMyProfileModel

class LeaveMemberActivity : BaseActivity(), View.OnClickListener {
    private lateinit var buttonContinue: Button
    private lateinit var buttonLeave: Button
    private lateinit var layoutLeaveAgreement: ViewGroup
    private lateinit var layoutCheckPassword: ViewGroup
    /**
     * Kept in a field so passwordListener can resend the same request after a token refresh; it is
     * assigned at each leave click before the request goes out.
     */
    private lateinit var passwordCheck: PasswordCheckModel
    private lateinit var etInputPassword: EditText
    /**
     * Held for the same resend-after-refresh reason as passwordCheck; assigned when the dialog's
     * right button is pressed.
     */
    private lateinit var removeProfileModel: RemoveMyProfileModel
    private var isSnsMember = false
    /**
     * -1 until setView runs, 0 for the agreement page, 1 for the password page; finish() reads it.
     */
    private var pageState = -1

    companion object{
        /**
         * Only builds the Intent; the caller must start it. A null snsType is stored as is and
         * later counts as a non-SNS member.
         */
        fun start(context: Context, snsType: String?): Intent {
            return Intent().apply {
                setClass(context, LeaveMemberActivity::class.java)
                putExtra("SNS_TYPE", snsType)
            }
        }
    }

    private fun updateContinueEnabled(button: Button, buttonView: CompoundButton, isChecked: Boolean) {
        button.isEnabled = isChecked
    }

    private fun toggleCheckBox(box: CheckBox, view: View) {
        box.isChecked = !box.isChecked
    }

    private fun setView() {
        // Edit Text
        val text = this.findViewById<EditText>(R.id.et_input_password)
        text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateButtonState(s)
            }
        })
        etInputPassword = text
        buttonContinue = this.findViewById(R.id.button_continue)
        buttonContinue.setOnClickListener(this)
        buttonLeave = this.findViewById(R.id.button_leave)
        buttonLeave.setOnClickListener(this)

        // Check Box
        val box = this.findViewById<CheckBox>(R.id.checkbox_agree_leave_member)
        // Continue is enabled exactly while the agreement box is checked; its starting state comes
        // from the layout.
        box.setOnCheckedChangeListener { buttonView, isChecked -> updateContinueEnabled(buttonContinue, buttonView, isChecked) }
        // Tapping anywhere on the agreement row flips the box, which in turn fires the listener
        // above.
        this.findViewById<View>(R.id.layout_agree_leave_member).setOnClickListener { v: View -> toggleCheckBox(box, v) }

        // Password
        layoutCheckPassword = this.findViewById(R.id.layout_check_password)
        layoutLeaveAgreement = this.findViewById(R.id.layout_leave_member)
        val snsType = intent.getStringExtra("SNS_TYPE")
        // Only these two exact codes mark an SNS member; any other value, including a missing
        // extra, leads to the password page.
        isSnsMember = (snsType == "C02902" || snsType == "C02903")
        if (isSnsMember) {
            // SNS members never see the password page, so continue takes the leave label to show
            // it leads straight to withdrawal.
            buttonContinue.text = buttonLeave.text
        }
        // ID Display
        this.findViewById<TextView>(R.id.text_id).hint = CommonUtil.getProfile(this)?.profile?.usrId
        showPage(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_leave_member)
        initSubPageActionBar(getString(R.string.setting_shp_leave))
        setView()
    }

    /**
     * While the password page shows, any finish() call returns to the agreement page; the activity
     * closes only from page 0 or before any page is set.
     */
    override fun finish() {
        if (pageState == 1) {
            showPage(0)
        } else {
            super.finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_continue -> {
                if (isSnsMember) {
                    showLeaveDialog()
                    return
                }
                showPage(1)
            }

            R.id.button_leave -> {
                // The password is read at click time, so edits after the button was enabled still
                // count.
                passwordCheck = PasswordCheckModel(password = etInputPassword.text.toString())
                requestManager.sendRequest(this, passwordCheck, passwordListener)
            }
        }
    }

    private fun updateButtonState(s: CharSequence) {
        // For example, empty input disables leave regardless of isValidPwd; non-empty input defers
        // entirely to isValidPwd.
        if (StringUtil.isNotEmpty(s.toString()) && StringUtil.isNotEmpty(s.toString())) {
            buttonLeave.isEnabled = StringUtil.isValidPwd(s.toString())
        } else {
            buttonLeave.isEnabled = false
        }
    }

    private val passwordListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, callBackParam: Any?, isRefreshToken: Boolean) {
            // A refresh result means the call must be repeated with the stored model and this same
            // listener; the dialog appears only on a non-refresh success.
            if (isRefreshToken) {
                requestManager.sendRequest(this@LeaveMemberActivity, passwordCheck, this)
            } else {
                showLeaveDialog()
            }
        }

        override fun <RQ, RS> onFail(
            request: IBaseRequest<RQ, RS>?,
            errorCode: String?,
            errorMsg: String?,
            callBackParam: Any?
        ) {
            // Only the error code is passed on; errorMsg is not shown.
            DialogUtil.showFailDialog(this@LeaveMemberActivity, errorCode, null)
        }
    }

    /**
     * Any state other than 0 shows the password page, so 1 is not the only value that reaches it.
     */
    private fun showPage(state: Int) {
        pageState = state
        if (state == 0) {
            layoutCheckPassword.visibility = View.GONE
            layoutLeaveAgreement.visibility = View.VISIBLE
            return
        }
        layoutCheckPassword.visibility = View.VISIBLE
        layoutLeaveAgreement.visibility = View.GONE
    }

    private fun showLeaveDialog() {
        // When the activity is not in the foreground, nothing is shown and no removal request is
        // sent.
        if (AppUtil.isForegroundActivity(this)) {
            CommonInfoGuideDialog(this, true, object : IDialogButtonListener() {
                override fun onRightClick() {
                    // A new model is created on each confirmation, replacing any earlier one that
                    // leaveListener might resend.
                    removeProfileModel = RemoveMyProfileModel()
                    requestManager.sendRequest(this@LeaveMemberActivity, removeProfileModel, leaveListener)
                }
            }).show()
        }
    }


    private val leaveListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, callBackParam: Any?, isRefreshToken: Boolean) {
            if (isRefreshToken) {
                requestManager.sendRequest(this@LeaveMemberActivity, removeProfileModel, this)
            } else {
                // App data is cleared before the alert appears; login is started only when the
                // alert's left button is pressed.
                CommonUtil.clearAppData(this@LeaveMemberActivity, false)
                DialogUtil.showAlertDialog(this@LeaveMemberActivity, getString(R.string.leave_member_success),
                    object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            IntentUtil.startLoginActivity(this@LeaveMemberActivity)
                        }
                    }
                )
            }
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, errorCode: String?, errorMsg: String?, callBackParam: Any?) {
            DialogUtil.showFailDialog(this@LeaveMemberActivity, errorCode, null)
        }
    }
}
