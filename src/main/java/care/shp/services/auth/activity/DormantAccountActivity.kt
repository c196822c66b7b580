/*
 * Runs a two-step email verification screen that, once the server accepts, shows a success alert
 * and returns to the login screen. The user first picks the company or personal route, and
 * isCompanySignUp then decides the branch in almost every method. Company users build an address
 * from a local part plus a chosen or typed domain, request a code and enter six digits, which can
 * also arrive through onNewIntent. Personal users type a full address and request a mail, and the
 * server returns a mailAuthSeq. Both requests report to idCheckListener, which reveals the code
 * area and starts the TimeHandler countdown, and the confirm step reports to otpCheckListener.
 */
package care.shp.services.auth.activity

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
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
import care.shp.common.utils.IntentUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.BaseSpinnerAdapter
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.OTPCheckModel
import care.shp.model.server.SendAuthMailModel

import java.lang.ref.WeakReference

class DormantAccountActivity : BaseActivity() {

    companion object {
        /**
         * Countdown length in seconds for the company code route; 180 is first shown as " 03분
         * 00초".
         */
        private const val CODE_LIMIT_TIME = 180
        /**
         * Countdown length in seconds for the personal mail route; 599 is first shown as " 09분
         * 59초".
         */
        private const val EMAIL_AUTH_LIMIT_TIME = 599
    }

    lateinit var selectTypeLayout: LinearLayout
    lateinit var authViewLayout: LinearLayout
    lateinit var authChildLayout: LinearLayout
    lateinit var btnControlFrame: FrameLayout

    lateinit var inputEmailAuthLayout: LinearLayout
    lateinit var inputEmailAuth: EditText
    lateinit var companyInputLayout: LinearLayout
    lateinit var directInputLayout: FrameLayout
    lateinit var emailTypeSpinner: Spinner
    lateinit var emailInput: EditText
    lateinit var directDomainInput: EditText
    lateinit var authNumberLayout: LinearLayout
    lateinit var smsCodeLayout: LinearLayout
    lateinit var smsCodeInput: EditText
    lateinit var remainTimeView: TextView
    lateinit var remainTimeTitleView: TextView
    lateinit var retryButton: Button
    lateinit var sendAuthButton: Button
    lateinit var nextButton: Button
    lateinit var authMsgView: TextView
    lateinit var retryAuthMsgView: TextView
    lateinit var certifyTitleView: TextView

    /**
     * Set by the two type-selection rows in onClick and read by nearly every method to pick the
     * code route (true) or the mail route (false).
     */
    var isCompanySignUp: Boolean = false
    /**
     * Sequence number returned with a successful mail request and sent back in the personal
     * confirm request instead of a typed code.
     */
    var mailAuthSeq: Int = 0

    /**
     * Seconds left on the countdown, shared with TimeHandler. The value -1 means the time ran out,
     * and onClick checks for it before confirming.
     */
    var remainSeconds = CODE_LIMIT_TIME
    /**
     * Spinner entries filled in onCreate: index 0 is the default domain and index 1 is direct
     * input, matching the positions tested in showCompanyView.
     */
    var emailTypes: ArrayList<String> = ArrayList()

    /**
     * Created with this activity; its messages with what = 0 drive the one-second countdown.
     */
    val timeHandler = TimeHandler(this)
    val smsReceiver: BroadcastReceiver = SMSReceiver()
    /**
     * Keeps the SMS receiver from being registered twice and tells onDestroy whether it must
     * unregister it.
     */
    var receiverRegistered = false

