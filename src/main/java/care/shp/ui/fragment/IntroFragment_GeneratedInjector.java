/*
 * Declares the injection hook for IntroFragment instances.
 */
package care.shp.ui.fragment;

public interface IntroFragment_GeneratedInjector {
  void injectIntroFragment(IntroFragment introFragment);
}
