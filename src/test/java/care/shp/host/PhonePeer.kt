package care.shp.host

import android.content.Context
import android.net.Uri
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageOptions
import com.google.android.gms.wearable.Node

/**
 * The program's paired device, as the Wear data layer shows it: one reachable node with every capability asked for.
 * What the program sends it is printed by the host (`(to NODE PATH) DATA`); what it sends the program is played by the
 * start's message: steps; while it is not nearby the program finds no node. The watch app's peer is the phone, the phone app's is the watch (ShadowWearable).
 */
open class WearPeer(private val nodeId: String, private val name: String, private val capability: String, var nearby: Boolean = true) {
    /** Where the host prints what the peer receives. */
    var output: (String) -> Unit = ::println

    private val node = object : Node {
        override fun getId() = nodeId
        override fun getDisplayName() = name
        override fun isNearby() = true
    }

    private fun info(name: String) = object : CapabilityInfo {
        override fun getName() = name
        override fun getNodes() = if (nearby) setOf(node) else emptySet()
    }

    fun messageClient(context: Context): MessageClient = object : MessageClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        override fun sendMessage(nodeId: String, path: String, data: ByteArray?): Task<Int> {
            if (nodeId != node.id || !nearby) return Tasks.forException(IllegalStateException("no node $nodeId"))
            val text = runCatching { DataMap.fromByteArray(data!!).getString("data") }.getOrNull() ?: String(data ?: ByteArray(0))
            output("(to $nodeId $path) $text")
            return Tasks.forResult(1)
        }

        override fun sendMessage(nodeId: String, path: String, data: ByteArray?, options: MessageOptions): Task<Int> =
            sendMessage(nodeId, path, data)

        override fun addListener(listener: OnMessageReceivedListener): Task<Void> = Tasks.forResult(null)
        override fun addListener(listener: OnMessageReceivedListener, uri: Uri, filter: Int): Task<Void> = Tasks.forResult(null)
        override fun removeListener(listener: OnMessageReceivedListener): Task<Boolean> = Tasks.forResult(true)
    }

    fun capabilityClient(context: Context): CapabilityClient = object : CapabilityClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        override fun getCapability(name: String, filter: Int): Task<CapabilityInfo> = Tasks.forResult(info(name))
        override fun getAllCapabilities(filter: Int): Task<Map<String, CapabilityInfo>> =
            Tasks.forResult(mapOf(capability to info(capability)))
        override fun addLocalCapability(name: String): Task<Void> = Tasks.forResult(null)
        override fun removeLocalCapability(name: String): Task<Void> = Tasks.forResult(null)
        override fun addListener(listener: OnCapabilityChangedListener, name: String): Task<Void> = Tasks.forResult(null)
        override fun removeListener(listener: OnCapabilityChangedListener, name: String): Task<Boolean> = Tasks.forResult(true)
        override fun addListener(listener: OnCapabilityChangedListener, uri: Uri, filter: Int): Task<Void> = Tasks.forResult(null)
        override fun removeListener(listener: OnCapabilityChangedListener): Task<Boolean> = Tasks.forResult(true)
    }
}

/** The watch's paired phone. */
object PhonePeer : WearPeer("phone", "Phone", "app_capability")

/** The phone's paired watch, running the watch app: away until the start's watch:on step brings it near. */
object WatchPeer : WearPeer("watch", "Galaxy Watch", "wear_capability", nearby = false)
