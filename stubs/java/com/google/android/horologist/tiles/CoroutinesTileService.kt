// Stand-in for com.google.android.horologist:horologist-tiles (CoroutinesTileService), which Maven Central does not
// serve: a tile service whose two requests are suspend functions, run on the main thread.
package com.google.android.horologist.tiles

import androidx.wear.tiles.RequestBuilders
import androidx.wear.tiles.ResourceBuilders
import androidx.wear.tiles.TileBuilders
import androidx.wear.tiles.TileService
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.guava.future

/**
 * Runs each tile and resources request as a suspend function in a main-thread coroutine scope and
 * returns it as a future; onDestroy cancels that scope.
 */
abstract class CoroutinesTileService : TileService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    abstract suspend fun tileRequest(requestParams: RequestBuilders.TileRequest): TileBuilders.Tile

    abstract suspend fun resourcesRequest(requestParams: RequestBuilders.ResourcesRequest): ResourceBuilders.Resources

    override fun onTileRequest(requestParams: RequestBuilders.TileRequest): ListenableFuture<TileBuilders.Tile> =
        scope.future { tileRequest(requestParams) }

    override fun onResourcesRequest(requestParams: RequestBuilders.ResourcesRequest): ListenableFuture<ResourceBuilders.Resources> =
        scope.future { resourcesRequest(requestParams) }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
