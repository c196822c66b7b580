/*
 * Open listener whose empty default receives connection state, a nullable MAC address and
 * firmware.
 */
package care.shp.interfaces

open class IBandConnectionListener {
    open fun onConnectionState(connectionState : Int, macAddr : String ?, firmware : String ?){}
}
