/*
 * Runs a password reset screen in three stages: the user picks a company or personal account,
 * proves ownership with a code sent by SMS (company) or by mail (personal), then sets a new
 * password. Button clicks go through onClick, which dispatches to requestAuthMail,
 * verifyAuthNumber or the password update request. Each request's listener moves the screen to the
 * next stage by toggling layouts and the next button's label. isCompanyType, isDrmtUser and
 * mailAuthSeq are set by earlier stages and read by later ones, so a type must be chosen before
 * any request is sent. A main-thread TimeHandler counts remainingSeconds down once per second and
 * shows a timeout dialog when it runs out.
 */
package care.shp.services.auth.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import care.shp.R
import care.shp.background.receiver.SMSReceiver
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.utils.DialogUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.BaseSpinnerAdapter
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.OTPCheckModel
import care.shp.model.server.PasswordUpdateModel
import care.shp.model.server.SendAuthMailModel

import java.lang.ref.WeakReference

/**
 * Implements View.OnClickListener itself, so findButtonAndBindClick can register the activity on
 * every bound view and onClick can dispatch by view id.
 */
class SearchPasswordActivity : BaseActivity(), View.OnClickListener {
    // Data
    private val timeHandler = TimeHandler(this)
    /**
     * Seconds left for the current code. stopTimer resets it to 180 for company or 599 for
     * personal before each start. The value -1 means expired, which both onClick and TimeHandler
     * test.
     */
    private var remainingSeconds = 180 // 3분 = 180초
    /**
     * Set by the two type choices. It selects the company path (SMS code, OTPCheckModel) or the
     * personal path (mail, SendAuthMailModel) in every request, listener cast and timer reset. It
     * must not change while a request is in flight, because idCheckListener casts the response by
     * it.
     */
    private var isCompanyType = false
    /**
     * Set when an auth response reports isDrmtUserYn == 1; verifyAuthNumber then sends the
     * alternate request form. Nothing here clears it.
     */
    private var isDrmtUser = false
    /**
     * Keeps the SMS receiver registered at most once, and lets onDestroy unregister only what was
     * registered. Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private var receiverRegistered = false
    /**
     * Sequence returned by the mail request. Personal verification and the personal password
     * update send it back.
     */
    private var mailAuthSeq = 0
    /**
     * Spinner entries, built on first use because getString needs the activity's resources, which
     * are not ready while fields are initialised.
     */
    private val emailTypesLazy by lazy { arrayOf(getString(R.string.common_samsung_email_type)) }
    private val smsReceiver: BroadcastReceiver = SMSReceiver()
    /**
     * Kept in a field so passwordUpdateListener can resend the same request when the response
     * reports an expired token.
     */
    private lateinit var passwordUpdateModel: PasswordUpdateModel

    // UI Views
    private lateinit var selectTypeLayout: LinearLayout
    private lateinit var authViewLayout: LinearLayout
    private lateinit var authChildLayout: LinearLayout
    private lateinit var buttonControlLayout: FrameLayout
    private lateinit var emailAuthLayout: LinearLayout
    private lateinit var emailAuthInput: EditText
    private lateinit var changePasswordLayout: LinearLayout
    private lateinit var certifyTitle: TextView
    private lateinit var companyInputLayout: LinearLayout
    private lateinit var directInputLayout: FrameLayout
    private lateinit var emailTypeSpinner: Spinner
    private lateinit var emailInput: EditText
    private lateinit var directDomainInput: EditText
    private lateinit var smsCodeInput: EditText
    private lateinit var authNumberLayout: LinearLayout
    private lateinit var smsCodeLayout: LinearLayout
    private lateinit var remainTimeText: TextView
    private lateinit var remainTimeTitle: TextView
    private lateinit var authMessage: TextView
    private lateinit var retryAuthMessage: TextView
    private lateinit var retryButton: Button
    private lateinit var sendAuthNumberButton: Button
    private lateinit var nextButton: Button
    private lateinit var newPasswordInput: EditText
    private lateinit var checkPasswordInput: EditText
    private lateinit var passwordNotEqualMessage: TextView

