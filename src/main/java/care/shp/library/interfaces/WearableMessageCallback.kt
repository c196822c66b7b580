/*
 * An empty interface; implementing it requires no members at all.
 */
package care.shp.library.interfaces

interface WearableMessageCallback
