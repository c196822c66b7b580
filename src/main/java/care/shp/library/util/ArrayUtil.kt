package care.shp.library.util

import android.util.SparseArray

object ArrayUtil {

    fun Array<*>?.isNotNullAndEmpty(): Boolean {
        return !isEmpty(this)
    }

    fun SparseArray<*>?.isNotNullAndEmpty(): Boolean {
        return !isEmpty(this)
    }

    fun Collection<*>?.isNotNullAndEmpty(): Boolean {
        return !isEmpty(this)
    }

    fun List<*>?.isNotNullAndEmpty(): Boolean {
        return !isEmpty(this)
    }

    fun Map<*, *>?.isNotNullAndEmpty(): Boolean {
        return !isEmpty(this)
    }

    /**
     * True when the receiver equals one of the given strings; a null receiver never matches, since
     * the vararg holds only non-null strings.
     */
    fun String?.contain(vararg array: String): Boolean {
        return array.contains(this)
    }

    // Only null, lists, SparseArrays and maps can be empty; any other non-null object counts as non-empty.
    fun isEmpty(array: Any?): Boolean {
        if (array == null) return true

        if (array is ArrayList<*>) {
            return array.isEmpty()
        }

        if (array is MutableList<*>) {
            return array.isEmpty()
        }

        if (array is List<*>) {
            return array.isEmpty()
        }

        // SparseArray is not a Collection, so its emptiness is read through size().
        if (array is SparseArray<*>) {
            return array.size() == 0
        }

        if (array is Map<*, *>) {
            return array.isEmpty()
        }

        return false
    }
}
