// Stand-in for the valtarel push SDK's APMS facade (vendor class not in the tree), written from its
// caller push/PushReceiver (RollbackVolumeHandler). Only the members called are here.
package com.valtarel.sdk;

/** Process-wide state of the push SDK. */
public class APMS {

    /** When (epoch ms) the ring volume was last raised for a received notification. */
    public static long notificationReceivedTimestamp = 0L;

    /** The ring volume to restore once the notification sound has played. */
    public static int notificationReceivedRollbackVolume = 0;
}
