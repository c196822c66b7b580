/*
 * Shows the user's profile in one of two modes, a read-only view and an edit form, switched by the
 * view model's uiMode flag. The uiMode observer swaps the two layouts and rebuilds the action bar.
 * Before editing, the user goes through a certification dialog. Facebook and Kakao accounts log in
 * through that SDK, the access token goes to the server in a SnsTokenCheckModel, and a passing
 * profile check turns on edit mode. The dialog's update choice can also turn it on directly. Back
 * press in edit mode returns to view mode instead of closing.
 */
package care.shp.services.dashboard.menu.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import care.shp.R
import care.shp.common.FacebookManager
import care.shp.common.KakaotalkLoginListener
import care.shp.common.KakaotalkManager
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomSubActionBar
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.databinding.ActivityProfileBinding
import care.shp.dialog.CommonProfileCertificationDialog
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.FileUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.SnsTokenCheckModel
import care.shp.services.dashboard.menu.customview.ProfileUpdateView
import care.shp.services.dashboard.menu.customview.ProfileView
import care.shp.services.dashboard.menu.viewmodel.ProfileUpdateViewModel
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.user.model.User
import kotlinx.coroutines.launch

class ProfileActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set in onCreate before initView runs; every binding!! below relies on nothing reading it
     * earlier.
     */
    private var binding: ActivityProfileBinding? = null

    private lateinit var scrollView: ScrollView
    private lateinit var updateProfileView: ProfileUpdateView
    private lateinit var profileView: ProfileView

    /**
     * Resolved lazily through ViewModelProvider with this activity as owner, so every .value read
     * returns the same instance.
     */
    private val profileUpdateViewModel: Lazy<ProfileUpdateViewModel> = lazy {
        ViewModelProvider(this)[ProfileUpdateViewModel::class.java]
    }

    /**
     * Facebook SDK hub for login results; it only learns of them because onActivityResultCallback
     * forwards each activity result to it.
     */
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()
    /**
     * Holds the last token request sent; httpListener resends this same object when the server
     * asks for a token refresh.
     */
    var snsTokenCheckModel: SnsTokenCheckModel? = null

    /**
     * Both custom views are built in code and added to their placeholder layouts; this must run
     * before setView, whose observer uses scrollView and updateProfileView.
     */
    private fun initView() {
        scrollView = findViewById(R.id.scroll_profile)

        updateProfileView = ProfileUpdateView(this)
        binding!!.layoutProfileUpdate.addView(updateProfileView)

        profileView = ProfileView(this)
        binding!!.layoutProfile.addView(profileView)
    }

    private fun setView() {
        profileUpdateViewModel.value.requestData(this)

        FacebookManager.facebookLoginRegister(callbackManager, facebookCallbackListener)

        // Runs on every uiMode change: true shows the edit form and false the read-only profile.
        // Either way the scroll resets to the top and the action bar is rebuilt so only the button
        // for that mode is active.
        profileUpdateViewModel.value.uiMode.observe(this) { mode: Boolean ->
            scrollView.fullScroll(View.FOCUS_UP)

            if (mode) {
                binding!!.layoutProfile.visibility = View.GONE
                binding!!.layoutProfileUpdate.visibility = View.VISIBLE

                initSubPageActionBar(getString(R.string.profile_update_title))
                val commonBizListActionBar: CustomSubActionBar =
                    findViewById(R.id.custom_actionbar)
                // In edit mode the profile menu is removed and the text button submits the form
                // instead.
                commonBizListActionBar.setProfileMenu(null)
                commonBizListActionBar.setTextButton(listener = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Launched in lifecycleScope, so the submit is cancelled if the activity
                        // is destroyed.
                        lifecycleScope.launch {
                            updateProfileView.requestUpdateProfile()
                        }
                    }
                })
            } else {
                initSubPageActionBar(getString(R.string.setting_profile))
                binding!!.layoutProfile.visibility = View.VISIBLE
                binding!!.layoutProfileUpdate.visibility = View.GONE
                updateProfileView.show()

                val commonBizListActionBar: CustomSubActionBar =
                    findViewById(R.id.custom_actionbar)
                commonBizListActionBar.setProfileMenu(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showProfileCertificationDialog()
                    }
                })
                // Clearing the text button keeps the submit action out of reach in view mode.
                commonBizListActionBar.setTextButton(listener = null)
            }

            // The data refresh runs after each mode switch, in both modes.
            profileUpdateViewModel.value.updateData(this)
        }

        // The initial value goes through the observer above, so the screen starts in view mode.
        profileUpdateViewModel.value.uiMode.value = false
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        // Without this forward, the Facebook login result never reaches facebookCallbackListener.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * sns 인증 요청 처리
     **/
    fun onClickSnsCertification() {
        // Only the two SNS codes start a login; any other value, null included, does nothing. Each
        // branch checks the network first and shows the E1001 fail dialog when offline.
        val snsType: String? = profileUpdateViewModel.value.snsType
        if ("C02902" == snsType) {
            if (AppUtil.isNetworkState(this)) {
                FacebookManager.login(this)
            } else {
                DialogUtil.showFailDialog(this, "E1001", null)
            }
        } else if ("C02903" == snsType) {
            if (AppUtil.isNetworkState(this)) {
                KakaotalkManager.loginWithInfo(this, kakaotalkCallbackListener)
            } else {
                DialogUtil.showFailDialog(this, "E1001", null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        initView()
        setView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Facebook logout is called only when a current token exists, while Kakao logout is called
        // every time.
        if (AccessToken.getCurrentAccessToken() != null) {
            FacebookManager.logout()
        }

        KakaotalkManager.logout()
    }

    override fun onHandleBackPressed() {
        AppUtil.hideSoftKeyBoard(this, binding!!.root)

        // In edit mode, back press keeps the activity open and switches to view mode; the keyboard
        // is hidden first in both cases.
        if (binding!!.layoutProfile.visibility == View.VISIBLE) {
            super.onHandleBackPressed()
        } else {
            profileUpdateViewModel.value.uiMode.value = false
        }
    }

    /**
     * 프로필 인증용 dialog 표시
     */
    fun showProfileCertificationDialog() {
        // isCompany is true for every snsType other than the two SNS codes, null included.
        val isCompany = profileUpdateViewModel.value.snsType != "C02902"
                && profileUpdateViewModel.value.snsType != "C02903"

        // When the activity is not in the foreground, the dialog is skipped and nothing retries
        // it.
        if (AppUtil.isForegroundActivity(this)) {
            val dialog = CommonProfileCertificationDialog(this, isCompany, object :
                CommonProfileCertificationDialog.ICheckPasswordListener {
                override fun onSnsCertification() {
                    onClickSnsCertification()
                }

                override fun onUpdateProfile() {
                    profileUpdateViewModel.value.uiMode.value = true
                }
            })
            dialog.show()
        }
    }

    private val facebookCallbackListener: FacebookCallback<LoginResult> =
        object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val accessToken = result.accessToken.token

                // The model is stored before sending so a refresh-token retry in httpListener can
                // resend it.
                snsTokenCheckModel = SnsTokenCheckModel(accessToken, "facebook")
                requestManager
                    .sendRequest(this@ProfileActivity, snsTokenCheckModel, httpListener)
            }

            override fun onCancel() {
                // nothing
            }

            override fun onError(error: FacebookException) {
                // The stack trace is written to a B2CException file before the alert appears; the
                // Kakao onError does the same.
                FileUtil.writeToFile(
                    this@ProfileActivity,
                    StringUtil.getStackTrace(error),
                    "B2CException"
                )
                DialogUtil.showAlertDialog(
                    this@ProfileActivity,
                    this@ProfileActivity.resources.getString(R.string.login_facebook_server_error),
                    null
                )
            }
        }

    private val kakaotalkCallbackListener: KakaotalkLoginListener =
        object : KakaotalkLoginListener() {
            // Filled by onToken. Every token this listener receives replaces the stored one.
            private var accessToken: String? = null

            override fun onSuccess(user: User) {
                // This depends on onToken having stored a token before this call. If none is
                // stored, the failure goes through onError, which logs and alerts, and no request
                // is sent.
                if (accessToken == null) {
                    onError(Throwable("cannot grunt Kakaotalk access token"))
                    return
                }

                snsTokenCheckModel =
                    SnsTokenCheckModel(accessToken!!, "kakao")
                requestManager
                    .sendRequest(this@ProfileActivity, snsTokenCheckModel, httpListener)
            }

            override fun onError(error: Throwable) {
                FileUtil.writeToFile(
                    this@ProfileActivity,
                    StringUtil.getStackTrace(error),
                    "B2CException"
                )
                DialogUtil.showAlertDialog(
                    this@ProfileActivity,
                    this@ProfileActivity.resources.getString(R.string.login_kakao_server_error),
                    null
                )
            }

            override fun onToken(token: OAuthToken) {
                accessToken = token.accessToken
            }
        }

    private val httpListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            refreshToken: Boolean,
        ) {
            // When the server asks for a token refresh, the same snsTokenCheckModel is sent again
            // with this listener, so the retry's answer lands back here.
            if (refreshToken) {
                requestManager
                    .sendRequest(this@ProfileActivity, snsTokenCheckModel, this)
            } else {
                // Once a final answer arrives, both SNS sessions are closed, whichever provider
                // was used.
                FacebookManager.logout()
                KakaotalkManager.logout()

                // The cast assumes the result is a SnsTokenCheckModel.RS; any other type throws
                // ClassCastException.
                val snsResponse: SnsTokenCheckModel.RS = result as SnsTokenCheckModel.RS
                // Passing the profile check opens edit mode directly. Failing it shows the Kakao
                // message when snsType is the Kakao code, and the Facebook message for any other
                // value.
                if (CommonUtil.isAvailableProfileUpdate(
                        this@ProfileActivity,
                        snsResponse.profile
                    )
                ) {
                    profileUpdateViewModel.value.uiMode.value = true
                } else {
                    var alertMsg: String
                    if ("C02903" == profileUpdateViewModel.value.snsType) {
                        alertMsg = resources.getString(R.string.setting_profile_kakao_certification_fail)
                    } else {
                        alertMsg = resources.getString(R.string.setting_profile_facebook_certification_fail)
                    }

                    DialogUtil.showAlertDialog(
                        this@ProfileActivity,
                        alertMsg,
                        null
                    )
                }
            }
        }

        override fun <RQ, RS> onFail(
            request: IBaseRequest<RQ, RS>?,
            errCode: String?,
            errMsg: String?,
            baseResponse: Any?,
        ) {
            // Code 9226 gets the same provider-specific failure message as a failed profile check;
            // every other code goes to the generic fail dialog keyed by errCode.
            if ("9226" == errCode) {
                var alertMsg: String
                if ("C02903" == profileUpdateViewModel.value.snsType) {
                    alertMsg = resources.getString(R.string.setting_profile_kakao_certification_fail)
                } else {
                    alertMsg = resources.getString(R.string.setting_profile_facebook_certification_fail)
                }

                DialogUtil.showAlertDialog(
                    this@ProfileActivity,
                    alertMsg,
                    null
                )
            } else {
                DialogUtil.showFailDialog(this@ProfileActivity, errCode, null)
            }
        }
    }
}
