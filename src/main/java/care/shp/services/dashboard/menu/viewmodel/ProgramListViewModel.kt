/*
 * Keeps a list of program reports as LiveData for a screen, created through its own Factory and
 * scoped to the calling activity.
 */
package care.shp.services.dashboard.menu.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import care.shp.common.base.activity.BaseActivity
import care.shp.model.server.ProgramReportListModel

class ProgramListViewModel : ViewModel() {

    companion object {
        fun create(activity: BaseActivity): ProgramListViewModel {
            return ViewModelProvider(activity, Factory(activity)).get(
                ProgramListViewModel::class.java
            )
        }
    }

    /**
     * Builds only ProgramListViewModel and throws IllegalArgumentException when the requested
     * class cannot be assigned from it.
     */
    class Factory(val appContext: Context) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (!modelClass.isAssignableFrom(ProgramListViewModel::class.java)) {
                throw IllegalArgumentException()
            }
            @Suppress("UNCHECKED_CAST")
            return ProgramListViewModel() as T
        }
    }

    /**
     * Public and mutable, so callers set the report list directly. Both null and an unset value
     * are possible.
     */
    val data: MutableLiveData<List<ProgramReportListModel.RS.ProgramReport>?> = MutableLiveData()
}
