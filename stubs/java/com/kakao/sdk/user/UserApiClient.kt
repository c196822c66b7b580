// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-user) UserApiClient, which no Maven repository
// here serves. It answers as for a user who is not signed in and has no KakaoTalk app: every login
// is cancelled, "me" fails, logout has nothing to end.
package com.kakao.sdk.user

import android.content.Context
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.user.model.User

class UserApiClient private constructor() {

    fun isKakaoTalkLoginAvailable(context: Context): Boolean = false

    fun loginWithKakaoTalk(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        callback(null, Throwable("KakaoTalk is not installed"))
    }

    fun loginWithKakaoAccount(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        callback(null, Throwable("Kakao login cancelled"))
    }

    fun loginWithNewScopes(context: Context, scopes: List<String>, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        callback(null, Throwable("Kakao login cancelled"))
    }

    fun me(callback: (user: User?, error: Throwable?) -> Unit) {
        callback(null, Throwable("not signed in to Kakao"))
    }

    fun logout(callback: (error: Throwable?) -> Unit) {
        callback(null)
    }

    companion object {
        val instance: UserApiClient by lazy { UserApiClient() }
    }
}
