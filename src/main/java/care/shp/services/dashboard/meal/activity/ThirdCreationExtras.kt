/*
 * Supplies the extras used to create a ViewModel, taking them from the optional producer when one
 * is given.
 */
package care.shp.services.dashboard.meal.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ThirdCreationExtras(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val producer = this.extrasProducer
        var extras = if (producer == null) {
            null
        } else {
            producer.invoke()
        }
        // The activity's default extras are used only when no producer was passed, because a given
        // producer's result is non-null and always wins.
        return extras ?: activity.defaultViewModelCreationExtras
    }
}
