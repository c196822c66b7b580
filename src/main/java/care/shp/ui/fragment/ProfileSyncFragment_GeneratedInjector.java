/*
 * Declares the injection hook for ProfileSyncFragment instances.
 */
package care.shp.ui.fragment;

public interface ProfileSyncFragment_GeneratedInjector {
  void injectProfileSyncFragment(ProfileSyncFragment profileSyncFragment);
}
