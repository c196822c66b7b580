/*
 * Declares the one hook that injects dependencies into a PassiveDataReceiver.
 */
package care.shp.manager.receiver;

public interface PassiveDataReceiver_GeneratedInjector {
  void injectPassiveDataReceiver(PassiveDataReceiver passiveDataReceiver);
}
