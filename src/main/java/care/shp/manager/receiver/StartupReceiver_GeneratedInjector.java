/*
 * Declares the injection hook for StartupReceiver instances.
 */
package care.shp.manager.receiver;

public interface StartupReceiver_GeneratedInjector {
  void injectStartupReceiver(StartupReceiver startupReceiver);
}
