/*
 * Returns a new, unconfigured Android Wi-Fi network specifier builder on each call.
 */
package app.wifi.builders;

import android.net.wifi.WifiNetworkSpecifier;

public abstract class WifiNetworkSpecifierFactory {
    public static WifiNetworkSpecifier.Builder newBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
