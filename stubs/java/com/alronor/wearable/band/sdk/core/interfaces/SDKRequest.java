// Stand-in for the PWB band SDK's SDKRequest (vendor code not in the tree), written from its
// callers in core/*Manager.
package com.alronor.wearable.band.sdk.core.interfaces;

/** Internal answer to one queued band request: result 0 on success, else an error code. */
public interface SDKRequest {
    void onResult(int result, Object obj);
}
