// Stand-in for the PWB band SDK's OnCompleteListener (vendor code not in the tree), written from
// its callers in the SDK and in care.shp.
package com.alronor.wearable.band.sdk.core.interfaces;

/** Result of a band call: result 0 on success, else an error code; obj carries the reply. */
public interface OnCompleteListener {
    void onResult(int result, Object obj);
}
