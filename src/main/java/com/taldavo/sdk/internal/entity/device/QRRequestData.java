/*
 * Write-only holder for the values that go into a device pairing QR code. Callers fill it through
 * setters. There are no getters, so its values are read only when Gson turns it into JSON under
 * the annotated keys.
 */
package com.taldavo.sdk.internal.entity.device;

import com.google.gson.annotations.SerializedName;

/**
 * <p>What a device pairing QR code carries: the Wi-Fi network, the time it was built, the
 * network's bit code and the pairing data JSON.</p>
 */
public class QRRequestData {

    @SerializedName("networkSsid")
    private String networkSsid;

    @SerializedName("networkPassword")
    private String networkPassword;

    /**
     * Holds whatever long the caller passes in; an unset time stays 0.
     */
    @SerializedName("utcTime")
    private long utcTime;

    @SerializedName("bitCode")
    private String bitCode;

    /**
     * pairingData is already a JSON string, so Gson writes it as one escaped string value, not as
     * a nested object.
     */
    @SerializedName("pairingData")
    private String pairingData;

    public void setNetworkSsid(final String networkSsid) {
        this.networkSsid = networkSsid;
    }

    public void setNetworkPassword(final String networkPassword) {
        this.networkPassword = networkPassword;
    }

    public void setUtcTime(final long utcTime) {
        this.utcTime = utcTime;
    }

    public void setBitCode(final String bitCode) {
        this.bitCode = bitCode;
    }

    public void setPairingData(final String pairingData) {
        this.pairingData = pairingData;
    }
}
