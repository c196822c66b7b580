/*
 * Fills the healthServicesManager field of a PrepareFragment. injectMembers gets a manager from
 * the stored provider on each call and forwards it to the static injectHealthServicesManager,
 * which sets the field.
 */
package care.shp.ui.fragment;

import care.shp.manager.HealthServicesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PrepareFragment_MembersInjector implements MembersInjector<PrepareFragment> {
  private final Provider<HealthServicesManager> healthServicesManagerProvider;

  public PrepareFragment_MembersInjector(
      Provider<HealthServicesManager> healthServicesManagerProvider) {
    this.healthServicesManagerProvider = healthServicesManagerProvider;
  }

  public static MembersInjector<PrepareFragment> create(
      Provider<HealthServicesManager> healthServicesManagerProvider) {
    return new PrepareFragment_MembersInjector(healthServicesManagerProvider);
  }

  @Override
  public void injectMembers(PrepareFragment instance) {
    injectHealthServicesManager(instance, healthServicesManagerProvider.get());
  }

  public static void injectHealthServicesManager(PrepareFragment instance,
      HealthServicesManager healthServicesManager) {
    // Direct write, so the field must be non-private, and injecting again replaces the earlier
    // manager.
    instance.healthServicesManager = healthServicesManager;
  }
}
