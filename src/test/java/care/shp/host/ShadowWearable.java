package care.shp.host;

import android.content.Context;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Wearable;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The start's part of Play services' Wear data layer: the paired device instead of a device connection, which
 * Robolectric has none of: for the watch app its phone (PhonePeer), for the phone app its watch (WatchPeer).
 * Installed by WearTestRunner, PhoneHost and the phone's wearable tests.
 */
@Implements(value = Wearable.class, isInAndroidSdk = false)
public class ShadowWearable {
    @Implementation
    protected static MessageClient getMessageClient(Context context) {
        return peer(context).messageClient(context);
    }

    @Implementation
    protected static CapabilityClient getCapabilityClient(Context context) {
        return peer(context).capabilityClient(context);
    }

    private static WearPeer peer(Context context) {
        return context.getApplicationContext() instanceof care.shp.SHPApplication ? WatchPeer.INSTANCE : PhonePeer.INSTANCE;
    }
}
