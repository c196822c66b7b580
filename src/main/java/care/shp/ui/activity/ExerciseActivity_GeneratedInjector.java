/*
 * Declares the injection hook for ExerciseActivity instances.
 */
package care.shp.ui.activity;

public interface ExerciseActivity_GeneratedInjector {
  void injectExerciseActivity(ExerciseActivity exerciseActivity);
}
