/*
 * Holds the device-pairing reply read by Gson: a pairing code and application server URL, or a
 * pairing status string and an online flag. Fields the reply doesn't carry stay null.
 */
package com.taldavo.sdk.internal.entity.tytoLiveStream;

import com.google.gson.annotations.SerializedName;

/**
 * <p>The server's answer about device pairing: a new pairing code and the application server
 * URL, or the device's pairing status and online flag.</p>
 */
public class DevicePairingResponse {

    @SerializedName("pairingCode")
    private String pairingCode;

    @SerializedName("applicationServerUrl")
    private String applicationServerUrl;

    @SerializedName("devicePairingStatus")
    private String devicePairingStatus;

    /**
     * A boxed Boolean, so a missing key gives null rather than false, and callers must handle
     * three states.
     */
    @SerializedName("isDeviceOnline")
    private Boolean isDeviceOnline;

    public String getPairingCode() {
        return pairingCode;
    }

    public String getApplicationServerUrl() {
        return applicationServerUrl;
    }

    public String getDevicePairingStatus() {
        return devicePairingStatus;
    }

    public Boolean getIsDeviceOnline() {
        return isDeviceOnline;
    }
}
