/*
 * Creates ExerciseFragmentViewModel, which has no dependencies. create() returns one shared
 * factory kept in a holder class, while get() builds a new view model on every call.
 */
package care.shp.ui.viewmodel;

import dagger.internal.Factory;

public final class ExerciseFragmentViewModel_Factory implements Factory<ExerciseFragmentViewModel> {
  @Override
  public ExerciseFragmentViewModel get() {
    return newInstance();
  }

  public static ExerciseFragmentViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ExerciseFragmentViewModel newInstance() {
    return new ExerciseFragmentViewModel();
  }

  /**
   * The holder is initialized only on first access to INSTANCE, so JVM class initialization gives
   * lazy, thread-safe creation.
   */
  private static final class InstanceHolder {
    private static final ExerciseFragmentViewModel_Factory INSTANCE = new ExerciseFragmentViewModel_Factory();
  }
}
