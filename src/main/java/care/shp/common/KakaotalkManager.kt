/*
 * Runs Kakao login through the SDK's UserApiClient and reports to one listener kept in the object.
 * A listener passed to a call replaces the stored one, and a null argument keeps the previous one.
 * Each successful flow reports the OAuth token through onToken, then fetches the user with me and
 * reports it through onSuccess, while any failure ends in onError. login prefers KakaoTalk app
 * login and uses Kakao account login when the app is unavailable or fails. loginWithInfo checks
 * the current session first, logs in again if that check fails, and then asks for consent to any
 * profile scopes the account has not yet agreed to.
 */
package care.shp.common

import android.content.Context
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.user.UserApiClient
import com.kakao.sdk.user.model.User

object KakaotalkManager {
    private var loginListener: KakaotalkLoginListener? = null
    private var context: Context? = null
    /**
     * Shared completion for Kakao account login; success goes token, then user fetch, then
     * onSuccess.
     */
    private val kakaoLoginCallback: (OAuthToken?, Throwable?) -> Unit = { token: OAuthToken?, error: Throwable? ->
        when {
            error != null -> loginListener?.onError(error)
            token == null -> loginListener?.onError(Throwable("cannot get kakaotalk accessToken"))
            else -> {
                loginListener?.onToken(token)
                UserApiClient.instance.me { user, error ->
                    when {
                        error != null -> {
                            loginListener?.onError(error)
                            return@me
                        }
                        user == null -> {
                            loginListener?.onError(Throwable("cannot get kakaotalk user info"))
                            return@me
                        }
                        else -> loginListener?.onSuccess(user)
                    }
                }
            }
        }

    }

    fun setOnLoginListener(listener: KakaotalkLoginListener?) {
        loginListener = listener
    }

    fun login(context: Context) {
        login(context, null)
    }

    fun login(context: Context, listener: KakaotalkLoginListener?) {
        this.context = context.applicationContext

        listener?.let {
            loginListener = it
        }

        if (UserApiClient.instance.isKakaoTalkLoginAvailable(context)) {
            UserApiClient.instance.loginWithKakaoTalk(context) { token: OAuthToken?, error: Throwable? ->
                when {
                    error != null -> {
                        // An app-login error is not reported; the flow retries with account login,
                        // whose outcome arrives through kakaoLoginCallback.
                        UserApiClient.instance.loginWithKakaoAccount(context, callback = kakaoLoginCallback)
                    }
                    token == null -> {
                        loginListener?.onError(Throwable("cannot get kakaotalk accessToken"))
                    }
                    else -> {
                        if (token.accessToken.isEmpty()) {
                            logout()
                        }

                        loginListener?.onToken(token)

                        UserApiClient.instance.me { user, error ->
                            when {
                                error != null -> {
                                    loginListener?.onError(Throwable("cannot get kakaotalk accessToken"))
                                    return@me
                                }
                                user == null -> {
                                    loginListener?.onError(Throwable("cannot get kakaotalk accessToken"))
                                    return@me
                                }
                                else -> loginListener?.onSuccess(user)
                            }
                        }
                    }
                }
            }
        } else {
            UserApiClient.instance.loginWithKakaoAccount(context, callback = kakaoLoginCallback)
        }
    }

    fun loginWithInfo(context: Context) {
        loginWithInfo(context, null)
    }

    fun loginWithInfo(context: Context, listener: KakaotalkLoginListener?) {
        listener?.let {
            loginListener = it
        }
        // Captured after the optional replacement above, so it is the listener in effect for this
        // call and can be restored after the temporary one below.
        val previousListener = loginListener

        UserApiClient.instance.me { user, error ->
            when {
                error != null -> {
                    logout()
                    // login stores this temporary listener as loginListener, so the re-login's
                    // result comes here; onSuccess and onError restore previousListener before
                    // going on.
                    login(context, object : KakaotalkLoginListener() {
                        override fun onToken(token: OAuthToken) {
                            // Forwards only to the listener argument, so with a null argument the
                            // token is not reported to anyone.
                            listener?.onToken(token)
                        }

                        override fun onSuccess(user: User) {
                            loginListener = previousListener
                            requestMissingScopes(context, user, previousListener)
                        }

                        override fun onError(error: Throwable) {
                            loginListener = previousListener
                            listener?.onError(error)
                        }

                    })
                    return@me
                }
                else -> requestMissingScopes(context, user, listener)
            }
        }
    }

    private fun requestMissingScopes(context: Context, user: User?, listener: KakaotalkLoginListener?) {
        listener?.let {
            loginListener = it
        }

        // Collects one scope name per consent flag that is true; for example, only email and
        // birthday flagged gives ["account_email", "birthday"].
        val scopes = ArrayList<String>()
        if(user?.kakaoAccount?.emailNeedsAgreement == true) { scopes.add("account_email") }
        if(user?.kakaoAccount?.genderNeedsAgreement == true) { scopes.add("gender") }
        if(user?.kakaoAccount?.ageRangeNeedsAgreement == true) { scopes.add("age_range") }
        if(user?.kakaoAccount?.birthdayNeedsAgreement == true) { scopes.add("birthday") }
        if(user?.kakaoAccount?.profileNeedsAgreement == true) { scopes.add("profile") }
        if(user?.kakaoAccount?.profileNicknameNeedsAgreement == true) { scopes.add("profile_nickname") }
        if(user?.kakaoAccount?.profileImageNeedsAgreement == true) { scopes.add("profile_image") }

        // Called even when the list is empty.
        UserApiClient.instance.loginWithNewScopes(context, scopes) { token, error ->
            when {
                error != null -> {
                    loginListener?.onError(error)
                    return@loginWithNewScopes
                }
                token == null -> {
                    loginListener?.onError(Throwable("cannot get kakaotalk accessToken"))
                    return@loginWithNewScopes
                }
                else -> {
                    // The token goes to the listener argument, while errors and the user go to the
                    // stored loginListener.
                    listener?.onToken(token)

                    // Only counts are compared: requesting 2 scopes and getting back a token
                    // listing 1 reports an error, and a token with a null or empty scope list
                    // reports an error even when no scope was requested.
                    if (token.scopes.isNullOrEmpty() || (token.scopes ?: listOf()).size < scopes.size) {
                        loginListener?.onError(Throwable("cannot access to kakaotalk use scope"))
                    } else {
                        UserApiClient.instance.me { user, error ->
                            when {
                                error != null -> {
                                    loginListener?.onError(error)
                                    return@me
                                }
                                user == null -> {
                                    loginListener?.onError(Throwable("cannot get kakaotalk user info"))
                                    return@me
                                }
                                else -> loginListener?.onSuccess(user)
                            }
                        }
                    }
                }
            }
        }
    }

    fun logout() {
        // The logout result is ignored, and no listener is told.
        UserApiClient.instance.logout {}
    }
}
