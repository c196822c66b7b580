/*
 * Process-wide singleton buffer that joins string chunks per key and hands out the joined text
 * once.
 */
package care.shp.library.wearable

class TemporaryDataStore {
    companion object {
        val instant: TemporaryDataStore get() = HOLDER.MANAGER
    }

    object HOLDER {
        val MANAGER = TemporaryDataStore()
    }

    private val dataStore = LinkedHashMap<String, String>()

    fun getSplitData(key: String): String? {
        val data = dataStore[key]
        // Removing on read means a second get for the same key returns null until new chunks are
        // stored.
        dataStore.remove(key)
        return data
    }

    fun setSplitData(key: String, data: String) {
        if (dataStore.containsKey(key)) {
            dataStore[key] = dataStore[key]!!.plus(data)
        } else {
            dataStore[key] = data
        }
    }
}
