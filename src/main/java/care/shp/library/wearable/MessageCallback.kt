/*
 * Interface through which each received wearable Payload is handed to a listener.
 */
package care.shp.library.wearable

interface MessageCallback {
    fun onMessageReceived(payload: Payload)
}
