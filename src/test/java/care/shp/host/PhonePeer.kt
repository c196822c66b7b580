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
 * The watch's paired phone, as the Wear data layer shows it to the watch: one reachable node "phone" with every
 * capability asked for. What the watch sends it is printed by the host (`(to phone PATH) DATA`); what it sends the
 * watch is played by the start's message: steps.
 */
object PhonePeer {
    /** Where the host prints what the phone receives. */
    var output: (String) -> Unit = ::println

    private val phone = object : Node {
        override fun getId() = "phone"
        override fun getDisplayName() = "Phone"
        override fun isNearby() = true
    }

    private fun info(name: String) = object : CapabilityInfo {
        override fun getName() = name
        override fun getNodes() = setOf(phone)
    }

    fun messageClient(context: Context): MessageClient = object : MessageClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        override fun sendMessage(nodeId: String, path: String, data: ByteArray?): Task<Int> {
            if (nodeId != phone.id) return Tasks.forException(IllegalStateException("no node $nodeId"))
            val text = runCatching { DataMap.fromByteArray(data!!).getString("data") }.getOrNull() ?: String(data ?: ByteArray(0))
            output("(to phone $path) $text")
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
            Tasks.forResult(mapOf("app_capability" to info("app_capability")))
        override fun addLocalCapability(name: String): Task<Void> = Tasks.forResult(null)
        override fun removeLocalCapability(name: String): Task<Void> = Tasks.forResult(null)
        override fun addListener(listener: OnCapabilityChangedListener, name: String): Task<Void> = Tasks.forResult(null)
        override fun removeListener(listener: OnCapabilityChangedListener, name: String): Task<Boolean> = Tasks.forResult(true)
        override fun addListener(listener: OnCapabilityChangedListener, uri: Uri, filter: Int): Task<Void> = Tasks.forResult(null)
        override fun removeListener(listener: OnCapabilityChangedListener): Task<Boolean> = Tasks.forResult(true)
    }
}
