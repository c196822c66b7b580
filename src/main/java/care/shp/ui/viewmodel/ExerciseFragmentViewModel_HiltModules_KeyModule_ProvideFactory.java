/*
 * Exposes KeyModule.provide() as a Factory of Boolean. get() boxes the primitive from the static
 * provide, which delegates to the module, and create() returns one shared instance.
 */
package care.shp.ui.viewmodel;

import dagger.internal.Factory;

public final class ExerciseFragmentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxing turns the returned true into Boolean.TRUE.
    return provide();
  }

  public static ExerciseFragmentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ExerciseFragmentViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ExerciseFragmentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ExerciseFragmentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
