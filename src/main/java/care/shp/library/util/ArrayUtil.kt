package care.shp.library.util

import android.util.SparseArray

object ArrayUtil {

    fun isNotNullAndEmpty(array: Array<*>?): Boolean {
        return !isEmpty(array)
    }

    fun isNotNullAndEmpty(array: SparseArray<*>?): Boolean {
        return !isEmpty(array)
    }

    fun isNotNullAndEmpty(array: Collection<*>?): Boolean {
        return !isEmpty(array)
    }

    fun isNotNullAndEmpty(array: List<*>?): Boolean {
        return !isEmpty(array)
    }

    fun isNotNullAndEmpty(array: Map<*, *>?): Boolean {
        return !isEmpty(array)
    }

    /**
     * True when str equals one of the given strings; a null str never matches, since
     * the vararg holds only non-null strings.
     */
    fun contain(str: String?, vararg array: String): Boolean {
        return array.contains(str)
    }

    // Only null, arrays, collections, SparseArrays and maps can be empty; any other non-null object counts as non-empty.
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

        if (array is Array<*>) {
            return array.isEmpty()
        }

        if (array is Collection<*>) {
            return array.isEmpty()
        }

        return false
    }
}
