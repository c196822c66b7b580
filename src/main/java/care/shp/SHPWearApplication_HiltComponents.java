/*
 * Declares the Dagger component tree that Hilt builds for the app, from the singleton root down
 * through its service, activity-retained, activity, view-model, fragment, view and
 * view-with-fragment components. Each parent reaches a child through a small module that lists the
 * child under subcomponents and binds the child's Builder to Hilt's matching builder interface,
 * because Hilt's component managers only ask for that interface through the entry points the
 * parent implements. The injector interfaces a component implements fix which Android classes it
 * can inject. Scope nests as singleton, then activity-retained, then activity, then fragment, then
 * view-with-fragment. Activity-retained also owns the view-model component, and activity also owns
 * the view component.
 */
package care.shp;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import care.shp.manager.receiver.PassiveDataReceiver_GeneratedInjector;
import care.shp.manager.receiver.RegisterForBackgroundDataWorker_HiltModule;
import care.shp.manager.receiver.StartupReceiver_GeneratedInjector;
import care.shp.manager.service.ExerciseService_GeneratedInjector;
import care.shp.manager.service.PassiveService_GeneratedInjector;
import care.shp.ui.activity.ExerciseActivity_GeneratedInjector;
import care.shp.ui.activity.MainActivity_GeneratedInjector;
import care.shp.ui.activity.QRCodeActivity_GeneratedInjector;
import care.shp.ui.fragment.ExerciseControllerFragment_GeneratedInjector;
import care.shp.ui.fragment.ExerciseFragment_GeneratedInjector;
import care.shp.ui.fragment.IntroFragment_GeneratedInjector;
import care.shp.ui.fragment.NotAvailableFragment_GeneratedInjector;
import care.shp.ui.fragment.PrepareFragment_GeneratedInjector;
import care.shp.ui.fragment.ProfileSyncFragment_GeneratedInjector;
import care.shp.ui.fragment.StartupFragment_GeneratedInjector;
import care.shp.ui.module.MainModule;
import care.shp.ui.viewmodel.ExerciseFragmentViewModel_HiltModules;
import care.shp.ui.viewmodel.ExerciseViewModel_HiltModules;
import care.shp.ui.viewmodel.MainViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Only a namespace for the nested components and modules; the private constructor keeps it from
 * being instantiated.
 */
public final class SHPWearApplication_HiltComponents {
  private SHPWearApplication_HiltComponents() {
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          MainModule.class,
          RegisterForBackgroundDataWorker_HiltModule.class,
          SHPWearApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          SHPWearApplication_HiltComponents.ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements SHPWearApplication_GeneratedInjector,
      PassiveDataReceiver_GeneratedInjector,
      StartupReceiver_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Listing ServiceC as a subcomponent lets the root create service components.
   * ServiceComponentManager obtains the builder through ServiceComponentBuilderEntryPoint, which
   * the root implements, and it asks for the ServiceComponentBuilder type bound here.
   */
  @dagger.Module(
      subcomponents = SHPWearApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(SHPWearApplication_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * Makes ActivityRetainedC a child of the root. The builder is fetched through the
   * activity-retained builder entry point that SingletonC implements, as the generic
   * ActivityRetainedComponentBuilder.
   */
  @dagger.Module(
      subcomponents = SHPWearApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(
        SHPWearApplication_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Child of ActivityRetainedC, since ActivityCBuilderModule is installed there, so activity
   * bindings can see activity-retained and singleton ones. Its builder modules put FragmentC and
   * ViewC below it, and it injects the three activities.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          SHPWearApplication_HiltComponents.FragmentCBuilderModule.class,
          SHPWearApplication_HiltComponents.ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements ExerciseActivity_GeneratedInjector,
      MainActivity_GeneratedInjector,
      QRCodeActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Dagger implements this Builder, and ActivityCBuilderModule exposes it as
    // ActivityComponentBuilder for ActivityComponentManager.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Has no modules of its own, so both services are injected only from bindings inherited from the
   * root.
   */
  @Subcomponent
  public abstract static class ServiceC implements ExerciseService_GeneratedInjector,
      PassiveService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Sits between the root and ActivityC, and in Hilt it lives across activity configuration
   * changes. It holds the key modules of the three view models, the lifecycle and SavedStateHandle
   * modules, and the builder modules that create ActivityC and ViewModelC below it.
   */
  @Subcomponent(
      modules = {
          ExerciseFragmentViewModel_HiltModules.KeyModule.class,
          ExerciseViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          SHPWearApplication_HiltComponents.ActivityCBuilderModule.class,
          SHPWearApplication_HiltComponents.ViewModelCBuilderModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC. It holds the binds modules of the three view models while their
   * key modules sit in the parent, and both are needed for a view model to be created through
   * HiltViewModelFactory.
   */
  @Subcomponent(
      modules = {
          ExerciseFragmentViewModel_HiltModules.BindsModule.class,
          ExerciseViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          MainViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Leaf component below ActivityC, reached through ViewCBuilderModule, with nothing but inherited
   * bindings.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of ActivityC that injects the seven fragments. Its only module makes ViewWithFragmentC
   * its child, so views inside a fragment can see fragment bindings.
   */
  @Subcomponent(
      modules = SHPWearApplication_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements ExerciseControllerFragment_GeneratedInjector,
      ExerciseFragment_GeneratedInjector,
      IntroFragment_GeneratedInjector,
      NotAvailableFragment_GeneratedInjector,
      PrepareFragment_GeneratedInjector,
      ProfileSyncFragment_GeneratedInjector,
      StartupFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf of the fragment branch, with nothing but inherited bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Installed in FragmentC; this is what makes ViewWithFragmentC reachable at all.
   */
  @dagger.Module(
      subcomponents = SHPWearApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(
        SHPWearApplication_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, so each fragment component is created under its activity component.
   */
  @dagger.Module(
      subcomponents = SHPWearApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(SHPWearApplication_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, giving views outside fragments their own component.
   */
  @dagger.Module(
      subcomponents = SHPWearApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(SHPWearApplication_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so view models share that scope's bindings, not a single
   * activity's.
   */
  @dagger.Module(
      subcomponents = SHPWearApplication_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(SHPWearApplication_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, making ActivityC its child.
   */
  @dagger.Module(
      subcomponents = SHPWearApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(SHPWearApplication_HiltComponents.ActivityC.Builder builder);
  }
}
