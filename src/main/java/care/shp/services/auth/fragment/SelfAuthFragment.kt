/*
 * Runs one sign-up step: the user verifies an email address and sets a password, then moves on to
 * the terms-agreement fragment. isCompanyDomain picks one of two paths. For the company domain, a
 * one-time code is requested, an SMS receiver is registered, OtpTimeHandler counts down from 180
 * seconds, and the typed code is checked on the server. For any other domain, a mail is sent and
 * its mailAuthSeq kept, and a later Next press sends a second request whose success unlocks the
 * password field. The three IHTTPListener fields receive all server replies and share
 * handleRequestFail, while weakly held watchers and the timer toggle buttons as input changes.
 */
package care.shp.services.auth.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import care.shp.R
import care.shp.background.receiver.SMSReceiver
import care.shp.common.base.fragment.BaseFragment
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.BaseSpinnerAdapter
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.UserProfileInfoModel
import care.shp.model.server.OTPCheckModel
import care.shp.model.server.SendAuthMailModel
import care.shp.services.auth.activity.SignUpProcessActivity
import java.lang.ref.WeakReference
import java.util.Locale

class SelfAuthFragment : BaseFragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Assigned in onAttach from the host context. showLoginDialog uses it to check the foreground
     * state and to finish the sign-up activity.
     */
    var mSignUpProcessActivity: SignUpProcessActivity? = null
    private var userProfile: UserProfileInfoModel? = null
    private lateinit var mEtInputEmail: EditText
    private lateinit var mSpinner: Spinner
    private lateinit var mEtDirectInputDomain: EditText
    private lateinit var mBtnSendAuthNumber: Button
    private lateinit var mLlInputAuthNumber: LinearLayout
    private lateinit var mEtOtpCode: EditText
    private lateinit var mTvRemainTime: TextView
    private lateinit var mBtnConfirmAuthNumber: Button
    private lateinit var mIvValidateAuthNumber: ImageView
    private lateinit var mTvInvalidateAuthNumber: TextView
    private lateinit var mLlInputPassword: LinearLayout
    private lateinit var mEtPassword: EditText
    private lateinit var mIvValidatePassword: ImageView
    private lateinit var tvInvalidatePassword: TextView
    private lateinit var mBtnNext: Button
    /**
     * Set once goToAgreementFragment has copied the inputs into userProfile. When the view is
     * rebuilt on the same instance, setupInputs sees it and locks the form instead of resetting
     * it.
     */
    private var isUserProfileSaved = false
    /**
     * True only after the non-company account check succeeds and its dialog is confirmed. While
     * true, Next goes straight to the agreement step. Editing the email id or calling
     * showAuthentication clears it again.
     */
    private var isOtherDomainPass = false
    private var isReceiverRegistered = false
    /**
     * Mail-auth sequence returned by the send request on the non-company path. It is sent back by
     * verifyActiveAccount and stored in the profile.
     */
    private var mailAuthSeq = 0
    private val mSmsReceiver: BroadcastReceiver = SMSReceiver() // sms 수신 리시버
    private val mTimeHandler = OtpTimeHandler(this) // sms 타임
    private val mEmailType by lazy { resources.getStringArray(R.array.sign_up_email_type_kr) }
    /**
     * Seconds left for the current code. resetTimer restores 180, and OtpTimeHandler lowers it by
     * one per tick. onClick refuses confirmation once it is 0 or below.
     */
    private var remainSec: Int = 180
    /**
     * Starts true because spinner position 0 is the company domain. onItemSelected and
     * checkDirectDomain update it, and it decides which path sending, confirming, failure handling
     * and profile filling take.
     */
    private var isCompanyDomain = true

    /**
     * Shared by both send requests: the OTP request for the company domain and the mail request
     * otherwise. onSendAuthSuccess uses isCompanyDomain to tell the two replies apart.
     */
    private val mListenerSendAuth: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            onSendAuthSuccess(result)
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            handleRequestFail(code)
        }
    }

    private val mListenerConfirmAuth: IHTTPListener = object : IHTTPListener() {
        // Locks the email and code inputs after a correct code and moves focus to the password.
        // Next is enabled here only if a valid password was already typed. Otherwise
        // PasswordTextWatcher enables it later, because the code field is now disabled.
        private fun onConfirmAuthSuccess() {
            mIvValidateAuthNumber.visibility = View.VISIBLE
            mTvInvalidateAuthNumber.visibility = View.INVISIBLE
            mTvRemainTime.visibility = View.GONE
            mEtInputEmail.isEnabled = false
            mSpinner.isEnabled = false
            mEtDirectInputDomain.isEnabled = false
            mEtOtpCode.isEnabled = false
            mBtnConfirmAuthNumber.isEnabled = false
            mEtPassword.requestFocus()
            AppUtil.showSoftKeyBoard(requireContext(), mEtPassword)
            val password = mEtPassword.getText().toString()
            if (StringUtil.isValidPwd(password)) {
                if (!mEtOtpCode.isEnabled) {
                    mBtnNext.isEnabled = true
                }
            }
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            onConfirmAuthSuccess()
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            handleRequestFail(code)
        }
    }

    /**
     * Reply to verifyActiveAccount. Only success opens the dialog that unlocks the password field
     * on the non-company path.
     */
    private val mListenerActive: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            showDormantDialog()
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            handleRequestFail(code)
        }
    }

    /**
     * Cancels any pending tick as well as restoring 180 seconds, so the countdown stops until
     * startTimer posts a new first message.
     */
    private fun resetTimer() {
        remainSec = 180
        mTimeHandler.removeMessages(0)
    }

    /**
     * Must run before any other method touches the lateinit views. setupInputs is called last
     * because it needs them all bound.
     */
    private fun initView(root: View) {
        mEtInputEmail = root.findViewById(R.id.et_input_email)
        mSpinner = root.findViewById(R.id.sp_email_type)
        mEtDirectInputDomain = root.findViewById(R.id.et_direct_input_domain)
        mLlInputAuthNumber = root.findViewById(R.id.ll_input_auth_number)
        mEtOtpCode = root.findViewById(R.id.et_otp_code)
        mTvRemainTime = root.findViewById(R.id.tv_remain_time)
        mIvValidateAuthNumber = root.findViewById(R.id.iv_validate_auth_number)
        mLlInputPassword = root.findViewById(R.id.ll_input_password)
        mTvInvalidateAuthNumber = root.findViewById(R.id.tv_invalidate_auth_number)
        mEtPassword = root.findViewById(R.id.et_password)
        mIvValidatePassword = root.findViewById(R.id.iv_invalidate_password)
        tvInvalidatePassword = root.findViewById(R.id.tv_invalidate_password)
        mBtnSendAuthNumber = root.findViewById(R.id.btn_send_auth_number)
        mBtnSendAuthNumber.setOnClickListener(this)
        mBtnConfirmAuthNumber = root.findViewById(R.id.btn_confirm_auth_number)
        mBtnConfirmAuthNumber.setOnClickListener(this)
        mBtnNext = root.findViewById(R.id.btn_next)
        mBtnNext.setOnClickListener(this)
        setupInputs()
    }

    private val emailAddress: String
        get() {
            val sb = StringBuilder()
            sb.append(mEtInputEmail.getText().toString())
            sb.append('@')
            if (isCompanyDomain) {
                sb.append(getString(R.string.common_samsung_email_type))
            } else {
                sb.append(getEmailDomain(mSpinner.selectedItem.toString()))
            }
            return sb.toString()
        }

    /**
     * After a saved profile, handleInputsAfterSendAuth replaces all setup, so the adapter and
     * watchers are not attached on that pass. On a fresh view, the adapter is set and listeners
     * are attached, and the id filter only accepts letters, digits, dot, underscore and hyphen.
     */
    private fun setupInputs() {
        if (isUserProfileSaved) {
            handleInputsAfterSendAuth()
            return
        }
        mEtInputEmail.requestFocus()
        AppUtil.showSoftKeyBoard(requireContext(), mEtInputEmail)
        mSpinner.setSelection(0)
        val spinnerAdapter: BaseSpinnerAdapter = BaseSpinnerAdapter(requireContext(), R.layout.layout_spinner_item,
                listOf(*getEmailTypeKr()))
        mSpinner.adapter = spinnerAdapter
        mSpinner.onItemSelectedListener = this
        mEtInputEmail.filters = arrayOf<InputFilter>(StringUtil.createInputFilter("^[a-zA-Z0-9._-]+$"))
        mEtInputEmail.addTextChangedListener(EmailIdTextWatcher(this))
        mEtOtpCode.addTextChangedListener(OtpNumberTextWatcher(this))
        mEtPassword.addTextChangedListener(PasswordTextWatcher(this))
    }

    /**
     * Posts the first tick immediately. Each handled tick then schedules the next one a second
     * later.
     */
    private fun startTimer() {
        mTimeHandler.sendEmptyMessage(0)
    }

    /**
     * Confirming the dialog marks the non-company account as passed. It then reveals an empty
     * password field and disables Next until PasswordTextWatcher sees a valid password.
     */
    fun showDormantDialog() {
        DialogUtil.showAlertDialog(requireActivity(), getString(R.string.login_dormant_account_success),
                object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        isOtherDomainPass = true
                        mEtDirectInputDomain.isEnabled = false
                        mBtnNext.isEnabled = false
                        mLlInputPassword.visibility = View.VISIBLE
                        mEtPassword.setText("")
                        mEtPassword.requestFocus()
                    }
                })
    }

    /**
     * Acts only when the spinner is on the free-entry label. Typing the company domain there, in
     * any letter case, switches to the company OTP path. It is called just before sending, so the
     * typed value at that moment decides the path.
     */
    fun checkDirectDomain() {
        val checkDomain = mSpinner.selectedItem.toString()

        if ("직접입력" != checkDomain) {
            return
        }
        isCompanyDomain = getString(R.string.common_samsung_email_type).equals(
                mEtDirectInputDomain.getText().toString(), ignoreCase = true)
    }

    fun getEmailTypeKr(): Array<String> {
        return mEmailType
    }

    /**
     * Maps a spinner label to its domain. The free-entry label returns the typed domain in
     * lowercase, and an unknown label returns an empty string. resId is only used for one label.
     */
    fun getEmailDomain(itemType: String): String {
        val resId: Int
        val tag = itemType
        resId = R.string.common_daum_email_type
        if ("삼성" == tag) {
            return getString(R.string.common_samsung_email_type)
        } else if ("구글" == tag) {
            return getString(R.string.common_google_email_type)
        } else if ("다음" == tag) {
            return getString(resId)
        } else if ("네이버" == tag) {
            return getString(R.string.common_naver_email_type)
        } else if ("카카오" == tag) {
            return getString(R.string.common_kakao_email_type)
        } else if ("직접입력" == tag) {
            return mEtDirectInputDomain.getText().toString().lowercase(Locale.getDefault())
        }
        return ""
    }

    /**
     * Sending order: the id must be non-empty, checkDirectDomain may switch the path, and the full
     * address must match the email pattern. The non-company path sends a mail request and returns.
     * The company path registers the SMS receiver before requesting a code, so an incoming message
     * can be received.
     */
    private fun sendAuthNumber() {
        if (StringUtil.isEmpty(mEtInputEmail.getText().toString())) {  // 이메일아이디를 입력해주십시요.
            DialogUtil.showAlertDialog(requireActivity(), getString(R.string.login_input_email), null)
            return
        }
        checkDirectDomain()
        AppUtil.hideSoftKeyBoard(requireActivity(), mBtnSendAuthNumber)
        val emailAddress = emailAddress
        if (StringUtil.isEmailPattern(emailAddress)) {
            if (!isCompanyDomain) {  // 회사 도메인이 아닌 경우 메일 인증
                val model = SendAuthMailModel(emailAddress, "C09501")
                requestManager.sendRequest(context, model, mListenerSendAuth)
                return
            }
            registerReceiver()
            val otpCheckModel = OTPCheckModel(emailAddress, false)
            requestManager.sendRequest(context, otpCheckModel, mListenerSendAuth)
        } else {  // 메일주소 입력값에 오류가 있습니다.
            DialogUtil.showAlertDialog(requireActivity(), getString(R.string.sign_up_fail_msg_05), null)
        }
    }

    /**
     * Validates the address again because the id field is still editable until confirmation
     * succeeds. A null code is sent as an empty string.
     */
    fun checkAuthNumber(otpCrtfdNmbr: String?) {
        val emailAddress = emailAddress
        if (!StringUtil.isEmailPattern(emailAddress)) {
            DialogUtil.showAlertDialog(requireActivity(), getString(R.string.sign_up_fail_msg_05), null)
            return
        }
        val checkModel = OTPCheckModel(emailAddress,
                otpCrtfdNmbr ?: "",
                false)
        requestManager.sendRequest(context, checkModel, mListenerConfirmAuth)
    }

    /**
     * Sends the mail model again, this time with the stored mailAuthSeq. On success,
     * mListenerActive shows the dialog that sets isOtherDomainPass.
     */
    private fun verifyActiveAccount() {
        val model = SendAuthMailModel(emailAddress, "C09501", mailAuthSeq)
        requestManager.sendRequest(context, model, mListenerActive)
    }

    /**
     * Codes 9201 and 9205 get their own handling, and the listed group shows a fail dialog with no
     * button action. Any other code shows a fail dialog whose button stops the timer and hides the
     * code or password sections for the current path, so the user must send again.
     */
    fun handleRequestFail(code: String?) {
        when (code) {
            "9201" -> {
                showLoginDialog()
                return
            }
            "9205" -> {
                showInvalidAuthNumber()
                return
            }
            "9206", "9223", "9241", "9242", "9243", "9244", "E1001" -> {
                DialogUtil.showFailDialog(context, code, null)
                return
            }
        }
        val listener: IDialogButtonListener = object : IDialogButtonListener() {
            override fun onLeftClick() {
                resetTimer()
                if (isCompanyDomain) {
                    setInputOtpNumber(false)
                } else {
                    showAuthentication(false)
                }
            }
        }
        DialogUtil.showFailDialog(context, code, listener)
    }

    /**
     * Company path: restarts the countdown from 180 and shows the code and password inputs. Other
     * path: the result is cast to SendAuthMailModel.RS to keep mailAuthSeq, then a dialog is shown
     * whose confirmation enables Next.
     */
    fun onSendAuthSuccess(result: Any?) {
        if (isCompanyDomain) {
            resetTimer()
            setInputOtpNumber(true)
            startTimer()
        } else {
            mailAuthSeq = (result as SendAuthMailModel.RS).mailAuthSeq
            showAuthResendDialog()
        }
    }

    /**
     * isReceiverRegistered prevents registering twice when the code is resent. On API 33 and
     * above, the overload that takes a flags argument is used.
     */
    fun registerReceiver() {
        val activity = activity
        if (activity != null && !isReceiverRegistered) {

            val intentFilter = IntentFilter("android.provider.Telephony.SMS_RECEIVED")
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(mSmsReceiver, intentFilter, 2)
            } else {
                activity.registerReceiver(mSmsReceiver, intentFilter)
            }
            isReceiverRegistered = true
        }
    }

    //=====================================================================================================================
    // Callback
    //=====================================================================================================================
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a SignUpProcessActivity, because this cast throws for any other
        // context.
        mSignUpProcessActivity = context as SignUpProcessActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the profile that newInstance stored under the same key.
        if (getArguments() != null) {
            val args = requireArguments()
            userProfile = args.getSerializable("userProfileInfoModel") as UserProfileInfoModel
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_self_auth, container, false)
        initView(root)
        return root
    }

    override fun onClick(v: View) {
        val vId = v.id
        if (vId == R.id.btn_confirm_auth_number) {
            // Expiry is checked on the client before any request is sent. remainSec reaches 0 on
            // the last shown second and goes negative after it.
            if (remainSec <= 0) {  // 인증번호 유효시간 만료
                showExpiredDialog()
                return
            }
            val authNumber = mEtOtpCode.getText().toString()
            checkAuthNumber(authNumber)
        } else if (vId == R.id.btn_next) {
            // The company path needs no extra check, because Next is only enabled after the code
            // is confirmed and a valid password is typed. The non-company path first runs the
            // account check, and the later press finds isOtherDomainPass true.
            if (isCompanyDomain || isOtherDomainPass) {
                goToAgreementFragment()
                return
            }
            verifyActiveAccount()
        } else if (vId == R.id.btn_send_auth_number) {
            sendAuthNumber()
        }
    }

    override fun onDestroy() {
        if (context != null) {
            // Unregisters only what registerReceiver registered. All pending timer ticks are
            // cancelled so the handler stops touching views.
            if (isReceiverRegistered) {
                requireContext().unregisterReceiver(mSmsReceiver)
            }
            mTimeHandler.removeCallbacksAndMessages(null)
        }
        super.onDestroy()
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Positions follow the order of the email type array. Position 0 fills the company domain
        // and resets the OTP inputs. Positions 1 to 4 fill a fixed domain into the locked field.
        // Position 5 clears and unlocks the field for typing. Every branch hides the code and
        // password steps.
        when (position) {
            0 -> {
                isCompanyDomain = true
                val domain = getEmailDomain(parent.selectedItem.toString())
                mEtDirectInputDomain.setText(domain)
                mEtDirectInputDomain.isEnabled = false
                setInputOtpNumber(false)
            }
            1, 2, 3, 4 -> {
                isCompanyDomain = false
                val domain = getEmailDomain(parent.selectedItem.toString())
                mEtDirectInputDomain.setText(domain)
                mEtDirectInputDomain.isEnabled = false
                showAuthentication(false)
            }
            5 -> {
                isCompanyDomain = false
                mEtDirectInputDomain.isEnabled = true
                mEtDirectInputDomain.setText("")
                mEtDirectInputDomain.requestFocus()
                showAuthentication(false)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
    //=====================================================================================================================

    fun goToAgreementFragment() {
        // The profile is filled once. If the user comes back and presses Next again, the values
        // saved the first time are kept.
        if (!isUserProfileSaved) {
            fillUserProfile()
            isUserProfileSaved = true
        }

        // Prevents a fragment transaction after the fragment is detached. commitAllowingStateLoss
        // also lets the commit go through after state has been saved.
        if (context == null || !isAdded) {
            return
        }

        parentFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, UserAgreeTermFragment.newInstance(userProfile))
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    fun showExpiredDialog() {
        if (context == null || !isAdded) {
            return
        }
        DialogUtil.showAlertDialog(requireActivity(), getString(R.string.otp_check_fail_msg_07), null)
    }

    fun showLoginDialog() {
        // Only shows when AppUtil reports the sign-up activity in the foreground; otherwise the
        // failure is dropped silently.
        if (!AppUtil.isForegroundActivity(mSignUpProcessActivity)) {
            return
        }
        CommonDialog(requireActivity(), getString(R.string.common_dialog_close),
                getString(R.string.common_login), getString(R.string.sign_up_invalid_message),
                object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        resetTimer()
                        if (isCompanyDomain) {
                            setInputOtpNumber(false)
                        } else {
                            showAuthentication(false)
                        }
                    }

                    // Opens login and finishes the sign-up activity, leaving this flow.
                    override fun onRightClick() {
                        IntentUtil.startLoginActivity(context)
                        mSignUpProcessActivity?.finish()
                    }
                }
        ).show()
    }

    /**
     * Does nothing without a profile from the arguments. The company path stores the typed code.
     * The other path stores a fixed classification code and the mail sequence instead.
     */
    fun fillUserProfile() {
        if (userProfile == null) {
            return
        }
        userProfile!!.isCompany = isCompanyDomain
        userProfile!!.usrId = emailAddress
        userProfile!!.password = mEtPassword.getText().toString()
        if (isCompanyDomain) {
            userProfile!!.otpCrtfdNmbr = mEtOtpCode.getText().toString()
        } else {
            userProfile!!.usrClsfctnCd = "C02904"
            userProfile!!.mailAuthSeq = mailAuthSeq
        }
    }

    /**
     * Restores the finished state when the view is rebuilt. All inputs are shown but disabled,
     * Next stays enabled, and the timer is stopped.
     */
    fun handleInputsAfterSendAuth() {
        mEtInputEmail.isEnabled = false
        mSpinner.isEnabled = false
        mEtDirectInputDomain.isEnabled = false
        mBtnSendAuthNumber.text = getString(R.string.common_resend)
        mBtnSendAuthNumber.isEnabled = false
        mBtnNext.isEnabled = true
        if (isCompanyDomain) {
            mLlInputAuthNumber.visibility = View.VISIBLE
        }
        mEtOtpCode.isEnabled = false
        mLlInputPassword.visibility = View.VISIBLE
        mEtPassword.isEnabled = false
        mIvValidatePassword.visibility = View.VISIBLE
        mBtnConfirmAuthNumber.isEnabled = false
        resetTimer()
    }

    /**
     * Clears the wrong code and disables Confirm, which OtpNumberTextWatcher re-enables once six
     * or more characters are typed again.
     */
    fun showInvalidAuthNumber() {
        mEtOtpCode.setText("")
        mEtOtpCode.requestFocus()
        mTvInvalidateAuthNumber.visibility = View.VISIBLE
        mBtnConfirmAuthNumber.isEnabled = false
    }

    /**
     * Non-company step control. false hides the later steps and disables Next; true (after the
     * mail is sent) enables Next to start the account check.
     */
    fun showAuthentication(isResend: Boolean) {
        isOtherDomainPass = false
        mLlInputAuthNumber.visibility = View.GONE
        mLlInputPassword.visibility = View.GONE
        setResendAuthText(isResend)
        mBtnNext.isEnabled = isResend
    }

    /**
     * true opens code entry with the keyboard; false hides it. Next is always disabled here, so
     * the code must be confirmed again first.
     */
    fun setInputOtpNumber(isResend: Boolean) {
        mEtOtpCode.isEnabled = isResend
        if (isResend) {
            mEtOtpCode.requestFocus()
            AppUtil.showSoftKeyBoard(requireActivity(), mEtOtpCode)
        }
        setResendAuthText(isResend)
        val visibility = if (isResend) View.VISIBLE else View.GONE
        mIvValidateAuthNumber.visibility = View.INVISIBLE
        mLlInputAuthNumber.visibility = visibility
        mLlInputPassword.visibility = visibility
        mBtnNext.isEnabled = false
    }

    /**
     * Setting the text triggers OtpNumberTextWatcher, then the code is checked at once without
     * waiting for Confirm. Empty input is ignored.
     */
    fun setAuthNumber(otpNumber: String) {
        if (StringUtil.isNotEmpty(otpNumber)) {
            mEtOtpCode.setText(otpNumber)
            mEtOtpCode.setSelection(otpNumber.length)
            val authNumber = mEtOtpCode.getText().toString()
            checkAuthNumber(authNumber)
        }
    }

    fun setResendAuthText(isResend: Boolean) {
        if (isResend) {
            mBtnSendAuthNumber.text = getString(R.string.common_resend)
        } else {
            mBtnSendAuthNumber.text = getString(R.string.common_send)
        }
    }

    fun showAuthResendDialog() {
        DialogUtil.showAlertDialog(requireActivity(), getString(R.string.sign_up_fail_msg_07),
                object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        showAuthentication(true)
                    }
                })
    }

    /**
     * Each edit of the id clears isOtherDomainPass. Send is only enabled from four characters on
     * and only when the full address matches the pattern. For example, "abc" keeps Send and Next
     * disabled, and "abcd" enables Send if the address is well formed.
     */
    class EmailIdTextWatcher(fragment: SelfAuthFragment) : TextWatcher {

        private val fragmentRef: WeakReference<SelfAuthFragment> = WeakReference(fragment)

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val fragment: SelfAuthFragment? = fragmentRef.get()
            if (fragment != null) {
                fragment.isOtherDomainPass = false
                if (s.length > 3) {
                    val emailAddress = fragment.emailAddress
                    fragment.mBtnSendAuthNumber.isEnabled = StringUtil.isEmailPattern(emailAddress)
                } else {
                    fragment.mBtnSendAuthNumber.isEnabled = false
                    fragment.mBtnNext.isEnabled = false
                }
            }
        }
    }

    /**
     * Confirm is enabled for six or more characters. Example: "12345" keeps it disabled and
     * "123456" enables it.
     */
    class OtpNumberTextWatcher(fragment: SelfAuthFragment) : TextWatcher {

        private val fragmentRef: WeakReference<SelfAuthFragment> = WeakReference(fragment)

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val fragment: SelfAuthFragment? = fragmentRef.get()
            if (fragment != null) {
                val authNumber = fragment.mEtOtpCode.getText().toString()
                fragment.mBtnConfirmAuthNumber.isEnabled = authNumber.length > 5
            }
        }
    }

    /**
     * Runs on the main looper so it can update the view directly. The weak reference lets the
     * fragment be collected while ticks are still queued.
     */
    class OtpTimeHandler(fragment: SelfAuthFragment) : Handler(Looper.getMainLooper()) {

        private val fragmentRef: WeakReference<SelfAuthFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment: SelfAuthFragment? = fragmentRef.get()
            if (fragment != null) {
                val remainMin = fragment.remainSec / 60
                val remainSec = fragment.remainSec % 60
                val remainTime = String.format(AppUtil.locale, "%d:%02d", remainMin, remainSec)
                // The next tick is posted before the decrement, so the removeMessages below can
                // cancel it. Example: at 180 the label reads "3:00"; at 0 it reads "0:00",
                // remainSec drops to -1 and the queued tick is removed.
                sendEmptyMessageDelayed(0, 1000)
                fragment.mTvRemainTime.text = remainTime
                fragment.mTvRemainTime.invalidate()
                fragment.remainSec--
                if (fragment.remainSec < 0) {
                    removeMessages(0)
                }
            }
        }
    }

    /**
     * A valid password enables Next only when the code field is disabled, which happens after a
     * confirmed code or on the non-company path. An invalid password always disables Next.
     */
    class PasswordTextWatcher(fragment: SelfAuthFragment) : TextWatcher {

        private val fragmentRef: WeakReference<SelfAuthFragment> = WeakReference(fragment)

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val fragment: SelfAuthFragment? = fragmentRef.get()
            if (fragment != null) {
                val pwd = fragment.mEtPassword.getText().toString()
                if (StringUtil.isValidPwd(pwd)) {
                    fragment.tvInvalidatePassword.visibility = View.GONE
                    fragment.mIvValidatePassword.visibility = View.VISIBLE
                    if (!fragment.mEtOtpCode.isEnabled) {
                        fragment.mBtnNext.isEnabled = true
                    }
                } else {
                    fragment.tvInvalidatePassword.visibility = View.VISIBLE
                    fragment.mIvValidatePassword.visibility = View.INVISIBLE
                    fragment.mBtnNext.isEnabled = false
                }
            }
        }
    }

    companion object {

        /**
         * Stores the profile under the key that onCreate reads back. It is stored even when null.
         */
        fun newInstance(userProfileInfoModel: UserProfileInfoModel?): SelfAuthFragment {
            val fragment = SelfAuthFragment()
            val args = Bundle()
            args.putSerializable("userProfileInfoModel", userProfileInfoModel)
            fragment.setArguments(args)
            return fragment
        }
    }
}
