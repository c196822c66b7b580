package care.shp.host;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Robolectric's GATT client, whose writes reach the remote device: what the program writes to a characteristic is
 * handed to the BleDevice it is connected to, which answers as the device would; so is its enabling of a characteristic's
 * notifications.
 */
@Implements(BluetoothGatt.class)
public class ShadowBleGatt extends ShadowBluetoothGatt {
    @RealObject private BluetoothGatt gatt;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean sent = super.writeCharacteristic(characteristic);
        if (sent) BleDevice.written(gatt, characteristic, characteristic.getValue());
        return sent;
    }

    @Implementation(minSdk = 33)
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        int status = super.writeCharacteristic(characteristic, value, writeType);
        if (status == BluetoothGatt.GATT_SUCCESS) BleDevice.written(gatt, characteristic, value);
        return status;
    }

    /**
     * A connect() while the connection the program asked for (connectGatt) is still being made joins it, as the platform's
     * Bluetooth stack does: the program hears once that it is connected (Robolectric's reported a second connection at once).
     */
    @Implementation
    @Override
    protected boolean connect() {
        return BleDevice.connecting(gatt) || super.connect();
    }

    /** A descriptor write completes later, as the platform's callback comes from its Bluetooth stack, not inside the call. */
    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (!isConnected()) return false;
        new Handler(Looper.getMainLooper()).post(() -> {
            ShadowBleGatt.super.writeDescriptor(descriptor);
            BleDevice.descriptorWritten(gatt, descriptor);
        });
        return true;
    }
}