    // Listeners
    private val idCheckListener = object : IHTTPListener() {
        // The listed codes only show their dialog and leave the auth state as it is. Any other
        // code also, on the dialog's left button, stops the timer and hides the code entry area so
        // the user can request again.
        override fun <RQ, RS> onFail(rq: IBaseRequest<RQ, RS>?, code: String?, msg: String?, data: Any?) {
            when (code) {
                "E1001", "9205", "9206", "9244", "9243", "9242", "9223", "9241" -> {
                    DialogUtil.showFailDialog(mContext, code, null)
                }
                else -> {
                    DialogUtil.showFailDialog(mContext, code, object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            stopTimer()
                            setAuthNumberVisible(false)
                        }
                    })
                }
            }
        }

        override fun <RQ, RS> onSuccess(rq: IBaseRequest<RQ, RS>?, data: Any?, tokenExpired: Boolean) {
            // stopTimer resets remainingSeconds to the full duration for the current type, so
            // startTimer below counts from 180 or 599 even on a resend.
            stopTimer()

            if (isCompanyType) {
                // This cast must match the request that requestAuthMail sent for the same
                // isCompanyType.
                val rs = data as OTPCheckModel.RS
                if (rs.data?.isDrmtUserYn == 1) {
                    isDrmtUser = true
                    DialogUtil.showFailDialog(mContext, "9229", null)
                }
                // Company path: show the SMS code field. The next button is enabled later by the
                // code watcher once six characters are entered.
                smsCodeLayout.visibility = View.VISIBLE
                nextButton.setText(R.string.sign_up_do_auth)
                setAuthNumberVisible(true)
                startTimer()
            } else {
                val rs = data as SendAuthMailModel.RS
                if (rs.data?.isDrmtUserYn == 1) {
                    isDrmtUser = true
                    DialogUtil.showFailDialog(mContext, "9229", null)
                }
                // Personal path: keep mailAuthSeq for verification and the password update, hide
                // the SMS field and enable next at once, since there is no code to type.
                mailAuthSeq = rs.mailAuthSeq
                smsCodeLayout.visibility = View.GONE
                nextButton.setText(R.string.sign_up_do_auth_confirm)
                nextButton.isEnabled = true
                DialogUtil.showAlertDialog(mContext, resources.getString(R.string.sign_up_fail_msg_07), null)
                setAuthNumberVisible(true)
                startTimer()
            }
        }
    }

    /**
     * Handles verifyAuthNumber's response; on success it hides the auth inputs and switches to the
     * password change stage.
     */
    private val otpCheckListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(rq: IBaseRequest<RQ, RS>?, code: String?, msg: String?, data: Any?) {
            when (code) {
                "9205", "9206", "9244" -> {
                    DialogUtil.showFailDialog(mContext, code, null)
                }
                else -> {
                    DialogUtil.showFailDialog(mContext, code, object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            stopTimer()
                            setAuthNumberVisible(false)
                        }
                    })
                }
            }
        }

        override fun <RQ, RS> onSuccess(rq: IBaseRequest<RQ, RS>?, data: Any?, tokenExpired: Boolean) {
            stopTimer()
            authChildLayout.visibility = View.GONE
            changePasswordLayout.visibility = View.VISIBLE
            // This label marks the stage: onClick compares nextButton's text with it to choose
            // between verifying and updating the password. The button starts disabled until
            // updateNextButtonState sees input.
            nextButton.setText(R.string.common_dialog_btn_msg01)
            nextButton.isEnabled = false
        }
    }

    private val passwordUpdateListener = object : IHTTPListener() {
        // 9208 closes the screen on the left button; 9202 resets the code entry area like the
        // other listeners; any other code only shows the dialog.
        override fun <RQ, RS> onFail(rq: IBaseRequest<RQ, RS>?, code: String?, msg: String?, data: Any?) {
            when (code) {
                "9208" -> {
                    DialogUtil.showFailDialog(mContext, code, object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            finish()
                        }
                    })
                }
                "9202" -> {
                    DialogUtil.showFailDialog(mContext, code, object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            stopTimer()
                            setAuthNumberVisible(false)
                        }
                    })
                }
                else -> {
                    DialogUtil.showFailDialog(mContext, code, null)
                }
            }
        }

        override fun <RQ, RS> onSuccess(rq: IBaseRequest<RQ, RS>?, data: Any?, tokenExpired: Boolean) {
            // On an expired token the stored passwordUpdateModel is sent again with this same
            // listener. Otherwise the success dialog closes the screen on its left button.
            if (tokenExpired) {
                requestManager.sendRequest(mContext, passwordUpdateModel, this)
            } else {
                DialogUtil.showAlertDialog(mContext, getString(R.string.change_pwd_invalid_msg_06), object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        finish()
                    }
                })
            }
        }
    }

    // TimeHandler for countdown
    class TimeHandler(act: SearchPasswordActivity) : Handler(Looper.getMainLooper()) {
        /**
         * A weak reference, so messages queued on the main looper do not keep a destroyed activity
         * alive. Once the reference is cleared, handleMessage returns without requeuing and the
         * ticks stop.
         */
        private val weakActivity = WeakReference(act)

        /**
         * Each tick shows the current value, queues the next tick one second later, then
         * decrements. Example: from 180 the first tick shows " 03분 00초" and leaves 179. The tick
         * that shows " 00분 00초" leaves -1, which removes the already queued tick and shows the
         * timeout dialog, so 181 ticks run in all.
         */
        override fun handleMessage(msg: Message) {
            val activity = weakActivity.get() ?: return
            val minutes = activity.remainingSeconds / 60
            val seconds = activity.remainingSeconds % 60
            val timeText = String.format(AppUtil.getLocale(), " %02d분 %02d초", minutes, seconds)
            // This tick is queued before the expiry check, so that check has to remove it.
            sendEmptyMessageDelayed(0, 1000)
            activity.remainTimeText.text = timeText
            activity.remainTimeText.invalidate()
            activity.remainingSeconds--

            if (activity.remainingSeconds == -1) {
                removeMessages(0)
                activity.showTimeoutDialog()
            }
        }
    }

    /**
     * Dispatches by view id. The next button serves both verification and password update; its
     * label tells the two apart.
     */
    override fun onClick(v: View) {
        when (v.id) {

            R.id.ll_sign_up_company -> {
                isCompanyType = true
                setupCompanyMode()
            }
            R.id.ll_sign_up_person -> {
                isCompanyType = false
                setupPersonMode()
            }
            R.id.btn_send_auth_number -> {
                // Registered on the first send and left registered across resends until onDestroy.
                if (!receiverRegistered) {
                    val intentFilter = IntentFilter("android.provider.Telephony.SMS_RECEIVED")
                    // From Android 13 (TIRAMISU) an export flag can be passed. RECEIVER_EXPORTED
                    // lets the system's SMS broadcast, which comes from outside the app, reach the
                    // receiver.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(smsReceiver, intentFilter, Context.RECEIVER_EXPORTED)
                    } else {
                        registerReceiver(smsReceiver, intentFilter)
                    }
                    receiverRegistered = true
                }
                requestAuthMail()
            }
            // Retry reuses the same request path, and idCheckListener's success resets and
            // restarts the timer.
            R.id.btn_retry_auth -> {
                requestAuthMail()
            }
            R.id.btn_next -> {
                // After expiry, both verification and update are blocked until the user requests a
                // new code.
                if (remainingSeconds == -1) {
                    showTimeoutDialog()
                    return
                }

                val nextBtnTxt = getString(R.string.common_dialog_btn_msg01)
                // Equal to the label that otpCheckListener set on success, so this is the password
                // stage.
                if (nextBtnTxt == nextButton.text.toString()) {
                    val pw1 = newPasswordInput.text.toString()
                    val pw2 = checkPasswordInput.text.toString()

                    // A mismatch shows the inline message and stops here. The message is hidden
                    // again only on an attempt where both entries match.
                    if (pw1 != pw2) {
                        passwordNotEqualMessage.visibility = View.VISIBLE
                        return
                    } else {
                        passwordNotEqualMessage.visibility = View.GONE
                    }

                    // The password format is checked only after the two entries match.
                    if (!StringUtil.isValidPwd(newPasswordInput.text.toString())) {
                        DialogUtil.showAlertDialog(mContext, resources.getString(R.string.search_pwd_not_equal), null)
                        return
                    }

                    // The company update sends the built address and the SMS code; the personal
                    // update sends the typed address and mailAuthSeq. The model is stored in the
                    // field for a possible resend.
                    if (isCompanyType) {
                        passwordUpdateModel = PasswordUpdateModel(
                            buildEmail(),
                            smsCodeInput.text.toString(),
                            newPasswordInput.text.toString(),
                            "C02901"
                        )
                    } else {
                        passwordUpdateModel = PasswordUpdateModel(
                            emailAuthInput.text.toString(),
                            mailAuthSeq,
                            newPasswordInput.text.toString(),
                            "C02904"
                        )
                    }
                    requestManager.sendRequest(mContext, passwordUpdateModel, passwordUpdateListener)
                    return
                }

                // Any other label means the code stage is active.
                verifyAuthNumber()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_search_pwd)
        initActionBar(false, getString(R.string.login_find_pwd))

        // The action bar's left menu goes through onHandleBackPressed, so the timer stops there as
        // well.
        customActionBar?.let {
            it.setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
                override fun onClick() {
                    onHandleBackPressed()
                }
            })
        }
        // Must run before any click or watcher fires, since the lateinit views are assigned there.
        setView()
    }

    /**
     * Fills the type selection texts, binds the two type choices, then looks up every lateinit
     * view. The three buttons are searched from the content root because null is passed as the
     * container. The two password fields get watchers that drive updateNextButtonState.
     */
    private fun setView() {
        val selectTypeView = findViewById<View>(R.id.v_select_type)
        setTextById(selectTypeView, R.id.tv_select_type_title, R.string.sign_up_choice_02)
        setTextById(selectTypeView, R.id.tv_select_type_msg, R.string.sign_up_choice_guide_02)
        setTextById(selectTypeView, R.id.tv_company_title, R.string.sign_up_btb_02)
        setTextById(selectTypeView, R.id.tv_company_msg, R.string.sign_up_btb_guide_02)
        setTextById(selectTypeView, R.id.tv_person_title, R.string.sign_up_btc_02)
        setTextById(selectTypeView, R.id.tv_person_msg, R.string.sign_up_btc_guide_02)
        findButtonAndBindClick(selectTypeView, R.id.ll_sign_up_company)
        findButtonAndBindClick(selectTypeView, R.id.ll_sign_up_person)
        selectTypeLayout = selectTypeView.findViewById(R.id.ll_select_type)
        authViewLayout = findViewById(R.id.ll_auth_view)
        authChildLayout = findViewById(R.id.ll_auth_child)
        buttonControlLayout = findViewById(R.id.fm_btn_control)
        emailAuthLayout = findViewById(R.id.ll_input_email_auth)
        emailAuthInput = findViewById(R.id.et_input_email_auth)

        companyInputLayout = findViewById(R.id.ll_company_input)
        directInputLayout = findViewById(R.id.fl_direct_input)
        emailTypeSpinner = findViewById(R.id.sp_email_type)
        emailInput = findViewById(R.id.et_input_email)
        directDomainInput = findViewById(R.id.et_direct_input_domain)
        smsCodeInput = findViewById(R.id.et_sms_code)
        authNumberLayout = findViewById(R.id.ll_after_send_auth_number)
        smsCodeLayout = findViewById(R.id.ll_sms_code)
        remainTimeText = findViewById(R.id.tv_remain_time)
        remainTimeTitle = findViewById(R.id.tv_remain_time_title)
        authMessage = findViewById(R.id.tv_auth_msg)
        retryAuthMessage = findViewById(R.id.tv_retry_auth_msg)
        certifyTitle = findViewById(R.id.tv_certify_title)
        passwordNotEqualMessage = findViewById(R.id.tv_password_not_equal)

        changePasswordLayout = findViewById(R.id.ll_change_password_setting)

        retryButton = findButtonAndBindClick(null, R.id.btn_retry_auth) as Button
        sendAuthNumberButton = findButtonAndBindClick(null, R.id.btn_send_auth_number) as Button
        nextButton = findButtonAndBindClick(null, R.id.btn_next) as Button
        newPasswordInput = findTextViewWithWatcher(R.id.et_new_password) as EditText
        checkPasswordInput = findTextViewWithWatcher(R.id.et_check_password) as EditText
    }

    /**
     * Switches the layout to company mode and wires the address, domain and SMS code inputs. The
     * address and domain watchers recompute sendAuthNumberButton from buildEmail, so the button
     * reflects whichever of the two fields changed last.
     */
    private fun setupCompanyMode() {
        updateLayoutVisibility(true)
        updateAuthTexts(true)

        // Setup dropdown
        emailTypeSpinner.setSelection(0)
        // Items come from getEmailTypes, the lazily built array.
        emailTypeSpinner.adapter = BaseSpinnerAdapter(mContext, R.layout.layout_spinner_item, getEmailTypes().toList())
        emailTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        // Choosing the first entry clears the direct domain, so buildEmail falls
                        // back to the default domain string, and the address is rechecked.
                        directDomainInput.setText("")
                        directInputLayout.visibility = View.GONE
                        sendAuthNumberButton.isEnabled = StringUtil.isEmailPattern(buildEmail())
                    }
                    1 -> {
                        directInputLayout.visibility = View.VISIBLE
                        directDomainInput.requestFocus()
                        sendAuthNumberButton.isEnabled = false
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Setup SMS input
        smsCodeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Next is enabled only at exactly six characters; five typed characters leave it
                // off.
                nextButton.isEnabled = s.length == 6
            }
        })

        // Setup email input
        val emailFilter: InputFilter = StringUtil.createInputFilter("^[a-zA-Z0-9._-]+$")
        emailInput.filters = arrayOf(emailFilter)
        emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // An empty local part disables sending outright. Otherwise the full built address
                // must match the email pattern.
                sendAuthNumberButton.isEnabled = if (s.isNotEmpty()) {
                    StringUtil.isEmailPattern(buildEmail())
                } else {
                    false
                }
            }
        })

        // Setup direct domain input
        val domainFilter: InputFilter = StringUtil.createInputFilter("^[a-zA-Z0-9.-]+$")
        directDomainInput.filters = arrayOf(domainFilter)
        directDomainInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                sendAuthNumberButton.isEnabled = if (s.isNotEmpty()) {
                    StringUtil.isEmailPattern(buildEmail())
                } else {
                    false
                }
            }
        })
    }

    /**
     * Personal mode takes the whole address in one field, so its filter pattern includes '@'. The
     * send button follows StringUtil.isEmailPattern on the raw text, and is off when the field is
     * empty.
     */
    private fun setupPersonMode() {
        updateLayoutVisibility(false)
        updateAuthTexts(false)

        emailAuthInput.requestFocus()
        val emailFilter: InputFilter = StringUtil.createInputFilter("^[a-zA-Z0-9@\\.\\_\\-]+$")
        emailAuthInput.filters = arrayOf(emailFilter)
        emailAuthInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val emailString = s.toString()
                sendAuthNumberButton.isEnabled = if (StringUtil.isEmpty(emailString)) {
                    false
                } else {
                    StringUtil.isEmailPattern(emailString)
                }
            }
        })
    }

    override fun onDestroy() {
        // Queued ticks are removed before the activity goes away, and the receiver is unregistered
        // only if it was registered.
        if (timeHandler.hasMessages(0)) {
            stopTimer()
        }
        if (receiverRegistered) {
            unregisterReceiver(smsReceiver)
            receiverRegistered = false
        }
        super.onDestroy()
    }

    fun getEmailTypes(): Array<String> = emailTypesLazy

    override fun onHandleBackPressed() {
        // Stops the countdown before leaving, so no tick is left queued for a closing screen.
        stopTimer()
        super.onHandleBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent with a non-empty "message" extra fills the SMS code field. The elvis return
        // only handles the nullable result of the second read.
        if (StringUtil.isNotEmpty(intent.getStringExtra("message"))) {
            fillSmsCode(intent.getStringExtra("message") ?: return)
        }
    }

    /**
     * Sends the code request for the current type after an email pattern check. An invalid address
     * shows an alert and sends nothing. Both types report to idCheckListener, which casts the
     * response by isCompanyType.
     */
    private fun requestAuthMail() {
        if (isCompanyType) {
            if (StringUtil.isEmailPattern(buildEmail())) {
                requestManager.sendRequest(mContext, OTPCheckModel(buildEmail(), true), idCheckListener)
            } else {
                DialogUtil.showAlertDialog(mContext, resources.getString(R.string.sign_up_fail_msg_05), null)
            }
        } else {
            if (StringUtil.isEmailPattern(emailAuthInput.text.toString())) {
                requestManager.sendRequest(
                    mContext,
                    SendAuthMailModel(emailAuthInput.text.toString(), "C09502"),
                    idCheckListener
                )
            } else {
                DialogUtil.showAlertDialog(mContext, resources.getString(R.string.sign_up_fail_msg_05), null)
            }
        }
    }

    /**
     * Chooses among four request forms: company or personal, crossed with isDrmtUser. Company
     * needs a non-empty SMS code. Personal sends mailAuthSeq from the earlier mail response
     * instead of a typed code. Every form reports to otpCheckListener.
     */
    private fun verifyAuthNumber() {
        if (isCompanyType) {
            if (StringUtil.isEmailPattern(buildEmail())) {
                val authNumber = smsCodeInput.text.toString()
                if (StringUtil.isEmpty(authNumber)) {
                    DialogUtil.showAlertDialog(mContext, resources.getString(R.string.self_certification_input_auth_number), null)
                } else {
                    if (isDrmtUser) {
                        requestManager.sendRequest(mContext, OTPCheckModel(buildEmail(), authNumber, "C02901"), otpCheckListener)
                    } else {
                        requestManager.sendRequest(mContext, OTPCheckModel(buildEmail(), authNumber, true), otpCheckListener)
                    }
                }
            } else {
                DialogUtil.showAlertDialog(mContext, resources.getString(R.string.sign_up_fail_msg_05), null)
            }
        } else {
            if (StringUtil.isEmailPattern(emailAuthInput.text.toString())) {
                if (isDrmtUser) {
                    requestManager.sendRequest(
                        mContext,
                        OTPCheckModel(emailAuthInput.text.toString(), mailAuthSeq, "C02904"),
                        otpCheckListener
                    )
                } else {
                    requestManager.sendRequest(
                        mContext,
                        SendAuthMailModel(emailAuthInput.text.toString(), "C09502", mailAuthSeq),
                        otpCheckListener
                    )
                }
            } else {
                DialogUtil.showAlertDialog(mContext, resources.getString(R.string.sign_up_fail_msg_05), null)
            }
        }
    }

    // Helper functions
    fun setAuthNumberVisible(isVisible: Boolean) {
        // true shows the code area and next button in place of the send button. false reverses
        // this and clears any typed SMS code, so a new request starts empty.
        if (isVisible) {
            authNumberLayout.visibility = View.VISIBLE
            sendAuthNumberButton.visibility = View.GONE
            nextButton.visibility = View.VISIBLE
        } else {
            smsCodeInput.setText("")
            authNumberLayout.visibility = View.GONE
            sendAuthNumberButton.visibility = View.VISIBLE
            nextButton.visibility = View.GONE
        }
    }

    /**
     * The right button only resets remainingSeconds to the full duration for the type. No tick is
     * queued here, so the countdown resumes only when startTimer next runs.
     */
    private fun showTimeoutDialog() {
        if (isCompanyType) {
            DialogUtil.showAlertDialog(mContext, getString(R.string.otp_check_fail_msg_07), object : IDialogButtonListener() {
                override fun onRightClick() {
                    remainingSeconds = 180
                }
            })
        } else {
            DialogUtil.showAlertDialog(mContext, getString(R.string.common_dialog_email_auth_over_ten_minute), object : IDialogButtonListener() {
                override fun onRightClick() {
                    remainingSeconds = 599
                }
            })
        }
    }

    private fun startTimer() {
        // Sends an immediate first tick; from then on TimeHandler requeues itself every second.
        timeHandler.sendEmptyMessage(0)
    }

    fun stopTimer() {
        // Resets the counter to the type's full duration and drops any queued tick. Callers rely
        // on this reset happening before startTimer.
        remainingSeconds = if (isCompanyType) 180 else 599
        timeHandler.removeMessages(0)
    }

    private fun buildEmail(): String {
        return StringBuilder().apply {
            append(emailInput.text.toString())
            append('@')
            if (directDomainInput.text.toString() != "") {
                append(directDomainInput.text.toString())
            } else {
                append(getString(R.string.common_samsung_email_type))
            }
        }.toString()
    }

    /**
     * Puts the cursor at the end of the filled code. In company mode, setText also triggers the
     * code watcher, which enables next when the code has six characters.
     */
    private fun fillSmsCode(message: String) {
        smsCodeInput.setText(message)
        smsCodeInput.requestFocus()
        smsCodeInput.setSelection(message.length)
    }

    /**
     * Hooks a watcher so each edit of the field re-evaluates the next button.
     */
    fun findTextViewWithWatcher(viewId: Int): TextView {
        val textView = findViewById<TextView>(viewId)
        textView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateNextButtonState()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        return textView
    }

    fun updateNextButtonState() {
        // Enabled when either password field has text. Matching and format are checked later, in
        // onClick.
        val inputState = newPasswordInput.text.toString().length > 0 || checkPasswordInput.text.toString().length > 0
        nextButton.isEnabled = inputState
    }

    /**
     * A null container means the search starts from the content root. Returns the found view,
     * which callers cast to Button.
     */
    fun findButtonAndBindClick(containerView: View?, buttonId: Int): View {
        val view = containerView ?: findViewById<View>(android.R.id.content)
        return view.findViewById<View>(buttonId).apply {
            setOnClickListener(this@SearchPasswordActivity)
        }
    }

    /**
     * Swaps the button, timer and guide texts between the SMS wording (company) and the mail
     * wording (personal).
     */
    fun updateAuthTexts(isCompany: Boolean) {
        if (isCompany) {
            sendAuthNumberButton.setText(R.string.sign_up_send_auth_number)
            remainTimeTitle.setText(R.string.self_certification_input_available_time)
            certifyTitle.text = resources.getString(R.string.self_cert_view)
            retryButton.setText(R.string.self_certification_retry)
            retryAuthMessage.setText(R.string.self_certification_retry_message)
            authMessage.setText(R.string.self_certification_guide)
        } else {
            sendAuthNumberButton.setText(R.string.sign_up_send_auth_mail)
            remainTimeTitle.setText(R.string.self_certification_mail_input_available_time)
            retryButton.setText(R.string.self_certification_mail_retry)
            retryAuthMessage.setText(R.string.self_certification_mail_retry_message)
            certifyTitle.text = resources.getString(R.string.self_cert_email_view)
            authMessage.setText(R.string.email_certification_guide)
        }
    }

    /**
     * Same root fallback as findButtonAndBindClick when rootView is null.
     */
    fun setTextById(rootView: View?, viewId: Int, stringId: Int) {
        (rootView ?: findViewById<View>(android.R.id.content))
            .findViewById<TextView>(viewId).setText(getString(stringId))
    }

    fun updateLayoutVisibility(isCompany: Boolean) {
        // Hides the type selection and shows the auth area. Only one of the personal address field
        // and the company inputs is visible.
        selectTypeLayout.visibility = View.GONE
        authViewLayout.visibility = View.VISIBLE
        authChildLayout.visibility = View.VISIBLE
        emailAuthLayout.visibility = if (isCompany) View.GONE else View.VISIBLE
        companyInputLayout.visibility = if (isCompany) View.VISIBLE else View.GONE
        buttonControlLayout.visibility = View.VISIBLE
    }
}
