/*
 * Lets the user change their password on a three-field form, checking each field as focus moves,
 * on done or next, or when the keyboard closes, and sending the request through the view model
 * once no field is flagged. Each field's selected state serves as its error flag: validateField
 * sets or clears it, shows the message from validateViewMap, and enables the modify button only
 * when all three flags are clear. onCreate runs initView before setView because setView reads the
 * lateinit views. Success shows a toast, returns RESULT_OK and finishes; an error shows a failure
 * dialog with its code.
 */
package care.shp.services.dashboard.menu.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.SpanUtil
import care.shp.library.util.StringUtil
import care.shp.services.dashboard.menu.viewmodel.PasswordChangeViewModel

import com.google.android.material.textfield.TextInputEditText

class PasswordChangeActivity : BaseActivity() {

    private lateinit var viewModel: PasswordChangeViewModel

    private lateinit var editCurrentPassword: TextInputEditText
    private lateinit var editNewPassword: TextInputEditText
    private lateinit var editNewPasswordConfirm: TextInputEditText
    private lateinit var textValidateCurrentPassword: TextView
    private lateinit var textValidateNewPassword: TextView
    private lateinit var textValidateNewPasswordConfirm: TextView
    private lateinit var buttonModify: Button

    // Maps each input's view id to the text view that shows its validation message
    private val validateViewMap = HashMap<Int, TextView>()


