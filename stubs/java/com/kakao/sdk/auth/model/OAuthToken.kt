// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-auth) token model. The stand-in never issues one.
package com.kakao.sdk.auth.model

import java.util.Date

data class OAuthToken(
    val accessToken: String,
    val accessTokenExpiresAt: Date,
    val refreshToken: String,
    val refreshTokenExpiresAt: Date?,
    val scopes: List<String>? = null
)
