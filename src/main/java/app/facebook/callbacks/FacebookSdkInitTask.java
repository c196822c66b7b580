/*
 * Wraps one SDK initialize callback as a Callable; each call() passes that same stored callback to
 * FacebookSdk.d and returns its result unchanged.
 */
package app.facebook.callbacks;

import com.facebook.FacebookSdk;

import java.util.concurrent.Callable;

public final class FacebookSdkInitTask implements Callable {
    private final FacebookSdk.InitializeCallback initializeCallback;

    public FacebookSdkInitTask(FacebookSdk.InitializeCallback initializeCallback) {
        this.initializeCallback = initializeCallback;
    }

    @Override
    public final Object call() {
        return FacebookSdk.d(this.initializeCallback);
    }
}
