package app.facebook.callbacks;

import com.facebook.FacebookSdk;

import java.util.concurrent.Callable;

/**
 * Raw Callable, so callers get call()'s result typed as plain Object.
 */
public final class FacebookSdkInitTask implements Callable {
    public FacebookSdkInitTask(FacebookSdk.InitializeCallback initializeCallback) {
    }

    @Override
    public final Object call() {
        return FacebookSdk.d(null);
    }
}
