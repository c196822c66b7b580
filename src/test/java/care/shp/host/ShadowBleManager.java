package care.shp.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothManager;

/**
 * Robolectric's Bluetooth manager, knowing the GATT connections as the platform's does: a BleDevice near is connected
 * while the program holds its GATT connection (Robolectric's own answers disconnected for every device).
 */
@Implements(BluetoothManager.class)
public class ShadowBleManager extends ShadowBluetoothManager {
    @Implementation
    protected int getConnectionState(BluetoothDevice device, int profile) {
        return profile == BluetoothProfile.GATT && BleDevice.connected(device) ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
    }
}
