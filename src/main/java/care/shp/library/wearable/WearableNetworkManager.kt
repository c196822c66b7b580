/*
 * Keeps one process-wide link between this app and a peer node that advertises a named Wearable
 * capability: it sends DataMap messages to that node and tracks whether the node is reachable.
 * init stores the context and capability name and path, then getCapability registers this object
 * as a message and capability listener and queries the reachable nodes once. Later changes arrive
 * through onCapabilityChanged. Both routes go through setCapabilityInfo, which updates
 * currentNode, nodeName, isConnected and the node id saved through PrefUtil, and notifies the
 * state callback. sendMessage reads that saved id, so messages go out only after a node has been
 * recorded, and every Play services call needs context to be set first.
 */
package care.shp.library.wearable

import android.content.Context
import care.shp.library.Constants
import care.shp.library.interfaces.WearableMessageCallback
import care.shp.library.interfaces.WearableStateCallback
import care.shp.library.util.LogUtil
import care.shp.library.util.PrefUtil
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException

object WearableNetworkManager : CapabilityClient.OnCapabilityChangedListener,
    MessageClient.OnMessageReceivedListener {

    /**
     * Set to true only after a reachable-capability query succeeds; together with nodeName it
     * decides whether getCapability registers and queries again.
     */
    var initialized = false
    var context: Context? = null
    private var mWearableStateCallback: WearableStateCallback? = null
    private var mWearableMessageCallback: WearableMessageCallback? = null
    var currentNode: Node? = null

    var isConnected = false
    /**
     * Counts the sendMessage calls made while no node id is stored; it is read before being
     * incremented.
     */
    private var reconnectCount = 0
    var nodeName = ""
        set(value) {
            println("${WearableNetworkManager::class.java.simpleName} :: setNodeName ==> name:${value}")
            field = value
        }

    /**
     * Defaults used until init replaces them; the path is also the message path used when sending
     * and the one compared when a message is received.
     */
    private var capabilityName = "app_capability"
    private var capabilityPath = "/app_capability_path"

    /**
     * Also keeps the context for later calls that have no context argument.
     */
    fun sendMessage(context: Context, dataMap: DataMap) {
        this.context = context
        sendMessage(dataMap)
    }

    fun sendMessage(dataMap: DataMap) {
        sendMessage(dataMap, null)
    }

    fun sendMessage(
        dataMap: DataMap,
        onResult: ((result: Boolean, code: Int, e: Exception?) -> Unit)?
    ) {
        sendMessage(dataMap, onResult, null)
    }

    /**
     * Does nothing at all when context is null, so no callback fires. The target comes from the
     * saved node id rather than currentNode. The send is asynchronous, so "end function" is logged
     * before any listener runs.
     */
    fun sendMessage(
        dataMap: DataMap,
        onResult: ((result: Boolean, code: Int, e: Exception?) -> Unit)?,
        onEmptyNodeId: ((count: Int) -> Unit)? = null
    ) {
        context?.apply {
            val nodeId = PrefUtil.getConnectedNode(this@apply)
            LogUtil.d(
                this@WearableNetworkManager.javaClass.name,
                "sendMessage target ==> nodeId:${nodeId}, name:${capabilityName}, path:${capabilityPath}"
            )
            // When the id is empty, onEmptyNodeId gets the count before the increment: three calls
            // with no node report 0, then 1, then 2.
            if (nodeId.isNotEmpty()) {
                LogUtil.d(this@WearableNetworkManager.javaClass.name, "sendMessage data ==> dataMap:$dataMap")
                try {
                    Wearable.getMessageClient(this@apply)
                        .sendMessage(nodeId, capabilityPath, dataMap.toByteArray())
                        .apply {
                            addOnSuccessListener { code ->
                                onResult?.invoke(true, code!!, null)
                                LogUtil.d(
                                    javaClass.name,
                                    "sendMessage ==> addOnSuccessListener $code"
                                )
                            }.addOnFailureListener {
                                // A failure reports -1 as the code; a cancellation logs only and
                                // calls onResult with nothing.
                                onResult?.invoke(false, -1, it)
                                LogUtil.d(
                                    javaClass.name,
                                    "sendMessage ==> addOnFailureListener $it"
                                )
                            }.addOnCanceledListener {
                                LogUtil.d(
                                    javaClass.name,
                                    "sendMessage ==> addOnCanceledListener"
                                )
                            }
                        }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    LogUtil.d(
                        this@WearableNetworkManager.javaClass.name,
                        "sendMessage ==> throwable ${e.stackTraceToString()}"
                    )
                }
            } else {
                onEmptyNodeId?.invoke(reconnectCount)
                reconnectCount++
            }
            LogUtil.d(this@WearableNetworkManager.javaClass.name, "sendMessage ==> end function")
        }
    }

    /**
     * Listeners are added before the query, so changes are delivered through onCapabilityChanged
     * as well. If the query throws, the function returns quietly with initialized still false, so
     * a later init tries again. Cancellation is rethrown instead.
     */
    private suspend fun getCapability() {
        println("${WearableNetworkManager::class.java.simpleName} :: capability info ==> initialized:${initialized}")
        if (!initialized || nodeName.isEmpty()) {
            context?.apply {
                Wearable.getMessageClient(this@apply).addListener(this@WearableNetworkManager)
                Wearable.getCapabilityClient(this@apply)
                    .addListener(this@WearableNetworkManager, capabilityName)
                println("${this@WearableNetworkManager.javaClass.simpleName} :: capability info ==> addListener")
                try {
                    Wearable.getCapabilityClient(this@apply)
                        .getCapability(capabilityName, CapabilityClient.FILTER_REACHABLE).await()
                        .apply {
                            println("${this@WearableNetworkManager.javaClass.simpleName} :: capability info ==> name:${capabilityName} path:${capabilityPath}")
                            // The query result goes through the same path as a pushed change, so
                            // the saved node and state callbacks behave the same either way.
                            setCapabilityInfo(this)
                            initialized = true
                        }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    return
                }
            }
        }
    }

    // Node id stored in preferences, or empty when there is no context
    private fun getConnectedNode(): String {
        return context?.let {
            PrefUtil.getConnectedNode(it)
        }.orEmpty()
    }

    /**
     * Changes the given payload itself by setting its type, a false result and the code, then
     * sends it. The default argument requires context to have been set already.
     */
    fun sendFailMessage(payload: Payload, type: Int, code: Int, context: Context = this.context!!) {
        sendMessage(context, payload.apply {
            commandType = type
            result = false
            this.code = code
        }.asDataMap())
    }

    private fun setConnectedNode(nodeId: String) {
        context?.let {
            PrefUtil.setConnectedNode(it, nodeId)
        }
    }

    /**
     * Hands every reachable capability to the callback. Any Exception, cancellation included,
     * produces an empty map instead, so the callback runs once in both cases.
     */
    suspend fun getCapabilityList(
        context: Context,
        callback: (Map<String, CapabilityInfo>) -> Unit
    ) {
        try {
            Wearable.getCapabilityClient(context).getAllCapabilities(CapabilityClient.FILTER_REACHABLE).await().apply {
                println("${this@WearableNetworkManager.javaClass.simpleName} :: capability info ==> name:${capabilityName} path:${capabilityPath}, list:${this}")
                callback.invoke(this)
            }
        } catch (e: Exception) {
            callback.invoke(HashMap())
        }
    }

    /**
     * Returns null unless both the saved node id and nodeName are non-empty.
     */
    val getDeviceName: String?
        get() {
            return if (getConnectedNode().isNotEmpty() && nodeName.isNotEmpty()) {
                nodeName
            } else {
                null
            }
        }

    /**
     * The fields are assigned before getCapability because it reads context, capabilityName and
     * capabilityPath.
     */
    suspend fun init(context: Context, capabilityName: String, capabilityPath: String) {
        this.context = context
        this.capabilityName = capabilityName
        this.capabilityPath = capabilityPath
        println("${WearableNetworkManager::class.java.simpleName} :: Wearable Manager init => name:${capabilityName}, path:${capabilityPath}")
        getCapability()
    }

    override fun onCapabilityChanged(capabilityInfo: CapabilityInfo) {
        println("${WearableNetworkManager::class.java.simpleName} :: onCapabilityChanged ==> ${Gson().toJson(capabilityInfo)}")
        setCapabilityInfo(capabilityInfo)
    }

    override fun onMessageReceived(messageEvent: MessageEvent) {
        val path = messageEvent.path
        // The payload is decoded as a DataMap, and only its "data" string key is read.
        val dataMap = DataMap.fromByteArray(messageEvent.data)
        val data = dataMap.getString("data")

        println("${WearableNetworkManager::class.java.simpleName} onMessageReceived ==> $path")
        println("${WearableNetworkManager::class.java.simpleName} onMessageReceived ==>${data}")
        if (path == capabilityPath) {

        }
    }

    /**
     * The state callback gets the raw info first, before the fields change. Only the first node in
     * the set is used.
     */
    fun setCapabilityInfo(capabilityInfo: CapabilityInfo) {
        println("${WearableNetworkManager::class.java.simpleName} :: setCapabilityInfo ==> ${Gson().toJson(capabilityInfo.nodes)}")
        mWearableStateCallback?.apply {
            this.onUpdateCapabilityInfo(capabilityInfo)
        }

        val node: Node? = capabilityInfo.nodes.firstOrNull()
        if (node != null) {
            isConnected = true
            currentNode = node
            setConnectedNode(node.id)
            nodeName = node.displayName
            println("${node.javaClass.simpleName} :: onUpdateCapabilityInfo ==> node:${Gson().toJson(node)}")
        } else {
            isConnected = false
            currentNode = null
            // The old id is read before it is cleared: if a node had been saved, an empty set
            // reports STATE_DISCONNECTED; on a fresh install with nothing saved it reports
            // STATE_NO_DEVICE.
            val nodeId = getConnectedNode()
            setConnectedNode("")
            nodeName = ""
            println("${javaClass.simpleName} :: onUpdateCapabilityInfo ==> can not found any node (node & capability is null)")
            mWearableStateCallback?.apply {
                this.onStateChanged(if(nodeId.isNotEmpty())Constants.Wearable.STATE.STATE_DISCONNECTED else Constants.Wearable.STATE.STATE_NO_DEVICE)
            }
        }
    }

    fun setMessageCallback(wearableMessageCallback: WearableMessageCallback) {

    }

    /**
     * Only this callback is stored; onStateChanged is called only when the node set is empty.
     */
    fun setStateCallback(wearableStateCallback: WearableStateCallback) {
        this.mWearableStateCallback = wearableStateCallback
    }

    /**
     * Removes both listeners added in getCapability; it needs the same context to have been set.
     */
    fun unregisterCallback() {
        context?.apply {
            Wearable.getMessageClient(this@apply).removeListener(this@WearableNetworkManager)
            Wearable.getCapabilityClient(this@apply).removeListener(this@WearableNetworkManager)
        }
    }
}
