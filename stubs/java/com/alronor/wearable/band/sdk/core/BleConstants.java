// Stand-in for the PWB band SDK's BleConstants (vendor code not in the tree), written from its
// caller core/WbBluetoothLeManager.BleUUID.
// STAND-IN VALUES: the bands' real service/characteristic UUIDs are not in the tree. The UUIDs
// below are placeholders (only the client characteristic configuration descriptor, 0x2902, is the
// Bluetooth SIG's standard one), so no real band will be found by them.
package com.alronor.wearable.band.sdk.core;

import java.util.UUID;

class BleConstants {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** PWB-100. Placeholder UUIDs. */
    static class PWB_100_UUID {
        static final UUID RXTX_SERVICE_UUID = UUID.fromString("00000000-0000-0000-0000-000000000100");
        static final UUID RX_CHAR_UUID = UUID.fromString("00000000-0000-0000-0000-000000000101");
        static final UUID TX_CHAR_UUID = UUID.fromString("00000000-0000-0000-0000-000000000102");
        static final UUID CLIENT_CHARACTERISTIC_CONFIG = CCCD;
    }

    /** PWB-200 and PWB-250. Placeholder UUIDs. */
    static class PWB_200_UUID {
        static final UUID RXTX_SERVICE_UUID = UUID.fromString("00000000-0000-0000-0000-000000000200");
        static final UUID RX_CHAR_UUID = UUID.fromString("00000000-0000-0000-0000-000000000201");
        static final UUID TX_CHAR_UUID = UUID.fromString("00000000-0000-0000-0000-000000000202");
        static final UUID CLIENT_CHARACTERISTIC_CONFIG = CCCD;
    }

    /** PWB-600. Placeholder UUIDs. */
    static class PWB_600_UUID {
        static final UUID RXTX_SERVICE_UUID = UUID.fromString("00000000-0000-0000-0000-000000000600");
        static final UUID RX_CHAR_UUID = UUID.fromString("00000000-0000-0000-0000-000000000601");
        static final UUID TX_CHAR_UUID = UUID.fromString("00000000-0000-0000-0000-000000000602");
        static final UUID CLIENT_CHARACTERISTIC_CONFIG = CCCD;
    }
}
