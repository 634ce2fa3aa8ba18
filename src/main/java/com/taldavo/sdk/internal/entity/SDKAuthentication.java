/*
 * Gson reads only the "authToken" key here. A reply without it leaves getAuthToken returning null.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>The answer to the SDK's validation: its own token and the service's base links.</p>
 */
public class SDKAuthentication extends AbsSDKEntity {

    @SerializedName("authToken")
    private String authToken;

    public String getAuthToken() {
        return authToken;
    }
}
