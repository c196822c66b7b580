package com.alronor.wearable.band.sdk.core;

import com.alronor.wearable.band.sdk.SdkConfig;

/**
 * SDK에서 사용하는 Constants를 정의
 *
 */
class Constants {
    
    /**
     * Evaluated once when the class loads; true only for the Debug build type.
     */
    public static boolean DEBUG_LOG = isDebugBuild();

    /**
     * 빌드 타입이 Debug인지 리턴 한다.
     * 
     * @return boolean DEBUG Log 여부
     */
    private static boolean isDebugBuild() {
        boolean isDebuggable = false;
        
        switch(SdkConfig.buildType) {
            case Debug:
                isDebuggable = true;
                break;
            default:
                isDebuggable = false;
        }
        return isDebuggable;
    }
    
}
