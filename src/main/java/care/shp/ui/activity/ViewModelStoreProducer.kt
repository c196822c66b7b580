/*
 * Returns the activity's ViewModelStore on each call, so ViewModels resolved through it share the
 * activity's scope.
 */
package care.shp.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
