/*
 * Declares the injection hook for ExerciseControllerFragment instances.
 */
package care.shp.ui.fragment;

public interface ExerciseControllerFragment_GeneratedInjector {
  void injectExerciseControllerFragment(ExerciseControllerFragment exerciseControllerFragment);
}
