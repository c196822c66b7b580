/*
 * Drives sign-up once the profile arrives in the launching intent. It shows a self-authentication
 * fragment for company users or an email registration fragment for everyone else, and those
 * fragments report back through onComplete. onComplete stores the final profile and calls
 * requestSignUp. On success that builds a LoginModel and starts LoginLogicActivity for a result,
 * and a RESULT_OK reply to REQUEST_LOGIN ends in finishSignUpProcess. mUserProfileInfoModel and
 * companyUser are shared by creation, the server callbacks and state saving.
 */
package care.shp.services.auth.activity

import android.content.Intent
import android.os.Bundle

import care.shp.R
import care.shp.common.FacebookManager
import care.shp.common.KakaotalkManager
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.interfaces.ISignUpCompleteListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.model.data.UserProfileInfoModel
import care.shp.model.server.LoginModel
import care.shp.model.server.RegisterProfileModel
import care.shp.services.auth.fragment.RegisterEmailFragment
import care.shp.services.auth.fragment.SelfAuthFragment
import care.shp.services.auth.fragment.UserAgreeTermFragment

import com.facebook.login.LoginManager

class SignUpProcessActivity : BaseActivity(), ISignUpCompleteListener {

    /**
     * Read from the intent in onCreate, replaced by the saved copy in onRestoreInstanceState and
     * again in onComplete; requestSignUp reads it only when the server answers.
     */
    private lateinit var mUserProfileInfoModel: UserProfileInfoModel
    /**
     * Set only on the company path. It stays null for other users, or when a recreated activity
     * finds no SelfAuthFragment in the container, and then onNewIntent ignores incoming messages.
     */
    private var selfAuthFragment: SelfAuthFragment? = null

    private val loginManager: LoginManager = LoginManager.getInstance()
    /**
     * Picks the first fragment in onCreate and the credential source in requestSignUp; it follows
     * the model's isCompany in onCreate and onComplete.
     */
    private var companyUser = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_sign_up_process)
        initActionBar(false, mContext.getString(R.string.sign_up_title))
        mUserProfileInfoModel = intent.getSerializableExtra("userProfileInfoModel") as UserProfileInfoModel
        companyUser = mUserProfileInfoModel.isCompany
        if (companyUser) {
            // Reuses a restored SelfAuthFragment if the container holds one; otherwise a new
            // instance is made only on first creation, so the reference is non-null whenever
            // savedInstanceState is null and the !! below holds.
            selfAuthFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as? SelfAuthFragment
                    ?: SelfAuthFragment.newInstance(mUserProfileInfoModel).takeIf { savedInstanceState == null }
            // The first fragment is not added when this check fails or when fragments were restored.
            // commitAllowingStateLoss lets the commit go through even after state was saved.
            if (savedInstanceState == null && AppUtil.isForegroundActivity(this)) {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, selfAuthFragment!!).commitAllowingStateLoss()
            }
        } else {
            if (savedInstanceState == null && AppUtil.isForegroundActivity(this)) {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, RegisterEmailFragment.newInstance(mUserProfileInfoModel)).commitAllowingStateLoss()
            }
        }

    }

    //페이스북, 카카오톡 계정을 logout 처리 한다.
    fun logoutSocialAccounts() {
        FacebookManager.logout()
        KakaotalkManager.logout()
    }

    /**
     * Steps back through fragment history first; only an empty back stack lets the user leave,
     * after the social logout.
     */
    override fun onHandleBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            logoutSocialAccounts()
            finish()
        }
    }

    override fun onDestroy() {
        // Runs on every destruction, including after finishSignUpProcess and when the system
        // recreates the activity.
        logoutSocialAccounts()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // An incoming intent's "message" extra is passed on as the auth number; a missing or empty
        // message, or a null fragment reference, is ignored.
        if (selfAuthFragment != null) {
            val message = intent.getStringExtra("message")
            if (message != null && message.length > 0) {
                selfAuthFragment!!.setAuthNumber(message)
            }
        }
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate, so the copy saved below replaces the one read from the launch
        // intent and keeps any profile set through onComplete.
        mUserProfileInfoModel = savedInstanceState.getSerializable("profileModel") as UserProfileInfoModel
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("profileModel", mUserProfileInfoModel)
    }

    /**
     * Sends the registration and, on success, logs in with the same profile. Fail code "9208"
     * shows a dialog whose left button opens the login screen and closes this one. Any other
     * failure calls listener.onFailSignUp and shows a fail dialog, but with a null listener
     * nothing is shown.
     */
    fun requestSignUp(model: RegisterProfileModel, listener: UserAgreeTermFragment.ISignUpFailListener?) {
        requestManager.sendRequest(mContext, model, object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                if ("9208" == code) {
                    DialogUtil.showFailDialog(mContext, code, object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            IntentUtil.startLoginActivity(mContext, mDeepLinkData)
                            finish()
                        }
                    })
                } else {
                    if (listener != null) {
                        listener.onFailSignUp()
                        DialogUtil.showFailDialog(mContext, code, null)
                    }
                }


            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {

                // Company users and non-SNS users log in with usrId and password, while kakao or
                // facebook users pass snsType and snsToken in those two positions. For example,
                // snsType "kakao" sends ("kakao", snsToken).
                val loginModel: LoginModel
                if (companyUser) {//사업자 가입
                    loginModel = LoginModel(mContext, "password",
                            mUserProfileInfoModel.usrId,
                            mUserProfileInfoModel.password,
                            null,
                            true
                    )
                } else {
                    //SNS 가입
                    if ("kakao" == mUserProfileInfoModel.snsType || "facebook" == mUserProfileInfoModel.snsType) {
                        loginModel = LoginModel(mContext,
                                "password",
                                mUserProfileInfoModel.snsType,
                                mUserProfileInfoModel.snsToken,
                                null,
                                true)
                    } else {
                        loginModel = LoginModel(mContext, "password",
                                mUserProfileInfoModel.usrId,
                                mUserProfileInfoModel.password,
                                null,
                                true
                        )
                    }
                }
                val intent = Intent(mContext, LoginLogicActivity::class.java)
                intent.putExtra("deep_link_data", mDeepLinkData)
                // Set to true for every sign-up type, not only company users.
                intent.putExtra("login_type_company", true)
                intent.putExtra("loginModel", loginModel)
                // REQUEST_LOGIN is matched in onActivityResultCallback.
                launchActivityForResult(intent, LoginActivity.REQUEST_LOGIN)
                overridePendingTransition(0, 0)
            }
        })
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)

        // Any other result leaves the user on the sign-up screen.
        if (requestCode == LoginActivity.REQUEST_LOGIN && resultCode == RESULT_OK) {//로그인 성공
            finishSignUpProcess()
        }
    }

    override fun onComplete(uModel: UserProfileInfoModel?, rModel: RegisterProfileModel?, listener: UserAgreeTermFragment.ISignUpFailListener?) {
        // A null profile changes nothing. A null register model returns after the profile and
        // companyUser were already updated, so no request is sent.
        mUserProfileInfoModel = uModel ?: return
        companyUser = mUserProfileInfoModel.isCompany
        requestSignUp(rModel ?: return, listener)

    }

    fun finishSignUpProcess() {
        // Stores the flag before leaving, then opens the ground activity with the same deep-link
        // data and closes sign-up.
        PreferencesUtil.setCallInputUserPopup(mContext, true)//회원가입 후 사용자 추가 팝업 처리
        IntentUtil.moveGroundActivity(this, mDeepLinkData)
        finish()
    }
}
