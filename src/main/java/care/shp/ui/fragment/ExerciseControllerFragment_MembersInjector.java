/*
 * Fills the healthServicesManager field of an ExerciseControllerFragment. The manager provider is
 * stored at construction, and each injectMembers call fetches a manager from it and passes it to
 * the static injectHealthServicesManager. That static method can also be called on its own with a
 * ready manager.
 */
package care.shp.ui.fragment;

import care.shp.manager.HealthServicesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExerciseControllerFragment_MembersInjector implements MembersInjector<ExerciseControllerFragment> {
  private final Provider<HealthServicesManager> healthServicesManagerProvider;

  public ExerciseControllerFragment_MembersInjector(
      Provider<HealthServicesManager> healthServicesManagerProvider) {
    this.healthServicesManagerProvider = healthServicesManagerProvider;
  }

  public static MembersInjector<ExerciseControllerFragment> create(
      Provider<HealthServicesManager> healthServicesManagerProvider) {
    return new ExerciseControllerFragment_MembersInjector(healthServicesManagerProvider);
  }

  @Override
  public void injectMembers(ExerciseControllerFragment instance) {
    injectHealthServicesManager(instance, healthServicesManagerProvider.get());
  }

  public static void injectHealthServicesManager(ExerciseControllerFragment instance,
      HealthServicesManager healthServicesManager) {
    // The field is written directly, so it cannot be private, and repeat injection replaces the
    // previous manager.
    instance.healthServicesManager = healthServicesManager;
  }
}
