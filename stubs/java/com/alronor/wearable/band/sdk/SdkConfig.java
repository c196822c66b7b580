// Stand-in for the PWB band SDK's SdkConfig (vendor code not in the tree), written from its caller
// core/Constants, which turns debug logging on only for the Debug build type.
package com.alronor.wearable.band.sdk;

public class SdkConfig {

    public enum BuildType { Debug, Release }

    public static BuildType buildType = BuildType.Release;
}
