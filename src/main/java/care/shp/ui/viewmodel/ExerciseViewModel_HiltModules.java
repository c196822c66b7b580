/*
 * Registers ExerciseViewModel under its class key in two Dagger maps. BindsModule binds the view
 * model as a ViewModel entry, and KeyModule adds a true entry under the same key. The private
 * constructors prevent instantiation.
 */
package care.shp.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ExerciseViewModel_HiltModules {
  private ExerciseViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * A Binds method needs no body, because Dagger reuses ExerciseViewModel's own binding and
     * exposes it as ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ExerciseViewModel.class)
    public abstract ViewModel binds(ExerciseViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ExerciseViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
