// Stand-in for the PWB band SDK's BandLanguage (vendor code not in the tree), written from its
// callers core/BandRequestManager and core/SettingManager.
package com.alronor.wearable.band.sdk.core.item;

public enum BandLanguage {
    KOREAN, ENGLISH
}
