/*
 * Listener for an integer connection state and each GXSocketData payload.
 */
package care.shp.services.dashboard.activity.teamshp

interface SocketDataCallback {
    fun onConnectionStateChange(state : Int)
    fun onResponse(data : GXSocketData)
}
