/*
 * Wraps the Facebook SDK login for the app as a single shared object. facebookLoginRegister must
 * run first: it configures the SDK LoginManager, registers the caller's callback on it and keeps
 * both, and login does nothing until that manager is stored. The caller hands the resulting
 * LoginResult to setLoginResult, and getMyProfile then uses its access token for a Graph "me"
 * request whose fields are turned into a UserProfileInfoModel. login and logout both revoke the
 * granted permissions on the server before logging out of the SDK.
 */
package care.shp.common

import android.app.Activity
import android.os.Bundle
import care.shp.library.util.StringUtil
import care.shp.model.data.UserProfileInfoModel
import care.shp.services.auth.activity.LoginActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.Profile
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginConfiguration
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONException
import org.json.JSONObject

object FacebookManager {
    private var callbackManager: CallbackManager? = null
    private var loginManager: LoginManager? = null
    private var loginResult: LoginResult? = null

    fun setLoginResult(lResult: LoginResult) {
        loginResult = lResult
    }

    fun facebookSignOut() {
        LoginManager.getInstance().logOut()
    }

    private fun handleProfileResponse(
        activity: LoginActivity,
        token: AccessToken,
        onSuccess: (model: UserProfileInfoModel) -> Unit,
        me: JSONObject?,
        response: GraphResponse?,
    ) {
        // With no current SDK Profile this returns without calling onSuccess, so the caller gets
        // no result at all.
        val profile = Profile.getCurrentProfile() ?: return

        var name = ""
        var email = ""
        var gender = ""
        var birthday = ""
        var profileImgUrl = ""

        // When the Graph response carries no JSON object, every field below stays an empty string.
        me?.let {
            name = me.optString("name")
            email = me.optString("email")
            gender = me.optString("gender")
            birthday = StringUtil.getFormatBirthday(me.optString("birthday"))

            // A missing picture object, data object or URL key throws here, leaving profileImgUrl
            // empty while the other fields are still delivered.
            try {
                profileImgUrl = me.getJSONObject("picture").getJSONObject("data").getString("url")
            } catch (e: JSONException) {
            }
        }

        onSuccess.invoke(activity.setUserProfileInfoModel(false, token.token, "facebook", email, name, gender, birthday, profileImgUrl))
    }

    fun facebookLoginRegister(cManager: CallbackManager, handlerFacebookLogin: FacebookCallback<LoginResult>) {
        val loginManager = LoginManager.getInstance()
        loginManager.setDefaultAudience(DefaultAudience.FRIENDS)
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
        loginManager.registerCallback(cManager, handlerFacebookLogin)
        callbackManager = cManager
        FacebookManager.loginManager =  loginManager
    }

    fun getMyProfile(activity: LoginActivity, onSuccess: (model: UserProfileInfoModel) -> Unit) {
        // Returns silently, with no callback, until setLoginResult has stored a result.
        val accessToken = loginResult?.accessToken ?: return

        val request: GraphRequest = GraphRequest.newMeRequest(accessToken) { me, response ->
            handleProfileResponse(activity, accessToken, onSuccess, me, response)
        }
        request.parameters = Bundle().also {
            // Limits the Graph response to these fields, and asks for a large picture so
            // picture.data.url is present for handleProfileResponse.
            it.putString("fields", "email,name,gender,birthday,picture.type(large)")
        }
        request.executeAsync()
    }

    fun init() {
        FacebookSdk.setIsDebugEnabled(false)
    }

    fun login(activity: Activity) {
        if (loginManager != null) {
            if (AccessToken.getCurrentAccessToken() != null) {
                // An existing token is revoked first; once logOut clears it, the recursive call
                // finds no token and takes the logIn branch.
                revokePermissions(loginManager!!) {
                    login(activity)
                }
            } else {
                loginManager!!.logIn(activity, LoginConfiguration(listOf("email", "public_profile", "user_gender", "user_birthday")))
            }
        }
    }
    fun logout() {
        // Falls back to the SDK's shared instance when facebookLoginRegister never ran.
        revokePermissions(loginManager ?: LoginManager.getInstance(), null)
    }

    private fun revokePermissions(loginManager: LoginManager, callback: (() -> Unit)? = null) {
        // With no current token nothing is sent, and the callback is not invoked.
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions/",
                null,
                HttpMethod.DELETE,
                {
                    // Runs in the request's completion callback whatever the response, so the
                    // local logout and the callback follow the server call even when the DELETE
                    // fails.
                    loginManager.logOut()
                    callback?.invoke()
                },
                "v8.0"
            ).executeAsync()
        }
    }


}
