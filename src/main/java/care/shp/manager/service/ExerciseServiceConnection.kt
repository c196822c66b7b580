package care.shp.manager.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest

/** The exercise screen's connection to ExerciseService. */
class ExerciseServiceConnection : ServiceConnection {
    private val connected = MutableStateFlow<ExerciseService?>(null)

    /** The bound service, or null while not connected. */
    var exerciseService: ExerciseService? = null
        private set

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        exerciseService = (service as? ExerciseService.LocalBinder)?.getService()
        connected.value = exerciseService
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        exerciseService = null
        connected.value = null
    }

    /** Runs [block] while a service is connected; it is cancelled when the connection goes, and run again on the next one. */
    suspend fun repeatWhenConnected(block: suspend CoroutineScope.(ExerciseService) -> Unit) {
        connected.collectLatest { service ->
            if (service != null) coroutineScope { block(service) }
        }
    }
}
