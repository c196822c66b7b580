package androidx.wear.watchface.complications.datasource

import androidx.wear.watchface.complications.data.ComplicationData

/**
 * Represents a wrapped [ComplicationData] with its [TimeInterval] validity.
 *
 * @property validity A validity interval for the [ComplicationData].
 * @property complicationData The [ComplicationData] to display in the interval.
 */
class TimelineEntry(
    var validity: TimeInterval,
    var complicationData: ComplicationData
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so an entry never equals an instance of a subclass, even with the
        // same fields.
        if (javaClass != other?.javaClass) return false

        other as TimelineEntry

        if (validity != other.validity) return false
        if (complicationData != other.complicationData) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same two fields equals compares, so equal entries share a hash; changing
        // either var while stored in a hash set or map moves it.
        var result = validity.hashCode()
        result = 31 * result + complicationData.hashCode()
        return result
    }

    override fun toString(): String {
        return "TimelineEntry(validity=$validity, complicationData=$complicationData)"
    }
}
