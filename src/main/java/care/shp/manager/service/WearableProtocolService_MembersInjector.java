/*
 * Fills the repository field of a WearableProtocolService with a Preferences DataStore.
 * injectMembers reads the provider once per call and passes the result to the static
 * injectRepository, which does the assignment.
 */
package care.shp.manager.service;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WearableProtocolService_MembersInjector implements MembersInjector<WearableProtocolService> {
  private final Provider<DataStore<Preferences>> repositoryProvider;

  public WearableProtocolService_MembersInjector(
      Provider<DataStore<Preferences>> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<WearableProtocolService> create(
      Provider<DataStore<Preferences>> repositoryProvider) {
    return new WearableProtocolService_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(WearableProtocolService instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(WearableProtocolService instance,
      DataStore<Preferences> repository) {
    // Direct assignment, so the field must be reachable from this package, and any value set
    // before injection is replaced.
    instance.repository = repository;
  }
}
