package app.facebook.callbacks;

import com.facebook.AccessToken;
import com.facebook.AccessTokenManager;

/**
 * Holds only the manager, and run() does its work on whichever thread invokes it.
 */
public final class AccessTokenRefreshTask implements Runnable {
    public final AccessTokenManager tokenManager;

    public AccessTokenRefreshTask(AccessTokenManager tokenManager, AccessToken.AccessTokenRefreshCallback accessTokenRefreshCallback) {
        this.tokenManager = tokenManager;
    }

    @Override
    public final void run() {
        final AccessTokenManager tokenManager = this.tokenManager;
        AccessTokenManager.b(tokenManager, null);
    }
}
