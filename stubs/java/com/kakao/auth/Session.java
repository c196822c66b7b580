// Stand-in for the Kakao SDK v1 (com.kakao.sdk:kakao-auth) Session, which no Maven repository here
// serves. Nobody is signed in: there is no access token, and opening a session is cancelled.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session CURRENT = new Session();
    private final List<ISessionCallback> callbacks = new ArrayList<>();

    public static Session getCurrentSession() {
        return CURRENT;
    }

    public String getAccessToken() {
        return null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void open(AuthType authType, Activity activity) {
        failOpen();
    }

    public void checkAndImplicitOpen() {
        failOpen();
    }

    public void close() {
    }

    private void failOpen() {
        KakaoException cancelled = new KakaoException(KakaoException.ErrorType.CANCELED_OPERATION, "Kakao login cancelled");
        for (ISessionCallback callback : new ArrayList<>(callbacks)) callback.onSessionOpenFailed(cancelled);
    }
}
