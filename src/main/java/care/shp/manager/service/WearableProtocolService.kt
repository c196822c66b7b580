/*
 * Handles messages from the wearable: a serialized DataMap on one path carries a JSON payload,
 * whose header values are saved to DataStore and whose command type picks a WearableManager
 * handler. onMessageReceived moves each event onto a main-thread scope that onDestroy cancels,
 * while header saving runs on a separate IO scope that outlives it. The network manager is
 * initialized once, on the first message that arrives. A "disconnect" action blocks until the
 * stored profile is removed and the process exits. Exceptions thrown directly in the handler are
 * printed and dropped.
 */
package care.shp.manager.service

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.edit
import care.shp.getDataStore
import care.shp.library.Constants
import care.shp.library.util.AppUtil
import care.shp.library.wearable.Payload
import care.shp.library.wearable.WearableNetworkManager
import care.shp.manager.WearableManager
import care.shp.manager.repo.DataStoreManager
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class WearableProtocolService : WearableListenerService() {
    /**
     * SupervisorJob keeps one failing handler coroutine from cancelling the others or the scope
     * itself.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    @Inject lateinit var repository : DataStore<Preferences>


    override fun onCreate() {
        super.onCreate()
        repository = getDataStore(applicationContext)
    }

    override fun onDestroy() {
        // Cancelling before super stops pending handlers, but coroutines started by updateHeader
        // live in their own scope and keep running.
        scope.cancel()
        super.onDestroy()
    }

    override fun onMessageReceived(messageEvent: MessageEvent) {
        // The callback only launches and returns; the handler has no suspension points, so it runs
        // to completion on the main thread.
        scope.launch { handleMessageEvent(messageEvent) }
    }

    private fun handleMessageEvent(messageEvent: MessageEvent) {
        try {
            // Only this one path is matched; messages on any other path are ignored.
            when (messageEvent.path) {
                "/wear_capability_path" -> {
                    // The "data" entry holds the payload as a JSON string, which Gson maps to
                    // Payload.
                    val data = DataMap.fromByteArray(messageEvent.data).getString("data")
                    val payload = Gson().fromJson(data, Payload::class.java)
                    // Header saving is launched and not awaited, so the handlers below may run
                    // before the new values are written.
                    updateHeader(payload)
                    println("${this.javaClass.simpleName} :: handleMessageEvent ==> $data")

                    //WearableNetworkManager init.
                    scope.launch {
                        // The flag check makes later messages skip init once the manager reports
                        // itself initialized.
                        if (!WearableNetworkManager.initialized) {
                            WearableNetworkManager.init(applicationContext, "app_capability", "/app_capability_path")
                            println("${this@launch.javaClass.simpleName} :: handleMessageEvent ==> initialized:${WearableNetworkManager.initialized}")
                        }
                    }

                    when (payload.commandType) {
                        Constants.Wearable.REQUEST_ACTION -> {
                            when (payload.command) {
                                "disconnect" -> {
                                    // runBlocking holds the main thread until the IO work inside
                                    // it finishes.
                                    runBlocking(Dispatchers.IO) {
                                        DataStoreManager.getProfile(applicationContext) { profile ->
                                            println("${this@runBlocking.javaClass.simpleName} :: DISCONNECT ==> profile:${profile}")
                                            // With no stored profile, disconnect does nothing;
                                            // otherwise the profile is deleted and the process
                                            // terminates.
                                            if (profile!=null) {
                                                async {
                                                    DataStoreManager.deleteProfile(applicationContext)
                                                    System.exit(0)
                                                }
                                            }
                                        }
                                    }
                                }
                                else -> {
                                    // Every action command other than "disconnect" goes to
                                    // onAction.
                                    WearableManager.onAction(applicationContext,payload)
                                }
                            }
                        }
                        // A commandType that matches no branch is silently ignored.
                        Constants.Wearable.REQUEST_EXERCISE -> { WearableManager.onExercise(payload) }
                        Constants.Wearable.REQUEST_PROFILE -> { WearableManager.onProfile(applicationContext,payload) }
                        Constants.Wearable.REQUEST_DATA -> { WearableManager.onData(applicationContext,payload) }
                        // Requests and responses for data go to the same handler.
                        Constants.Wearable.RESPONSE_DATA -> { WearableManager.onData(applicationContext,payload) }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Stores the version and age values sent in the payload header.
    private fun updateHeader(payload: Payload) {
        // A fresh scope is created on every call and is never cancelled.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            async {
                try {
                    getDataStore(this@WearableProtocolService).edit { preferences ->
                        val header = payload.header
                        // When the key is absent, the local app version code is used instead.
                        // serverMinVersion comes from its own key and falls back to "0".
                        val minVersionCode = header.getOrDefault(
                            "minVersionCode",
                            AppUtil.getLocalAppVersionCode(applicationContext).toString()
                        ) as String
                        // Each cast throws if the header holds a different type, and the catch
                        // below then skips the whole edit.
                        val serverMinVersion = payload.header.getOrDefault("serverMinVersion", "0") as String
                        // A missing age defaults to 35.0; toInt truncates, so a value of 42.7 is
                        // stored as 42.
                        val age = payload.header.getOrDefault("age", 35.0) as Double
                        // toLong throws on a non-numeric string, and because the edit block fails,
                        // none of the four keys are written in that call.
                        preferences[longPreferencesKey("minVersionCode")] = minVersionCode.toLong()
                        preferences[longPreferencesKey("serverMinVersion")] = serverMinVersion.toLong()
                        preferences[booleanPreferencesKey("serverIsForceYn")] = payload.header.getOrDefault("serverIsForceYn", false) as Boolean
                        preferences[intPreferencesKey("age")] = age.toInt()
                        println("WearableProtocolService :: updateHeader ==> ${payload.header}")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
