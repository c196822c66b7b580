/*
 * Factory that builds one fixed ViewModel class through its no-argument constructor. It throws
 * IllegalArgumentException when the requested class is neither that class nor one of its
 * supertypes.
 */
package care.shp.library.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
class ViewModelFactory<T : ViewModel>(private val viewModelClass: Class<T>) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(viewModelClass)) {
            throw IllegalArgumentException()
        }
        return viewModelClass.getDeclaredConstructor().newInstance() as T
    }
}
