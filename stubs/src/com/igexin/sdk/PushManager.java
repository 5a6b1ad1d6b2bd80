/*
 * Plain stand-in for the push SDK's PushManager: push is a service that can't be had here, so no
 * message ever arrives; initialize() only gives this device a client id for the login request.
 */
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the real SDK, this registers nowhere; the id is random.
     */
    public void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public String getClientid(Context context) {
        return clientId;
    }
}
