/*
 * Returns the activity's ViewModelStore on each call, so any ViewModel obtained through it is held
 * in that activity's store.
 */
package care.shp.services.dashboard.meal.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ThirdViewModelStore(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
