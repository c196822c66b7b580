package care.shp.ui.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import care.shp.R
import care.shp.manager.repo.DataStoreManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The start's checks once permissions are granted: the version gate first, then whether a profile is stored. */
@HiltViewModel
class MainViewModel @Inject constructor(@ApplicationContext private val context: Context) : ViewModel() {

    /** The screen the start leads to: updateFragment, profileSyncFragment or prepareFragment. */
    val destination = MutableLiveData<Int>()

    fun checkStartup() {
        viewModelScope.launch {
            DataStoreManager.checkUpdate(context) { shouldUpdate ->
                if (shouldUpdate) {
                    destination.postValue(R.id.updateFragment)
                } else {
                    viewModelScope.launch {
                        DataStoreManager.getProfile(context) { profile ->
                            destination.postValue(if (profile == null) R.id.profileSyncFragment else R.id.prepareFragment)
                        }
                    }
                }
            }
        }
    }
}
