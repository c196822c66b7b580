// Stand-in for a person signing in to a Kakao account on the device (the Kakao account page of the
// real SDK is outside the program). The start delivers it as a step:
//   intent:com.kakao.sdk.user.KakaoAccountSignIn;id=NUMBER;email=ADDRESS;nickname=NAME[;token=TOKEN]
// It issues the account's token (TOKEN, else a new one); UserApiClient then signs the app in with it.
// No id signs out.
package com.kakao.sdk.user

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.UUID

class KakaoAccountSignIn : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.extras?.get("id")?.toString()
        val edit = UserApiClient.prefs().edit().clear()
        if (id != null) {
            edit.putString("id", id)
                .putString("email", intent.getStringExtra("email"))
                .putString("nickname", intent.getStringExtra("nickname"))
                .putString("token", intent.getStringExtra("token") ?: UUID.randomUUID().toString().replace("-", ""))
                .putString("refresh", UUID.randomUUID().toString().replace("-", ""))
                .putLong("expires", System.currentTimeMillis() + 12 * 3600 * 1000L)
        }
        edit.apply()
    }
}
