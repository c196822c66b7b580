/*
 * Builds HealthServicesManager instances from a Context, a HealthServicesClient and a
 * CoroutineScope. The three providers are given at construction and held as fields. Each get()
 * call pulls one value from each provider and passes them to newInstance, which calls the
 * manager's constructor. create() is the static way to build the factory itself.
 */
package care.shp.manager;

import android.content.Context;

import androidx.health.services.client.HealthServicesClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class HealthServicesManager_Factory implements Factory<HealthServicesManager> {
  private final Provider<Context> contextProvider;

  private final Provider<HealthServicesClient> healthServicesClientProvider;

  private final Provider<CoroutineScope> coroutineScopeProvider;

  public HealthServicesManager_Factory(Provider<Context> contextProvider,
      Provider<HealthServicesClient> healthServicesClientProvider,
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.contextProvider = contextProvider;
    this.healthServicesClientProvider = healthServicesClientProvider;
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public HealthServicesManager get() {
    // Queries the providers in the order context, client, scope on every call, so each call builds
    // a new manager from whatever those providers return.
    return newInstance(contextProvider.get(), healthServicesClientProvider.get(), coroutineScopeProvider.get());
  }

  public static HealthServicesManager_Factory create(Provider<Context> contextProvider,
      Provider<HealthServicesClient> healthServicesClientProvider,
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new HealthServicesManager_Factory(contextProvider, healthServicesClientProvider, coroutineScopeProvider);
  }

  /**
   * Static, so code that already holds the three values can build a manager without a factory
   * instance.
   */
  public static HealthServicesManager newInstance(Context context,
      HealthServicesClient healthServicesClient, CoroutineScope coroutineScope) {
    return new HealthServicesManager(context, healthServicesClient, coroutineScope);
  }
}
