/*
 * Returns the activity's default ViewModelProvider.Factory, reading it from the activity on each
 * call rather than once at construction.
 */
package care.shp.services.dashboard.meal.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ThirdDefaultViewModelFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
