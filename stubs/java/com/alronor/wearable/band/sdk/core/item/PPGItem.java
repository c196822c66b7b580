// Stand-in for the PWB band SDK's PPGItem (vendor code not in the tree), written from its subclass
// core/item/UrbanInfoItem and care.shp, which read hrm and stress from it.
package com.alronor.wearable.band.sdk.core.item;

import java.io.Serializable;

/** Heart rate and stress measured by the band's PPG sensor. */
public class PPGItem implements Serializable {
    public int hrm;
    public int stress;

    public int getHrm() { return hrm; }
    public int getStress() { return stress; }
}
