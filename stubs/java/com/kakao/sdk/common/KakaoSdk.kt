// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-common), which no Maven repository here serves.
// Only the members the app calls. It keeps the app key and nothing else.
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    lateinit var appKey: String
        private set

    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }
}
