// Stand-in for the Kakao SDK v1 (com.kakao.sdk:kakao-auth) login types.
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK, KAKAO_ACCOUNT, KAKAO_LOGIN_ALL
}
