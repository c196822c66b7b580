/*
 * Marks, for Dagger assisted injection, a factory that builds RegisterForBackgroundDataWorker from
 * a Context and WorkerParameters.
 */
package care.shp.manager.receiver;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface RegisterForBackgroundDataWorker_AssistedFactory extends WorkerAssistedFactory<RegisterForBackgroundDataWorker> {
}
