// Stand-in for the Kakao SDK v1 (com.kakao.sdk:kakao-auth) session callback.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
