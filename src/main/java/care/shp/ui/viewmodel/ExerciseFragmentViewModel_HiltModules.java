/*
 * Supplies two Dagger map entries keyed by the ExerciseFragmentViewModel class. BindsModule maps
 * that key to the view model typed as ViewModel, and KeyModule maps the same key to true. The
 * private constructors keep the outer holder and both modules from being instantiated.
 */
package care.shp.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ExerciseFragmentViewModel_HiltModules {
  private ExerciseFragmentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds rather than provides, so the view model comes from its own binding and is only retyped
     * as ViewModel here.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ExerciseFragmentViewModel.class)
    public abstract ViewModel binds(ExerciseFragmentViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ExerciseFragmentViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
