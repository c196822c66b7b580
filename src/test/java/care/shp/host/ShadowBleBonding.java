package care.shp.host;

import android.bluetooth.BluetoothDevice;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Robolectric's remote Bluetooth device, bonding as the platform's does: asked to bond with a BleDevice near that shows a
 * PIN, it starts bonding and the system's pairing prompt shows (BleDevice.bond), which the user answers (the pair: step).
 */
@Implements(BluetoothDevice.class)
public class ShadowBleBonding extends ShadowBluetoothDevice {
    @RealObject private BluetoothDevice device;

    @Implementation
    @Override
    protected boolean createBond() {
        return BleDevice.bond(device);
    }
}
