/*
 * Hilt module in the singleton component that provides one app-wide Health Services client, the
 * preferences DataStore and a coroutine scope, so consumers inject them rather than build them.
 */
package care.shp.ui.module

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.health.services.client.HealthServices
import androidx.health.services.client.HealthServicesClient
import care.shp.dataStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
class MainModule {
    @Provides
    @Singleton
    fun provideHealthServicesClient(@ApplicationContext context: Context): HealthServicesClient {
        return HealthServices.getClient(context)
    }

    @Provides
    @Singleton
    fun provideDataStore(@ApplicationContext context: Context): DataStore<Preferences> {
        // Returns the context's dataStore extension, so every injection point shares one store.
        return context.dataStore
    }

    @Singleton
    @Provides
    fun provideApplicationCoroutineScope(): CoroutineScope {
        // SupervisorJob keeps one failed child from cancelling its siblings, and the work runs on
        // the Default dispatcher.
        return CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
}
