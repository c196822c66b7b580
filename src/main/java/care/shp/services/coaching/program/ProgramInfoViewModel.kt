/*
 * Keeps the last program info response in LiveData so it outlives configuration changes;
 * updateData uses setValue, so it must be called on the main thread.
 */
package care.shp.services.coaching.program

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import care.shp.services.coaching.model.CoachingProgramInfoModel

class ProgramInfoViewModel: ViewModel() {
    private val liveData = MutableLiveData<CoachingProgramInfoModel.RS>()
    val data: LiveData<CoachingProgramInfoModel.RS> get() = liveData

    fun updateData(d: CoachingProgramInfoModel.RS) {
        liveData.value = d
    }
}
