/*
 * Callbacks that KakaotalkManager uses to report a token, the fetched user, or an error.
 */
package care.shp.common

import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.user.model.User

abstract class KakaotalkLoginListener {
    abstract fun onToken(token: OAuthToken)
    abstract fun onSuccess(user: User)
    abstract fun onError(error: Throwable)
}
