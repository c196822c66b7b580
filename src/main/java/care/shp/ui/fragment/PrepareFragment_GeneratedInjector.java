/*
 * Declares the injection hook for PrepareFragment instances.
 */
package care.shp.ui.fragment;

public interface PrepareFragment_GeneratedInjector {
  void injectPrepareFragment(PrepareFragment prepareFragment);
}
