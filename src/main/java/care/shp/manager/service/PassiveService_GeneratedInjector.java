/*
 * Declares the injection hook for PassiveService instances.
 */
package care.shp.manager.service;

public interface PassiveService_GeneratedInjector {
  void injectPassiveService(PassiveService passiveService);
}
