package app.facebook.callbacks;

import com.facebook.AccessToken;
import com.facebook.AccessTokenManager;

/**
 * Holds the manager and the refresh callback, and run() does its work on whichever thread invokes it.
 */
public final class AccessTokenRefreshTask implements Runnable {
    public final AccessTokenManager tokenManager;
    private final AccessToken.AccessTokenRefreshCallback accessTokenRefreshCallback;

    public AccessTokenRefreshTask(AccessTokenManager tokenManager, AccessToken.AccessTokenRefreshCallback accessTokenRefreshCallback) {
        this.tokenManager = tokenManager;
        this.accessTokenRefreshCallback = accessTokenRefreshCallback;
    }

    @Override
    public final void run() {
        final AccessTokenManager tokenManager = this.tokenManager;
        AccessTokenManager.b(tokenManager, this.accessTokenRefreshCallback);
    }
}
