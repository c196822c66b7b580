/*
 * Adds the worker's assisted factory to the SingletonComponent map of WorkerAssistedFactory
 * entries, keyed by the worker's fully qualified class name.
 */
package care.shp.manager.receiver;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
@InstallIn(SingletonComponent.class)
public interface RegisterForBackgroundDataWorker_HiltModule {
  /**
   * The string key must equal the worker's class name exactly, because the worker map is looked up
   * by that name when this worker is requested.
   */
  @Binds
  @IntoMap
  @StringKey("care.shp.manager.receiver.RegisterForBackgroundDataWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      RegisterForBackgroundDataWorker_AssistedFactory factory);
}
