// Stand-in for androidx.wear.tiles:tiles (1.0 API, androidx.wear.tiles.*Builders), which Maven Central does not serve:
// plain value classes with the builders and members the watch app calls; the system tile renderer is not part of it.
package androidx.wear.tiles;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import com.google.common.util.concurrent.ListenableFuture;

/** A tile provider: the system's tile renderer binds it and asks for its tile and the tile's resources. */
public abstract class TileService extends Service {
    public static final String ACTION_BIND_TILE_PROVIDER = "androidx.wear.tiles.action.BIND_TILE_PROVIDER";

    protected abstract ListenableFuture<TileBuilders.Tile> onTileRequest(RequestBuilders.TileRequest requestParams);

    protected abstract ListenableFuture<ResourceBuilders.Resources> onResourcesRequest(RequestBuilders.ResourcesRequest requestParams);

    /** What the renderer holds while bound: the two requests. */
    public final class TileProvider extends Binder {
        public ListenableFuture<TileBuilders.Tile> tileRequest(RequestBuilders.TileRequest r) { return onTileRequest(r); }

        public ListenableFuture<ResourceBuilders.Resources> resourcesRequest(RequestBuilders.ResourcesRequest r) { return onResourcesRequest(r); }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return ACTION_BIND_TILE_PROVIDER.equals(intent.getAction()) ? new TileProvider() : null;
    }
}
