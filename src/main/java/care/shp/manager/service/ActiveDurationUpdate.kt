/*
 * Immutable value pairing an active duration with its timestamp, defaulting to zero and creation
 * time.
 */
package care.shp.manager.service

import java.time.Duration
import java.time.Instant

data class ActiveDurationUpdate(
    val duration: Duration = Duration.ZERO,
    val timestamp: Instant = Instant.now(),
)
