/*
 * The JSON body of a request for a device pairing code, carrying just the consumer id string,
 * which is set before the request is sent.
 */
package com.taldavo.sdk.internal.entity.tytoLiveStream;

import com.google.gson.annotations.SerializedName;

/**
 * <p>The body of a request for a new device pairing code.</p>
 */
public class DevicePairingCodeRequest {

    @SerializedName("consumerId")
    private String consumerId;

    public String getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(final String consumerId) {
        this.consumerId = consumerId;
    }
}
