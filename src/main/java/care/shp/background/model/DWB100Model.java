/*
 * An immutable pair of a MAC address and a signal-strength value, both fixed by the constructor
 * and read back through getters.
 */
package care.shp.background.model;

public class DWB100Model
{
    private final String macAddress;
    private final int mRssi;

    public DWB100Model(String macAddress, int rssi)
    {
        this.macAddress = macAddress;
        mRssi = rssi;
    }

    public String getMacAddress()
    {
        return macAddress;
    }

    public int getmRssi()
    {
        return mRssi;
    }
}
