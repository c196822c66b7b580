/*
 * Reads typed values from the current row of an Android Cursor by column name, looking up the
 * column index on every call; only getString checks for SQL NULL, returning def instead.
 */
package care.shp.library.util

import android.database.Cursor

object DatabaseUtil {

    fun getDouble(cursor: Cursor, key: String): Double {
        // The cursor must already be positioned on a row before any getter is called.
        return cursor.getDouble(cursor.getColumnIndex(key))
    }

    fun getInt(cursor: Cursor, key: String): Int {
        return cursor.getInt(cursor.getColumnIndex(key))
    }

    fun getLong(cursor: Cursor, key: String): Long {
        return cursor.getLong(cursor.getColumnIndex(key))
    }

    fun getString(cursor: Cursor, key: String, def: String = ""): String {
        val columnIndex = cursor.getColumnIndex(key)

        val retVal: String? = if (cursor.isNull(columnIndex)) {
            null
        } else {
            cursor.getString(columnIndex)
        }

        return retVal ?: def
    }
}
