// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-user) UserApiClient, which no Maven repository
// here serves. There is no KakaoTalk app, and no Kakao account is signed in on the device unless
// the start's step KakaoAccountSignIn (in this folder) signs one in; until then every login is
// cancelled and "me" fails. With an account, account login opens a session with that account's
// token, "me" answers its user while the session lasts, and logout ends the session (the account
// stays signed in on the device, as in the browser of a real device).
package com.kakao.sdk.user

import android.content.Context
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.user.model.Account
import com.kakao.sdk.user.model.Profile
import com.kakao.sdk.user.model.User
import java.util.Date

class UserApiClient private constructor() {

    fun isKakaoTalkLoginAvailable(context: Context): Boolean = false

    fun loginWithKakaoTalk(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        callback(null, Throwable("KakaoTalk is not installed"))
    }

    fun loginWithKakaoAccount(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        if (prefs().getString("id", null) == null) {
            callback(null, Throwable("Kakao login cancelled"))
            return
        }
        prefs().edit().putBoolean("session", true).apply()
        callback(token(), null)
    }

    fun loginWithNewScopes(context: Context, scopes: List<String>, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        if (!prefs().getBoolean("session", false)) {
            callback(null, Throwable("Kakao login cancelled"))
            return
        }
        callback(token().let { it.copy(scopes = it.scopes.orEmpty() + scopes) }, null)
    }

    fun me(callback: (user: User?, error: Throwable?) -> Unit) {
        val p = prefs()
        if (!p.getBoolean("session", false)) {
            callback(null, Throwable("not signed in to Kakao"))
            return
        }
        val profile = Profile(nickname = p.getString("nickname", null))
        callback(User(p.getString("id", null)?.toLong(), Account(email = p.getString("email", null), profile = profile)), null)
    }

    fun logout(callback: (error: Throwable?) -> Unit) {
        prefs().edit().putBoolean("session", false).apply()
        callback(null)
    }

    /** The token issued when the account was signed in; the scopes the account agreed to. */
    private fun token(): OAuthToken = prefs().let {
        val expires = Date(it.getLong("expires", 0))
        OAuthToken(it.getString("token", "")!!, expires, it.getString("refresh", "")!!, expires, listOf("account_email", "profile_nickname"))
    }

    companion object {
        val instance: UserApiClient by lazy { UserApiClient() }

        internal fun prefs() = KakaoSdk.applicationContext.getSharedPreferences("kakao_sdk_stand_in", Context.MODE_PRIVATE)
    }
}
