/*
 * Eagerly created singleton whose create method builds a new PWB_SDKManager on every call, so
 * callers get a PWB_Client without touching the package-private implementation class.
 */
package com.alronor.wearable.band.sdk.core;

import android.content.Context;

import com.alronor.wearable.band.sdk.core.interfaces.PWB_Client;

public class PWB_ClientManager {

    private static PWB_ClientManager instance = new PWB_ClientManager();

    private PWB_ClientManager() {
        super();
    }

    public static synchronized PWB_ClientManager getInstance() {
        return instance;
    }



    public PWB_Client create(Context context, UserProfile settings, BandUUID uuid) {
        return new PWB_SDKManager(context, settings, uuid);
    }

}