    /**
     * Validates on done, next or a back key event, then returns false so the keyboard's default
     * action, such as moving focus, still runs.
     */
    private val editorActionListener = OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || event.keyCode == KeyEvent.KEYCODE_BACK) {
            validateField(v as EditText)
        }
        false
    }

    /**
     * hasFocus is not checked, so a field is validated both when it gains focus and when it loses
     * it.
     */
    private val focusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        validateField(v as EditText)
    }


    private fun initView() {
        editCurrentPassword = findViewById(R.id.edit_current_password)
        editNewPassword = findViewById(R.id.edit_new_password)
        editNewPasswordConfirm = findViewById(R.id.edit_new_password_confirm)
        textValidateCurrentPassword = findViewById(R.id.text_validate_current_password)
        textValidateNewPassword = findViewById(R.id.text_validate_new_password)
        textValidateNewPasswordConfirm = findViewById(R.id.text_validate_new_password_confirm)
        buttonModify = findViewById(R.id.button_modify)
    }


    private fun setView() {
        // Any emitted value counts as success; the value itself is never read.
        viewModel.modifyResult.observe(this) {
            ToastUtil.toast(this, "비밀번호 재설정이 완료되었습니다.")
            setResult(RESULT_OK)
            finish()
        }

        viewModel.modifyErrorResult.observe(this) {
            DialogUtil.showFailDialog(this, it.code, null)
        }

        // Each label gets a red asterisk appended; see markAsRequired.
        markAsRequired(findViewById(R.id.text_current_password_label))
        markAsRequired(findViewById(R.id.text_new_password_label))
        markAsRequired(findViewById(R.id.text_new_password_confirm_label))

        // Keys are view ids, which validateField uses for lookup; a field whose id is missing gets
        // a null text view, and its message updates are skipped.
        validateViewMap[editCurrentPassword.id] = textValidateCurrentPassword
        validateViewMap[editNewPassword.id] = textValidateNewPassword
        validateViewMap[editNewPasswordConfirm.id] = textValidateNewPasswordConfirm

        // The activity itself is the click listener, handled by the onClick override below.
        buttonModify.setOnClickListener(this)
        editCurrentPassword.setOnEditorActionListener(editorActionListener)
        editNewPassword.setOnEditorActionListener(editorActionListener)
        editNewPasswordConfirm.setOnEditorActionListener(editorActionListener)

        editCurrentPassword.onFocusChangeListener = focusChangeListener
        editNewPassword.onFocusChangeListener = focusChangeListener
        editNewPasswordConfirm.onFocusChangeListener = focusChangeListener

        // Validate the focused field once the keyboard is hidden
        findViewById<View>(R.id.root).addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, _ ->
            if (bottom >= DisplayUtil.screenHeight && currentFocus is EditText) {
                val view = currentFocus as EditText
                validateField(view)
            }
        }
    }


    override fun onClick(v: View) {
        if (v.id == R.id.button_modify) {
            // Only the current and new passwords are sent; the confirmation is compared locally in
            // validateField. If any field is still flagged, the button is disabled instead.
            if (!editCurrentPassword.isSelected && !editNewPassword.isSelected && !editNewPasswordConfirm.isSelected) {
                viewModel.requestModify(this, editCurrentPassword.text.toString(), editNewPassword.text.toString())
            } else {
                buttonModify.isEnabled = false
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_change)
        initSubPageActionBar(getString(R.string.profile_reset_password))

        viewModel = PasswordChangeViewModel.create(this)
        initView()
        setView()
    }


    override fun onHandleBackPressed() {
        // Back always reports RESULT_CANCELED before closing.
        setResult(RESULT_CANCELED)
        super.finish()
    }


    /**
     * Checks run in order: empty, consecutive characters, password rule, then for either
     * new-password field a match against the other. The first failure flags the field, shows its
     * message, disables the button and returns false.
     */
    private fun validateField(v: EditText?): Boolean {
        if (v == null) {
            return false
        }

        val id = v.id
        val textView = validateViewMap[id]
        val value = v.text?.toString()

        // A null value from the text is treated like an empty one.
        if (value == null || value.isEmpty()) {
            v.isSelected = true
            textView?.visibility = View.VISIBLE

            if (v == editCurrentPassword) {
                textView?.text = "현재 비밀번호를 입력해 주세요."
            } else if (v == editNewPassword) {
                textView?.text = "새 비밀번호를 입력해 주세요."
            } else if (v == editNewPasswordConfirm) {
                textView?.text = "새 비밀번호를 다시 입력해 주세요."
            }

            buttonModify.isEnabled = false
            return false

        } else if (!StringUtil.notConsecutiveNumbers(value)) {
            v.isSelected = true
            textView?.visibility = View.VISIBLE
            textView?.text = "3자리 이상 연속되는 숫자 또는 문자열은 사용할 수 없습니다."
            buttonModify.isEnabled = false
            return false

        } else if (!StringUtil.isValidPwd(value)) {
            v.isSelected = true
            textView?.visibility = View.VISIBLE
            textView?.text = "영문, 숫자, 특수문자를 조합하여 입력해주세요 (8~32자)"
            buttonModify.isEnabled = false
            return false

        } else {
            v.isSelected = false
            textView?.text = ""
            textView?.visibility = View.GONE

            // The mismatch is always flagged on the confirm field, even when validating the new
            // field. Example: new is "abcd123!" and confirm is still empty, so the strings differ
            // and confirm shows the mismatch message.
            if (v != editCurrentPassword) {
                val newPassword = editNewPassword.text.toString()
                val confirm = editNewPasswordConfirm.text.toString()
                if (newPassword != confirm) {
                    editNewPasswordConfirm.isSelected = true
                    textValidateNewPasswordConfirm.visibility = View.VISIBLE
                    textValidateNewPasswordConfirm.text = "새 비밀번호가 일치하지 않습니다."
                    buttonModify.isEnabled = false
                    return false
                } else {
                    editNewPasswordConfirm.isSelected = false
                    textValidateNewPasswordConfirm.text = ""
                    textValidateNewPasswordConfirm.visibility = View.GONE
                }
            }

            // Only this field was rechecked; a flag left on another field keeps the button
            // disabled.
            if (!editCurrentPassword.isSelected && !editNewPassword.isSelected && !editNewPasswordConfirm.isSelected) {
                buttonModify.isEnabled = true
            }
            return true
        }
    }


    /**
     * Colors only the appended asterisk: a label "Password" becomes "Password*", of length 9, and
     * the span covers index 8 to 9.
     */
    private fun markAsRequired(textView: TextView) {
        val custom = "${textView.text}*"
        textView.text = SpanUtil.setColorSpan(custom, getColor(R.color.color_ff3939), custom.length - 1, custom.length)
    }
}
