/*
 * Declares the injection hook for ExerciseFragment instances.
 */
package care.shp.ui.fragment;

public interface ExerciseFragment_GeneratedInjector {
  void injectExerciseFragment(ExerciseFragment exerciseFragment);
}
