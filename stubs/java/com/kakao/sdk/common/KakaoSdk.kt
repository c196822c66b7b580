// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-common), which no Maven repository here serves.
// Only the members the app calls. It keeps the app key and the application context (where the
// user stand-in keeps its state, as the SDK keeps its token in the app's preferences).
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    lateinit var appKey: String
        private set
    lateinit var applicationContext: Context
        private set

    fun init(context: Context, appKey: String) {
        this.appKey = appKey
        this.applicationContext = context.applicationContext
    }
}
