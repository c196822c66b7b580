/*
 * Declares the injection hook for StartupFragment instances.
 */
package care.shp.ui.fragment;

public interface StartupFragment_GeneratedInjector {
  void injectStartupFragment(StartupFragment startupFragment);
}
