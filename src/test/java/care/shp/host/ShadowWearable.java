package care.shp.host;

import android.content.Context;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Wearable;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The start's part of Play services' Wear data layer: the watch's paired phone (PhonePeer) instead of a device
 * connection, which Robolectric has none of. Installed by WearTestRunner.
 */
@Implements(value = Wearable.class, isInAndroidSdk = false)
public class ShadowWearable {
    @Implementation
    protected static MessageClient getMessageClient(Context context) {
        return PhonePeer.INSTANCE.messageClient(context);
    }

    @Implementation
    protected static CapabilityClient getCapabilityClient(Context context) {
        return PhonePeer.INSTANCE.capabilityClient(context);
    }
}
