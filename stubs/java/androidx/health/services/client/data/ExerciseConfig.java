// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client.data;

import java.util.Collections;
import java.util.Set;

/** What an exercise session measures. */
public final class ExerciseConfig {
    private final ExerciseType exerciseType;
    private final Set<DataType> dataTypes;
    private final Set<DataType> aggregateDataTypes;
    private final boolean shouldEnableGps;

    private ExerciseConfig(Builder b) {
        exerciseType = b.exerciseType;
        dataTypes = b.dataTypes;
        aggregateDataTypes = b.aggregateDataTypes;
        shouldEnableGps = b.shouldEnableGps;
    }

    public static Builder builder() { return new Builder(); }

    public ExerciseType getExerciseType() { return exerciseType; }

    public Set<DataType> getDataTypes() { return dataTypes; }

    public Set<DataType> getAggregateDataTypes() { return aggregateDataTypes; }

    public boolean getShouldEnableGps() { return shouldEnableGps; }

    public static final class Builder {
        private ExerciseType exerciseType = ExerciseType.RUNNING;
        private Set<DataType> dataTypes = Collections.emptySet();
        private Set<DataType> aggregateDataTypes = Collections.emptySet();
        private boolean shouldEnableGps;

        public Builder setExerciseType(ExerciseType t) { exerciseType = t; return this; }

        public Builder setDataTypes(Set<DataType> t) { dataTypes = t; return this; }

        public Builder setAggregateDataTypes(Set<DataType> t) { aggregateDataTypes = t; return this; }

        public Builder setShouldEnableGps(boolean b) { shouldEnableGps = b; return this; }

        public ExerciseConfig build() { return new ExerciseConfig(this); }
    }
}
