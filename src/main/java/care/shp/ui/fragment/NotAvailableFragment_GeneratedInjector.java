/*
 * Declares the injection hook for NotAvailableFragment instances.
 */
package care.shp.ui.fragment;

public interface NotAvailableFragment_GeneratedInjector {
  void injectNotAvailableFragment(NotAvailableFragment notAvailableFragment);
}
