// Stand-in for the Kakao SDK v1 (com.kakao.sdk:usermgmt) UserManagement, which no Maven repository
// here serves. Nobody is signed in, so logout has nothing to end and completes at once.
package com.kakao.usermgmt;

import com.kakao.usermgmt.callback.LogoutResponseCallback;

public class UserManagement {
    private static final UserManagement INSTANCE = new UserManagement();

    public static UserManagement getInstance() {
        return INSTANCE;
    }

    public void requestLogout(LogoutResponseCallback callback) {
        callback.onCompleteLogout();
    }
}
