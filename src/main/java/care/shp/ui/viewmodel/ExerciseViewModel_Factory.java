/*
 * Creates ExerciseViewModel without dependencies. create() hands out a single factory kept in a
 * holder class, and get() returns a new view model each time.
 */
package care.shp.ui.viewmodel;

import dagger.internal.Factory;

public final class ExerciseViewModel_Factory implements Factory<ExerciseViewModel> {
  @Override
  public ExerciseViewModel get() {
    return newInstance();
  }

  public static ExerciseViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ExerciseViewModel newInstance() {
    return new ExerciseViewModel();
  }

  /**
   * Loaded on first use of INSTANCE, giving lazy singleton creation through JVM class
   * initialization.
   */
  private static final class InstanceHolder {
    private static final ExerciseViewModel_Factory INSTANCE = new ExerciseViewModel_Factory();
  }
}
