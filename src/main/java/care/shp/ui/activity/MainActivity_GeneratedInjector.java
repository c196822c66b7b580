/*
 * Declares the injection hook for MainActivity instances.
 */
package care.shp.ui.activity;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
