/*
 * Returns a new, unconfigured Android Wi-Fi network suggestion builder on each call.
 */
package app.wifi.builders;

import android.net.wifi.WifiNetworkSuggestion;

public abstract class WifiNetworkSuggestionFactory {
    public static WifiNetworkSuggestion.Builder newBuilder() {
        return new WifiNetworkSuggestion.Builder();
    }
}
