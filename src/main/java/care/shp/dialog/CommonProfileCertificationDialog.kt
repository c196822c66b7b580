/*
 * Shows a password or SNS re-authentication dialog before a profile edit and reports the outcome
 * through ICheckPasswordListener. onCreate sets up the window, inflates the layout, takes the
 * shared RequestManager and calls initViews, which picks either the password panel or the SNS
 * panel. The check button sends a PasswordCheckModel whose reply arrives in httpListener, and
 * onUpdateProfile fires only when the returned profile passes CommonUtil.isAvailableProfileUpdate.
 * Tapping an SNS frame calls onSnsCertification instead, and the dialog dismisses itself after
 * either callback.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.StringUtil
import care.shp.model.server.PasswordCheckModel
import care.shp.server.RequestManager

class CommonProfileCertificationDialog(
    context: Context,
    private val isCompany: Boolean,
    private val listener: ICheckPasswordListener
) : Dialog(context), View.OnClickListener {

    /**
     * Assigned in onCreate before initViews registers any click handler, so every send happens
     * after it is set.
     */
    private lateinit var requestManager: RequestManager

    private lateinit var etInputPassword: EditText
    private lateinit var tvInvalidatePassword: TextView

    /**
     * Kept after sending so a token-refresh success can resend the same request unchanged.
     */
    private var passwordCheckModel: PasswordCheckModel? = null

    private val httpListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            // A refreshToken success means the call has to be repeated, so the stored model is
            // resent with this same listener and the retry's reply comes back here.
            if (refreshToken) {
                requestManager.sendRequest(context, passwordCheckModel, this)
            } else {
                // The result is cast to PasswordCheckModel.RS; if the profile fails the update
                // check, the error label shows and the dialog stays open for another try.
                if (CommonUtil.isAvailableProfileUpdate(context, (result as PasswordCheckModel.RS).profile)) {
                    listener.onUpdateProfile()
                    this@CommonProfileCertificationDialog.dismiss()
                } else {
                    tvInvalidatePassword.visibility = View.VISIBLE
                }
            }
        }

        override fun <RQ, RS> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            result: Any?
        ) {
            // Code "9226" is handled inline by revealing the error label; any other failure code
            // opens a separate fail dialog while this one stays open.
            if ("9226" == code) {
                tvInvalidatePassword.visibility = View.VISIBLE
            } else {
                DialogUtil.showFailDialog(context, code, null)
            }
        }
    }

    /**
     * Needs the content view already set, since every lookup reads the inflated layout; the title
     * and message strings depend on isCompany.
     */
    fun initViews() {
        findViewById<TextView>(R.id.tv_title).text =
            if (isCompany) context.resources.getString(R.string.search_pwd_check_pwd) else context.resources.getString(
                R.string.setting_profile_sns_title
            )
        findViewById<TextView>(R.id.text_message).text =
            if (isCompany) context.resources.getString(R.string.setting_profile_confirm_comment) else context.resources.getString(
                R.string.setting_profile_confirm_comment_sns
            )

        val llCompany = findViewById<LinearLayout>(R.id.ll_company)
        etInputPassword = findViewById(R.id.et_input_password)
        tvInvalidatePassword = findViewById(R.id.tv_invalidate_password)
        val llPersonal = findViewById<LinearLayout>(R.id.ll_personal)
        val flKakao = findViewById<FrameLayout>(R.id.fl_kakao)
        val flFacebook = findViewById<FrameLayout>(R.id.fl_facebook)
        val btnCancel = findViewById<Button>(R.id.btn_cancel)
        val btnCheck = findViewById<Button>(R.id.btn_check)

        // isCompany, or a profile whose usrClsfctnCd is "C02904", gets the password panel. Any
        // other value, including a null profile, gets the SNS panel with the check button hidden,
        // where "C02903" shows flKakao and everything else shows flFacebook.
        if (!isCompany) {
            if (CommonUtil.getProfile(context)?.profile?.usrClsfctnCd != "C02904") {
                llCompany.visibility = View.GONE
                llPersonal.visibility = View.VISIBLE
                btnCheck.visibility = View.GONE

                if ("C02903" == CommonUtil.getProfile(context)?.profile?.usrClsfctnCd) {
                    flFacebook.visibility = View.GONE
                    flKakao.visibility = View.VISIBLE
                } else {
                    flKakao.visibility = View.GONE
                    flFacebook.visibility = View.VISIBLE
                }
            } else {
                llPersonal.visibility = View.GONE
                llCompany.visibility = View.VISIBLE
            }
        } else {
            llPersonal.visibility = View.GONE
            llCompany.visibility = View.VISIBLE
        }

        // Hidden views also get the listener; onClick ignores SNS taps when isCompany is true.
        flKakao.setOnClickListener(this)
        flFacebook.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        btnCheck.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_cancel -> dismiss()
            // A blank field sends nothing and leaves the dialog open.
            R.id.btn_check -> if (StringUtil.isNotEmpty(etInputPassword.text.toString())) {
                passwordCheckModel = PasswordCheckModel(etInputPassword.text.toString())
                requestManager.sendRequest(context, passwordCheckModel, httpListener)
            }
            // When isCompany is true these taps do nothing, because the inner if has no else.
            R.id.fl_facebook, R.id.fl_kakao -> if (!isCompany) {
                listener.onSnsCertification()
                dismiss()
            }
            else -> dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Outside touches do not close it, so it closes only through cancel, back, or a completed
        // check or SNS choice.
        setCanceledOnTouchOutside(false)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        var lp = WindowManager.LayoutParams()
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = lp

        val r = Rect()
        window!!.decorView.getWindowVisibleDisplayFrame(r)
        setContentView(R.layout.widget_certification_profile_dialog_layout)

        // Read before initViews so it is ready before any listener can fire.
        requestManager = SHPApplication.instance.requestManager
        initViews()
    }

    /**
     * Implemented by the caller: onUpdateProfile runs after a passing password check and
     * onSnsCertification after an SNS frame tap.
     */
    interface ICheckPasswordListener {
        fun onUpdateProfile()
        fun onSnsCertification()
    }
}
