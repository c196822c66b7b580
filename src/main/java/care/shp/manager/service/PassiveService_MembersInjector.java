/*
 * Fills the healthServicesManager field of a PassiveService. injectMembers takes one manager from
 * the provider held since construction and hands it to the static injectHealthServicesManager,
 * which assigns the field directly.
 */
package care.shp.manager.service;

import care.shp.manager.HealthServicesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PassiveService_MembersInjector implements MembersInjector<PassiveService> {
  private final Provider<HealthServicesManager> healthServicesManagerProvider;

  public PassiveService_MembersInjector(
      Provider<HealthServicesManager> healthServicesManagerProvider) {
    this.healthServicesManagerProvider = healthServicesManagerProvider;
  }

  public static MembersInjector<PassiveService> create(
      Provider<HealthServicesManager> healthServicesManagerProvider) {
    return new PassiveService_MembersInjector(healthServicesManagerProvider);
  }

  @Override
  public void injectMembers(PassiveService instance) {
    injectHealthServicesManager(instance, healthServicesManagerProvider.get());
  }

  public static void injectHealthServicesManager(PassiveService instance,
      HealthServicesManager healthServicesManager) {
    // Plain field write: the field cannot be private for this to compile, and a second injection
    // overwrites the earlier value.
    instance.healthServicesManager = healthServicesManager;
  }
}
