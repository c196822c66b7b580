/*
 * Shows the login screen, offering Kakao, Facebook and email login plus sign-up and password
 * search, and sends each choice to another activity. A social login stores the SNS type and access
 * token in activity fields, then starts LoginLogicActivity with a LoginModel. Its result comes
 * back through onActivityResultCallback under REQUEST_LOGIN. On success the social sessions are
 * logged out and the ground activity opens; when the server reports an unknown user, a
 * UserProfileInfoModel is built from the SNS profile and the sign-up process starts. Facebook
 * results reach facebookCallback only because onActivityResultCallback forwards them to
 * callbackManager.
 */
package care.shp.services.auth.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import care.shp.R
import care.shp.common.FacebookManager
import care.shp.common.KakaotalkLoginListener
import care.shp.common.KakaotalkManager
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.FileUtil
import care.shp.library.util.SpanUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.UserProfileInfoModel
import care.shp.model.server.LoginModel
import care.shp.model.server.SnsAccountModel
import care.shp.services.challenge.model.DeepLinkData
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.user.model.AgeRange
import com.kakao.sdk.user.model.Gender
import com.kakao.sdk.user.model.User
import java.util.Calendar

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in initView and read by setView, so setView must run after that assignment.
     */
    private lateinit var tvUseInfo: TextView

    /**
     * Created once per activity, registered with the Facebook login in initView and fed activity
     * results in onActivityResultCallback.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    /**
     * Set to "kakao" or "facebook" when a social login starts. It is read later for LoginModel,
     * SnsAccountModel and sign-up data, so it always reflects the most recently started login.
     */
    private var snsType: String? = null
    /**
     * Token of the latest social login, written by the Facebook success callback or the Kakao
     * onToken callback and reused for the existence check and Kakao sign-up.
     */
    private var accessToken: String? = null

    /**
     * Registered in initView during onCreate, since registerForActivityResult must be called
     * before the activity is started.
     */
    private lateinit var kakaoLoginLauncher: ActivityResultLauncher<Intent>
    /**
     * Kept from the Kakao success callback so signUpKakaoUser can read the account profile when no
     * such user exists; null until a Kakao login succeeds.
     */
    private var kakaoUser: User? = null

    private fun initActionBar() {
        // Clears translucency and lets the window draw the status bar background itself, which
        // statusBarColor needs to take effect; the light-status-bar flag asks for dark icons.
        with(window) {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(mContext, R.color.color_ffffff_alpha_5)
        }
    }

    private fun initView() {
        val llKakao = findViewById<LinearLayout>(R.id.ll_kakao)
        val ivFacebook = findViewById<ImageView>(R.id.iv_facebook)
        val llEmail = findViewById<LinearLayout>(R.id.ll_email)
        val tvSignUpEmail = findViewById<TextView>(R.id.tv_sign_up_email)
        tvUseInfo = findViewById(R.id.tv_use_info)

        tvUseInfo.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search_password).setOnClickListener(this)

        llKakao.setOnClickListener(this)
        ivFacebook.setOnClickListener(this)
        llEmail.setOnClickListener(this)
        tvSignUpEmail.setOnClickListener(this)

        // Links facebookCallback to the SDK login; results arrive only because
        // onActivityResultCallback passes them on to callbackManager.
        FacebookManager.facebookLoginRegister(callbackManager, facebookCallback)

        kakaoLoginLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // A successful Kakao login joins the same REQUEST_LOGIN handling as Facebook. A
                // failed result carrying not_exist_user goes straight to Kakao sign-up, and any
                // other failure is ignored.
                if (it.resultCode == Activity.RESULT_OK) {
                    onActivityResultCallback(REQUEST_LOGIN, it.resultCode, it.data)
                } else if ((it.data?.getBooleanExtra("not_exist_user", false) == true)) {
                    signUpKakaoUser()
                }
            }

        setView()
    }

    private fun setView() {
        val useInfoText = mContext.getString(R.string.login_service_use_info)

        // The indices are character positions in the login_service_use_info text, so they must
        // change whenever that string changes.
        val termsOfUseLink = buildSpanData(9, 13) {
            IntentUtil.moveChromeForUseInfo(this, "/web/setting/infoService.view?info=service")
        }

        val privacyPolicyLink = buildSpanData(15, 23) {
            IntentUtil.moveChromeForUseInfo(this, "/web/setting/infoPersonal.view")
        }

        tvUseInfo.text = SpanUtil.getSpan(useInfoText, termsOfUseLink, privacyPolicyLink)
        tvUseInfo.isClickable = true
        // LinkMovementMethod is needed for clickable spans in a TextView to receive touches.
        tvUseInfo.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun buildSpanData(startIndex: Int, endIndex: Int, onClick: (View) -> Unit) =
        SpanUtil.SpanData(
            resources.getColor(R.color.color_63c2d0, null),
            0F,
            startIndex,
            endIndex,
            SpanUtil.SpanType.UNDER_LINE,
            SpanUtil.SpanType.COLOR,
            SpanUtil.SpanType.CLICK
        ).apply { setOnClickListener(onClick) }

    /**
     * Turns a Kakao age bracket into an approximate birth year by subtracting about the bracket's
     * middle age from the current year; with current year Y, AGE_30_39 gives Y-35. Any other
     * AgeRange value yields "0".
     */
    private fun estimateBirthYear(ageRange: AgeRange): String {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        return when (ageRange) {
            AgeRange.AGE_15_19 -> (currentYear - 17).toString()
            AgeRange.AGE_20_29 -> (currentYear - 25).toString()
            AgeRange.AGE_30_39 -> (currentYear - 35).toString()
            AgeRange.AGE_40_49 -> (currentYear - 45).toString()
            AgeRange.AGE_50_59 -> (currentYear - 55).toString()
            AgeRange.AGE_60_69 -> (currentYear - 65).toString()
            AgeRange.AGE_70_79 -> (currentYear - 75).toString()
            AgeRange.AGE_80_89 -> (currentYear - 85).toString()
            AgeRange.AGE_90_ABOVE -> (currentYear - 95).toString()
            else -> "0"
        }
    }

    private val facebookCallback = object : FacebookCallback<LoginResult> {

        // Stores the session in FacebookManager and the token here, then hands a "password"-type
        // LoginModel to LoginLogicActivity. The outcome returns to onActivityResultCallback under
        // REQUEST_LOGIN, and the zero transition arguments suppress the animation.
        override fun onSuccess(result: LoginResult) {
            FacebookManager.setLoginResult(result)
            accessToken = result.accessToken.token
            snsType = "facebook"
            val loginModel = LoginModel(
                this@LoginActivity,
                "password",
                snsType,
                accessToken,
                null,
                true
            )
            val intent = Intent(
                this@LoginActivity,
                LoginLogicActivity::class.java
            ).putExtra("deep_link_data", getMDeepLinkData())
                .putExtra("login_type_company", false)
                .putExtra("loginModel", loginModel)
            launchActivityForResult(intent, REQUEST_LOGIN)
            overridePendingTransition(0, 0)
        }

        // Cancelling only prints to standard output; the user stays on this screen.
        override fun onCancel() {
            println("facebookLogin onCancel ==>")
        }

        override fun onError(error: FacebookException) {
            // The stack trace is written to a file under the name B2CException before the alert is
            // shown.
            FileUtil.writeToFile(this@LoginActivity, StringUtil.getStackTrace(error), "B2CException")
            DialogUtil.showAlertDialog(
                this@LoginActivity,
                resources.getString(R.string.login_facebook_server_error),
                null
            )
        }
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarding to callbackManager first lets the Facebook SDK finish its login before this
        // request's result is handled.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResultCallback(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // Social sessions are cleared once the app login has succeeded; then the ground
                // activity opens with the deep link and this screen closes.
                logoutSocial()
                IntentUtil.moveGroundActivity(this, mDeepLinkData)
                finish()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled result with no data ends here with no action.
                data ?: return
                if (data.getBooleanExtra("not_exist_user", false)) {
                    // For an unknown user, the server is asked about the SNS account using the
                    // stored type and token. On success only a non-Kakao login goes on to Facebook
                    // sign-up; Kakao cancels are handled in kakaoLoginLauncher and do not reach
                    // this branch from there.
                    getRequestManager().sendRequest(
                        mContext,
                        SnsAccountModel(snsType, accessToken),
                        object : IHTTPListener() {
                            override fun <RQ, RS> onSuccess(
                                request: IBaseRequest<RQ, RS>?,
                                result: Any?,
                                refreshToken: Boolean
                            ) {
                                if ("kakao" != snsType) signUpFacebookUser()
                            }

                            override fun <RQ, RS> onFail(
                                request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?
                            ) {
                                DialogUtil.showFailDialog(mContext, code, null)
                            }
                        })
                }
            }
        }
    }

    /**
     * Each view registered in initView maps to one action; any other id is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_kakao -> loginWithKakao()
            R.id.iv_facebook -> FacebookManager.login(this@LoginActivity)
            R.id.ll_email -> startActivityWithDeepLink(EmailLoginActivity::class.java, getMDeepLinkData())
            R.id.tv_sign_up_email -> moveToSignUp()
            R.id.tv_search_password -> startActivityWithDeepLink(SearchPasswordActivity::class.java, getMDeepLinkData())
        }
    }

    private fun startActivityWithDeepLink(cls: Class<*>, deepLinkData: DeepLinkData?) {
        // Forwards the pending deep link as the deep_link_data extra.
        startActivity(Intent(mContext, cls).putExtra("deep_link_data", deepLinkData))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_login_activity)
        initActionBar()
        initView()

    }

    override fun onDestroy() {
        // Closing the screen also ends any Facebook or Kakao session still open.
        logoutSocial()
        super.onDestroy()
    }

    //로그인 연동
    private fun loginWithKakao() {
        // Without a network, the same E1001 failure dialog as a Kakao error is shown and no login
        // starts.
        if (AppUtil.isNetworkState(mContext)) {
            snsType = "kakao"
            KakaotalkManager.loginWithInfo(
                this@LoginActivity,
                object : KakaotalkLoginListener() {
                    // Held by the listener rather than the activity, so it lasts only for this
                    // login attempt.
                    var refreshToken: String? = null

                    // Uses the tokens stored by onToken earlier in the same attempt; if none
                    // arrived, accessToken keeps its previous value and refreshToken stays null.
                    // The Kakao user id is sent as the snsId string.
                    override fun onSuccess(user: User) {
                        kakaoUser = user
                        val loginModel = LoginModel(
                            mContext,
                            "password",
                            snsType,
                            accessToken,
                            refreshToken,
                            true
                        )

                        val intent = Intent(
                            this@LoginActivity,
                            LoginLogicActivity::class.java
                        ).putExtra("deep_link_data", getMDeepLinkData())
                            .putExtra("login_type_company", false)
                            .putExtra("loginModel", loginModel)
                            .putExtra("snsId", user?.id.toString())
                        kakaoLoginLauncher.launch(intent)
                    }

                    override fun onToken(token: OAuthToken) {
                        // Every token seen replaces the stored accessToken and refreshToken.
                        accessToken = token.accessToken
                        refreshToken = token.refreshToken
                    }

                    override fun onError(error: Throwable) {
                        FileUtil.writeToFile(
                            this@LoginActivity,
                            StringUtil.getStackTrace(error),
                            "B2CException"
                        )
                        // The failure is logged to the B2CException file and shown with the same
                        // E1001 dialog as the offline case.
                        DialogUtil.showFailDialog(mContext, "E1001", null)
                    }
                }
            )
        } else {
            DialogUtil.showFailDialog(mContext, "E1001", null)
        }
    }

    private fun moveToSignUp() {
        // Company sign-up starts with every profile field blank.
        startSignUpProcess(setUserProfileInfoModel(true, "", "", "", "", "", "", ""))
    }

    /**
     * Copies the arguments onto a new UserProfileInfoModel. A gender of "female" becomes "C01602",
     * and every other value, null included, becomes "C01601".
     */
    fun setUserProfileInfoModel(
        isCompany: Boolean,
        accessToken: String?,
        snsType: String?,
        userId: String,
        nickName: String?,
        gender: String?,
        birthDay: String,
        thumbnailUrl: String?
    ): UserProfileInfoModel = UserProfileInfoModel().apply {
        this.isCompany = isCompany             // 기업/단체 여부
        this.snsToken = accessToken    //토큰
        this.snsType = snsType       //SNS 타입
        this.usrId = userId          //아이디
        this.nickName = nickName     //닉네임
        if ("female" == gender) this.gender = "C01602"
        else this.gender = "C01601"
        birthDate = birthDay    //생일
        this.thumbnailUrl = thumbnailUrl
    }

    private fun startSignUpProcess(userProfileInfoModel: UserProfileInfoModel) {
        // Logs out of Kakao before opening sign-up, so any Kakao session ends even for an email or
        // Facebook sign-up.
        KakaotalkManager.logout()
        startActivity(Intent(mContext, SignUpProcessActivity::class.java).apply {
            putExtra("userProfileInfoModel", userProfileInfoModel)
            putExtra("deep_link_data", mDeepLinkData)
        })
    }

    private fun signUpFacebookUser() {
        snsType = "facebook"

        // The profile fetch reports back through the callback, and sign-up starts only when
        // FacebookManager hands over the model.
        FacebookManager.getMyProfile(this@LoginActivity) { model ->
            startSignUpProcess(model)
        }
    }

    private fun signUpKakaoUser() {

        // A missing email, nickname or image URL becomes an empty string; a null kakaoUser empties
        // every field.
        val email = kakaoUser?.kakaoAccount?.email ?: ""
        val gender = kakaoUser?.kakaoAccount?.gender
        val ageRange = kakaoUser?.kakaoAccount?.ageRange
        val birthday = kakaoUser?.kakaoAccount?.birthday

        val birthDay =
            if ((ageRange ?: AgeRange.UNKNOWN) != AgeRange.UNKNOWN && !StringUtil.isEmpty(birthday)) {
                estimateBirthYear(ageRange!!) + birthday
            } else {
                ""
            }
        val profileGender =
            if (gender == Gender.FEMALE) "female"
            else "C01601"
        val nickName = kakaoUser?.kakaoAccount?.profile?.nickname ?: ""
        // The Kakao email serves as the user id, so the id is empty when the account has no email.
        val usrId = email
        val thumbnailUrl = kakaoUser?.kakaoAccount?.profile?.profileImageUrl ?: ""

        val userProfileInfoModel = setUserProfileInfoModel(
            false,
            accessToken,
            snsType,
            usrId,
            nickName,
            profileGender,
            birthDay,
            thumbnailUrl
        )

        startSignUpProcess(userProfileInfoModel)
    }

    private fun logoutSocial() {
        // 소셜 로그아웃
        if (AccessToken.getCurrentAccessToken() != null) FacebookManager.logout()
        KakaotalkManager.logout()
    }

    companion object {
        /**
         * Shared request code under which both Facebook and Kakao login results are handled.
         */
        const val REQUEST_LOGIN = 0x02
    }
}
