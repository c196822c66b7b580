/*
 * Returns a new, unconfigured Health Connect change-log token request builder on each call.
 */
package app.health.builders;

import android.health.connect.changelog.ChangeLogTokenRequest;

public abstract class ChangeLogTokenRequestFactory {
    public static ChangeLogTokenRequest.Builder newBuilder() {
        return new ChangeLogTokenRequest.Builder();
    }
}
