// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client.data;

import android.content.ComponentName;
import android.content.Context;
import java.util.Collections;
import java.util.Set;

/** Which data types to deliver in the background, and the app's receiver for them (if any). */
public final class PassiveMonitoringConfig {
    private final Set<DataType> dataTypes;
    private final ComponentName componentName;

    private PassiveMonitoringConfig(Set<DataType> dataTypes, ComponentName componentName) {
        this.dataTypes = dataTypes;
        this.componentName = componentName;
    }

    public static Builder builder(Context context) { return new Builder(); }

    public Set<DataType> getDataTypes() { return dataTypes; }

    public ComponentName getComponentName() { return componentName; }

    public static final class Builder {
        private Set<DataType> dataTypes = Collections.emptySet();
        private ComponentName componentName;

        public Builder setDataTypes(Set<DataType> t) { dataTypes = t; return this; }

        public Builder setComponentName(ComponentName c) { componentName = c; return this; }

        public PassiveMonitoringConfig build() { return new PassiveMonitoringConfig(dataTypes, componentName); }
    }
}
