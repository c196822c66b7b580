/*
 * Declares the injection hook for ExerciseService instances.
 */
package care.shp.manager.service;

public interface ExerciseService_GeneratedInjector {
  void injectExerciseService(ExerciseService exerciseService);
}
