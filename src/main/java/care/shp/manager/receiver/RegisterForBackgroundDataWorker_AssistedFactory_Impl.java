/*
 * Implements the assisted worker factory by forwarding each create call to a
 * RegisterForBackgroundDataWorker_Factory, which builds the worker from the context and
 * parameters. The two static methods are identical apart from their return type. Each wraps a new
 * implementation in an InstanceFactory, so the graph gets the same factory object through either
 * the javax.inject Provider or Dagger's own Provider type.
 */
package care.shp.manager.receiver;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class RegisterForBackgroundDataWorker_AssistedFactory_Impl implements RegisterForBackgroundDataWorker_AssistedFactory {
  private final RegisterForBackgroundDataWorker_Factory delegateFactory;

  RegisterForBackgroundDataWorker_AssistedFactory_Impl(
      RegisterForBackgroundDataWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public RegisterForBackgroundDataWorker create(Context context, WorkerParameters parameters) {
    return delegateFactory.get(context, parameters);
  }

  public static Provider<RegisterForBackgroundDataWorker_AssistedFactory> create(
      RegisterForBackgroundDataWorker_Factory delegateFactory) {
    return InstanceFactory.create(new RegisterForBackgroundDataWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<RegisterForBackgroundDataWorker_AssistedFactory> createFactoryProvider(
      RegisterForBackgroundDataWorker_Factory delegateFactory) {
    return InstanceFactory.create(new RegisterForBackgroundDataWorker_AssistedFactory_Impl(delegateFactory));
  }
}
