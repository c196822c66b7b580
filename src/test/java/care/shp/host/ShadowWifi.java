package care.shp.host;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Robolectric's Wi-Fi manager, reporting the device's one Wi-Fi connection as the platform's system service does: the
 * network the phone joined (the wifi: step) is the connection of every context's WifiManager (Robolectric keeps one per
 * context, each with its own).
 */
@Implements(WifiManager.class)
public class ShadowWifi extends ShadowWifiManager {
    /** The Wi-Fi network the phone joined (wifi:), null until it joins one. */
    static WifiInfo joined;

    @Implementation
    protected WifiInfo getConnectionInfo() {
        return joined != null ? joined : super.getConnectionInfo();
    }
}
