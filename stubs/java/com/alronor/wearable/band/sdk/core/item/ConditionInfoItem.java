// Stand-in for the PWB band SDK's ConditionInfoItem (vendor code not in the tree), written from its
// callers (BandUrbanListener.urbanConditionInfo and its care.shp implementations, which read no
// member of it).
package com.alronor.wearable.band.sdk.core.item;

/** The band's condition report handed to BandUrbanListener.urbanConditionInfo. */
public class ConditionInfoItem {
}
