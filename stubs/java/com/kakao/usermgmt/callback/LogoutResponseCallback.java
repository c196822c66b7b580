// Stand-in for the Kakao SDK v1 (com.kakao.sdk:usermgmt) logout callback.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
