package care.shp.ble.module.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

/**
 * A device found by a BLE scan: the scanned device, its name, MAC address and scan record. The
 * name is never null (callers match it against the supported names), "" when the device has none.
 */
public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private final ScanRecord scanRecord;
    private final String name;

    public BluetoothLeDevice(ScanResult result) {
        device = result.getDevice();
        scanRecord = result.getScanRecord();
        // The advertised name first, else the name the system knows for the device.
        String advertised = scanRecord != null ? scanRecord.getDeviceName() : null;
        String known = advertised != null ? advertised : device.getName();
        name = known != null ? known : "";
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return device.getAddress();
    }
}
