/*
 * Fills the application's workerFactory field. injectMembers takes a HiltWorkerFactory from the
 * provider at injection time and passes it to the static injectWorkerFactory, which can also be
 * called directly with a factory already in hand.
 */
package care.shp;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SHPWearApplication_MembersInjector implements MembersInjector<SHPWearApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public SHPWearApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<SHPWearApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new SHPWearApplication_MembersInjector(workerFactoryProvider);
  }

  @Override
  public void injectMembers(SHPWearApplication instance) {
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectWorkerFactory(SHPWearApplication instance,
      HiltWorkerFactory workerFactory) {
    // A plain field write, so workerFactory must not be private to SHPWearApplication for this
    // package-level access to compile.
    instance.workerFactory = workerFactory;
  }
}