    // 휴면회원해제 > OTP 검증 > 휴면회원해제 성공 Alert 노출 > 로그인 화면으로 이동
    val otpCheckListener = object : IHTTPListener() {
        // The listed codes get a dialog whose left button stops the countdown and hides the code
        // area so the user can request again. Any other code gets a plain dialog with no action.
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            when (code) {
                "9202",
                "9203",
                "9231",
                "9207",
                "9230",
                "9204"
                -> {
                    // 타이머 정지 후 인증번호 입력 영역 초기화
                    DialogUtil.showFailDialog(mContext, code, object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            stopTimer()
                            setAuthNumberVisible(false)
                        }
                    })
                }
                else -> DialogUtil.showFailDialog(mContext, code, null)
            }
        }

        // Stops the countdown first so no timeout dialog can appear over the success alert.
        // Dismissing that alert opens login and finishes this screen.
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            stopTimer()
            DialogUtil.showAlertDialog(mContext, resources.getString(R.string.login_dormant_account_success), object : IDialogButtonListener() {
                override fun onLeftClick() {
                    moveToLogin()
                }
            })
        }
    }

    /**
     * Passes the pending deep-link data on to login, then finishes so back does not return here.
     */
    fun moveToLogin() {
        IntentUtil.startLoginActivity(mContext, mDeepLinkData)
        finish()
    }

    // 인증번호/인증메일 요청 결과 처리
    val idCheckListener = object : IHTTPListener() {
        // The listed codes only show a dialog and leave the current state as it is. Code "9201"
        // sends the user to login. Every other code resets the code area and the timer when the
        // dialog is dismissed.
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            when (code) {
                "E1001",
                "9205",
                "9206",
                "9244",
                "9243",
                "9242",
                "9223",
                "9241"
                -> DialogUtil.showFailDialog(mContext, code, null)
                "9201" -> {
                    // 로그인 화면으로 이동
                    DialogUtil.showFailDialog(mContext, code, object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            moveToLogin()
                        }
                    })
                }
                else -> DialogUtil.showFailDialog(mContext, code, object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        stopTimer()
                        setAuthNumberVisible(false)
                    }
                })
            }
        }

        // stopTimer resets remainSeconds to the full limit for the current route, so a retry
        // restarts the countdown from the top and does not continue the old one.
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            stopTimer()
            if (isCompanySignUp) {
                // 인증 번호 입력 화면이 노출됨
                (result as OTPCheckModel.RS).data?.apply {
                    if (isDrmtUserYn == 1) {
                        isDormantUser = true
                    }
                }
                // Company route: the six-digit field is shown, and nextButton is enabled later by
                // the smsCodeInput watcher.
                smsCodeLayout.visibility = View.VISIBLE
                nextButton.setText(R.string.sign_up_do_auth)
            } else {
                // 인증 번호 입력 화면이 노출되고 버튼도 반영되어야함
                val rs = result as SendAuthMailModel.RS
                rs.data?.apply {
                    if (isDrmtUserYn == 1) {
                        isDormantUser = true
                    }
                }
                mailAuthSeq = rs.mailAuthSeq
                smsCodeLayout.visibility = View.GONE
                nextButton.setText(R.string.sign_up_do_auth_confirm)
                nextButton.isEnabled = true
                DialogUtil.showAlertDialog(mContext, resources.getString(R.string.sign_up_fail_msg_07), null)
            }
            setAuthNumberVisible(true)
            // 인증시간 타이머 시작
            startTimer()
        }
    }

    /**
     * Gates both confirm requests in checkAuthNumber. It is set only from a successful request
     * response whose isDrmtUserYn equals 1.
     */
    var isDormantUser: Boolean = false
    val inputEmail: String
        get() = StringBuilder().apply {
            append(emailInput.text.toString())
            append('@')
            if ("" != directDomainInput.text.toString()) {
                append(directDomainInput.text.toString())
            } else {
                append(getString(R.string.common_samsung_email_type))
            }
        }.toString()

    override fun onClick(v: View) {
        when (v.id) {
            // Choosing a type only sets the route and rebuilds the visible views. Nothing is
            // requested yet.
            R.id.ll_sign_up_company -> {
                isCompanySignUp = true
                showCompanyView()
            }
            R.id.ll_sign_up_person -> {
                isCompanySignUp = false
                showPersonalView()
            }
            R.id.btn_send_auth_number -> {
                // The SMS receiver is registered on the first code request only. From API 33 it is
                // registered with RECEIVER_EXPORTED so it can get the system SMS broadcast, and
                // onDestroy unregisters it.
                if (!receiverRegistered) {
                    val filter = IntentFilter("android.provider.Telephony.SMS_RECEIVED")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        this.registerReceiver(smsReceiver, filter, RECEIVER_EXPORTED)
                    } else {
                        this.registerReceiver(smsReceiver, filter)
                    }
                    receiverRegistered = true
                }
                requestAuthNumber()
            }
            // Retry goes straight to a new request without touching the receiver, which was
            // registered by the first send.
            R.id.btn_retry_auth -> requestAuthNumber()
            R.id.btn_next -> {
                // 인증하기 버튼을 클릭하면 서버 OTP 체크 API 호출 | 인증시간 끝나고 눌렀을때 타임 아웃 안내 메시지
                if (remainSeconds == -1) {
                    showTimeoutDialog()
                } else {
                    checkAuthNumber()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_search_pwd)
        // The insertion order fixes the spinner positions: 0 is the default domain and 1 is direct
        // input.
        emailTypes.add(getString(R.string.common_samsung_email_type))
        emailTypes.add(getString(R.string.common_direct_email_type))
        initActionBar(false, getString(R.string.dormant_account_title))
        getCustomActionBar()?.apply {
            setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
                override fun onClick() {
                    onHandleBackPressed()
                }
            })
        }
        // Binds all lateinit views. It must finish before any click or listener touches them, or
        // the access throws.
        setView()
    }

    override fun onDestroy() {
        // Cancels any pending tick so TimeHandler does not post again for a screen that is gone.
        if (timeHandler.hasMessages(0)) {
            stopTimer()
        }
        if (receiverRegistered) {
            unregisterReceiver(smsReceiver)
            receiverRegistered = false
        }
        super.onDestroy()
    }

    override fun onHandleBackPressed() {
        // Clears pending ticks before leaving so no timeout dialog fires while the screen goes
        // away.
        stopTimer()
        super.onHandleBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Fills the code field only when the delivered intent has a non-empty "message" extra,
        // which also keeps the non-null assertion in fillSmsCode from failing.
        if (StringUtil.isNotEmpty(intent.getStringExtra("message"))) {
            fillSmsCode(intent.getStringExtra("message"))
        }
    }

    // 인증하기 버튼을 클릭하면 서버 OTP 체크 API 호출
    fun checkAuthNumber() {
        // Company route: the address must match the email pattern and the code must not be empty
        // before the code and the "C02901" type are sent.
        if (isCompanySignUp) {
            if (StringUtil.isEmailPattern(inputEmail)) {
                val otpNo = smsCodeInput.text.toString()
                if (StringUtil.isEmpty(otpNo)) {
                    DialogUtil.showAlertDialog(mContext, resources.getString(R.string.self_certification_input_auth_number), null)
                    return
                }
                if (isDormantUser) {
                    // e-mail ID + OTP 정보 포함하여 전송
                    requestManager.sendRequest(mContext, OTPCheckModel(inputEmail, otpNo, "C02901"), otpCheckListener)
                }
            } else {
                DialogUtil.showAlertDialog(mContext, resources.getString(R.string.sign_up_fail_msg_05), null)
            }
        } else {
            // Personal route: no code is typed. The typed address is sent with the mailAuthSeq
            // saved from the mail request and the "C02904" type.
            if (StringUtil.isEmailPattern(inputEmailAuth.text.toString())) {
                if (isDormantUser) {
                    // e-mail + 메일 인증 seq 정보 포함하여 호출
                    requestManager.sendRequest(mContext, OTPCheckModel(inputEmailAuth.text.toString(), mailAuthSeq, "C02904"), otpCheckListener)
                }
            } else {
                DialogUtil.showAlertDialog(mContext, resources.getString(R.string.sign_up_fail_msg_05), null)
            }
        }
    }

    // 기업 사용자는 인증번호, 개인 사용자는 인증 메일 요청
    fun requestAuthNumber() {
        // Both branches check the address pattern first and show the same alert when it fails.
        // Valid input goes to idCheckListener, whose onSuccess casts the result by route.
        if (isCompanySignUp) {
            if (StringUtil.isEmailPattern(inputEmail)) {
                requestManager.sendRequest(mContext, OTPCheckModel(inputEmail, true), idCheckListener)
            } else {
                DialogUtil.showAlertDialog(mContext, resources.getString(R.string.sign_up_fail_msg_05), null)
            }
        } else {
            if (StringUtil.isEmailPattern(inputEmailAuth.text.toString())) {
                requestManager.sendRequest(mContext, SendAuthMailModel(inputEmailAuth.text.toString(), "C09503"), idCheckListener)
            } else {
                DialogUtil.showAlertDialog(mContext, resources.getString(R.string.sign_up_fail_msg_05), null)
            }
        }
    }

    // 기업 사용자 인증 화면 노출
    fun showCompanyView() {
        // Hides the type chooser and shows the shared auth area, then swaps in the company fields
        // and texts. showPersonalView mirrors this with the personal fields.
        selectTypeLayout.visibility = View.GONE
        authViewLayout.visibility = View.VISIBLE
        authChildLayout.visibility = View.VISIBLE
        inputEmailAuthLayout.visibility = View.GONE
        companyInputLayout.visibility = View.VISIBLE
        sendAuthButton.setText(R.string.sign_up_send_auth_number)
        certifyTitleView.text = resources.getString(R.string.self_cert_view)
        remainTimeTitleView.setText(R.string.self_certification_input_available_time)
        retryButton.setText(R.string.self_certification_retry)
        retryAuthMsgView.setText(R.string.self_certification_retry_message)
        btnControlFrame.visibility = View.VISIBLE

        authMsgView.setText(R.string.self_certification_guide)

        // 이메일 선택 Spinner 초기화
        emailTypeSpinner.setSelection(0)
        emailTypeSpinner.adapter = BaseSpinnerAdapter(mContext, R.layout.layout_spinner_item, emailTypes)
        emailTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, i: Int, id: Long) {
                when (i) {
                    // The clear must run before the enable line. Emptying directDomainInput fires
                    // its watcher, which disables the button, and the next line then recomputes
                    // the state from the default-domain address.
                    0 -> {
                        directDomainInput.setText("")
                        directInputLayout.visibility = View.GONE
                        sendAuthButton.isEnabled = inputEmail.let { StringUtil.isEmailPattern(it) }
                    }
                    1 -> {
                        // Direct input starts empty, so the send button stays off until the domain
                        // watcher accepts a domain.
                        directInputLayout.visibility = View.VISIBLE
                        directDomainInput.requestFocus()
                        sendAuthButton.isEnabled = false
                    }
                    else -> {}
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        smsCodeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            // Next is enabled only at exactly six characters. Clearing the field in
            // setAuthNumberVisible(false) turns it off again.
            override fun afterTextChanged(editable: Editable) {
                // 인증 번호는 6 자리 입니다.
                nextButton.isEnabled = editable.length == 6
            }
        })

        emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Enables send only when the local part passes the front pattern, the spinner is
                // not on direct input or a domain was typed, and the built address is a full
                // email.
                if (editable.isNotEmpty()) {
                    if (StringUtil.isCompanyEmailFrontPattern(editable.toString())) {
                        sendAuthButton.isEnabled = (emailTypeSpinner.selectedItemPosition != 1 || directDomainInput.text.isNotEmpty()) && StringUtil.isEmailPattern(inputEmail)
                    } else {
                        // When the local part fails the front pattern, the last character typed is
                        // dropped. setText runs this watcher again on the shorter text, and the
                        // cursor is then put back at the end.
                        emailInput.setText(editable.toString().substring(0, editable.toString().length - 1))
                    }
                    emailInput.setSelection(emailInput.text.length)
                } else {
                    sendAuthButton.isEnabled = false
                }
            }
        })
        directDomainInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (editable.isNotEmpty()) {
                    // Domain text that fails the second-part pattern loses its last character, in
                    // the same way as the local-part watcher, and send is disabled meanwhile.
                    if (StringUtil.isEmailSecondPattern(editable.toString())) {
                        sendAuthButton.isEnabled = StringUtil.isEmailPattern(inputEmail)
                    } else {
                        sendAuthButton.isEnabled = false
                        directDomainInput.setText(editable.toString().substring(0, editable.toString().length - 1))
                    }
                    directDomainInput.setSelection(directDomainInput.text.length)
                } else {
                    sendAuthButton.isEnabled = false
                }
            }
        })
    }

    // 개인 사용자 인증 화면 노출
    fun showPersonalView() {
        selectTypeLayout.visibility = View.GONE
        authViewLayout.visibility = View.VISIBLE
        authChildLayout.visibility = View.VISIBLE
        // Shows the single full-address field in place of the company local-part, spinner and
        // domain fields.
        inputEmailAuthLayout.visibility = View.VISIBLE
        companyInputLayout.visibility = View.GONE
        sendAuthButton.setText(R.string.sign_up_send_auth_mail)
        remainTimeTitleView.setText(R.string.self_certification_mail_input_available_time)
        retryButton.setText(R.string.self_certification_mail_retry)
        retryAuthMsgView.setText(R.string.self_certification_mail_retry_message)
        btnControlFrame.visibility = View.VISIBLE
        certifyTitleView.text = resources.getString(R.string.self_cert_email_view)
        authMsgView.setText(R.string.email_certification_guide)
        inputEmailAuth.requestFocus()

        inputEmailAuth.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                val value = editable.toString()
                if (StringUtil.isEmpty(value)) {
                    sendAuthButton.isEnabled = false
                } else {
                    val length = value.length
                    // indexOf returns -1 when there is no "@", so this is 0 in that case. For
                    // example, "ab@c" gives 3, and the domain check runs on "c".
                    val besideSingularSignPosition = value.indexOf("@") + 1
                    // A value with no "@", or one that ends right after "@" (for example "ab@",
                    // where 3 equals the length), goes to the local-part check instead.
                    if (value.contains("@") && besideSingularSignPosition != length) {
                        if (StringUtil.isEmailSecondPattern(value.substring(besideSingularSignPosition))) {
                            sendAuthButton.isEnabled = StringUtil.isEmailPattern(value)
                        } else {
                            sendAuthButton.isEnabled = false
                            // A domain part that fails the pattern loses its last character. The
                            // watcher runs again on the shorter value.
                            inputEmailAuth.setText(value.substring(0, length - 1))
                        }
                    } else {
                        // Without a usable domain yet, only the local part is checked. Send stays
                        // disabled until a domain passes.
                        if (!StringUtil.isInputEmailFrontPattern(value)) {
                            inputEmailAuth.setText(value.substring(0, length - 1))
                        }
                        sendAuthButton.isEnabled = false
                    }
                    inputEmailAuth.setSelection(inputEmailAuth.text.length)
                }
            }
        })
    }

    /**
     * Sets the start state: the type chooser is visible and the auth area and button frame are
     * hidden. The click listener is attached to the two type rows and the three buttons, which
     * onClick handles by id.
     */
    fun setView() {
        selectTypeLayout = findViewById(R.id.ll_select_type)
        findViewById<TextView>(R.id.tv_select_type_title).setText(R.string.sign_up_choice_02)
        findViewById<TextView>(R.id.tv_select_type_msg).setText(R.string.sign_up_choice_guide_02)
        findViewById<LinearLayout>(R.id.ll_sign_up_company).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_sign_up_person).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_company_title).setText(R.string.sign_up_btb_03)
        findViewById<TextView>(R.id.tv_company_msg).setText(R.string.sign_up_btb_guide_02)
        findViewById<TextView>(R.id.tv_person_title).setText(R.string.sign_up_btc_03)
        findViewById<TextView>(R.id.tv_person_msg).setText(R.string.sign_up_btc_guide_02)
        authViewLayout = findViewById(R.id.ll_auth_view)
        authChildLayout = findViewById(R.id.ll_auth_child)
        btnControlFrame = findViewById(R.id.fm_btn_control)
        selectTypeLayout.visibility = View.VISIBLE
        authViewLayout.visibility = View.GONE
        btnControlFrame.visibility = View.GONE
        inputEmailAuthLayout = findViewById(R.id.ll_input_email_auth)
        inputEmailAuth = findViewById(R.id.et_input_email_auth)
        companyInputLayout = findViewById(R.id.ll_company_input)
        directInputLayout = findViewById(R.id.fl_direct_input)
        emailTypeSpinner = findViewById(R.id.sp_email_type)
        emailInput = findViewById(R.id.et_input_email)
        directDomainInput = findViewById(R.id.et_direct_input_domain)
        smsCodeInput = findViewById(R.id.et_sms_code)
        authNumberLayout = findViewById(R.id.ll_after_send_auth_number)
        smsCodeLayout = findViewById(R.id.ll_sms_code)
        remainTimeView = findViewById(R.id.tv_remain_time)
        remainTimeTitleView = findViewById(R.id.tv_remain_time_title)
        retryButton = findViewById(R.id.btn_retry_auth)
        retryButton.setOnClickListener(this)
        sendAuthButton = findViewById(R.id.btn_send_auth_number)
        sendAuthButton.setOnClickListener(this)
        nextButton = findViewById(R.id.btn_next)
        nextButton.setOnClickListener(this)
        authMsgView = findViewById(R.id.tv_auth_msg)
        retryAuthMsgView = findViewById(R.id.tv_retry_auth_msg)
        certifyTitleView = findViewById(R.id.tv_certify_title)
    }

    /*
     * 수신된 SMS 인증번호를 입력필드에 넣어줌
     */
    fun fillSmsCode(smsCode: String?) {
        smsCodeInput.setText(smsCode)
        smsCodeInput.requestFocus()
        // The caller must pass a non-null string, because the non-null assertion throws on null.
        // The cursor is placed after the last character.
        smsCodeInput.setSelection(smsCode!!.length)
    }

    /**
     * true swaps the send button for next and shows the code area. false clears the typed code,
     * hides the area and brings the send button back, which allows a new request.
     */
    fun setAuthNumberVisible(visible: Boolean) {
        if (visible) {
            authNumberLayout.visibility = View.VISIBLE
            sendAuthButton.visibility = View.GONE
            nextButton.visibility = View.VISIBLE
        } else {
            smsCodeInput.setText("")
            authNumberLayout.visibility = View.GONE
            sendAuthButton.visibility = View.VISIBLE
            nextButton.visibility = View.GONE
        }
    }

    fun showTimeoutDialog() {
        // The right button only resets remainSeconds to the full limit for the route, so the next
        // press of next calls checkAuthNumber again. It does not restart the countdown.
        if (isCompanySignUp) {
            DialogUtil.showAlertDialog(mContext, getString(R.string.otp_check_fail_msg_07), object : IDialogButtonListener() {
                override fun onRightClick() {
                    remainSeconds = CODE_LIMIT_TIME
                }
            })
        } else {
            DialogUtil.showAlertDialog(mContext, getString(R.string.common_dialog_email_auth_over_ten_minute), object : IDialogButtonListener() {
                override fun onRightClick() {
                    remainSeconds = EMAIL_AUTH_LIMIT_TIME
                }
            })
        }
    }

    fun startTimer() {
        // Posts the first tick at once. TimeHandler then posts each later tick itself one second
        // apart.
        timeHandler.sendEmptyMessage(0)
    }

    fun stopTimer() {
        // Resets to the limit for the current route before cancelling, so the next startTimer
        // always begins from full time.
        remainSeconds = if (isCompanySignUp) CODE_LIMIT_TIME else EMAIL_AUTH_LIMIT_TIME
        timeHandler.removeMessages(0)
    }

    /*
     * 회원인증 제한시간 카운트다운 핸들러
     */
    class TimeHandler(act: DormantAccountActivity) : Handler(Looper.getMainLooper()) {

        /**
         * A weak reference lets a pending tick skip its work once the activity has been collected.
         * It then posts nothing further, so the countdown ends there.
         */
        val activityRef: WeakReference<DormantAccountActivity> = WeakReference(act)

        /**
         * Each tick shows the current value, then decrements it. Starting from 180, the ticks show
         * 03:00 down to 00:00 over 181 ticks. The last one takes the value to -1, which stops the
         * timer and shows the timeout dialog.
         */
        override fun handleMessage(msg: Message) {
            activityRef.get()?.run {
                val timeFormat = String.format(AppUtil.locale, " %02d분 %02d초", remainSeconds / 60, remainSeconds % 60)
                // The next tick is posted before the text update, so the countdown keeps going
                // every 1000 ms until the expiry branch removes it.
                sendEmptyMessageDelayed(0, 1000)
                remainTimeView.text = timeFormat
                remainTimeView.invalidate()
                remainSeconds--
                if (remainSeconds == -1) {
                    // Cancels the tick already posted above so the count does not go below -1.
                    removeMessages(0)
                    showTimeoutDialog()
                }
            }
        }
    }
}
