/*
 * Holds a device's pairing status string and its online flag. Gson fills them from the response,
 * and the setters can change them afterward.
 */
package com.taldavo.sdk.internal.entity.device;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.device.DevicePairingStatus;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

/**
 * <p>A device's pairing status and online flag.</p>
 */
public class DevicePairingStatusImpl extends AbsSDKEntity implements DevicePairingStatus {

    /**
     * Parcel factory used by Android to rebuild this object; it must stay a public static final
     * field named CREATOR.
     */
    public static final AbsParcelableEntity.Creator<DevicePairingStatusImpl> CREATOR = new AbsParcelableEntity.Creator<>(DevicePairingStatusImpl.class);

    @SerializedName("pairingStatus")
    private String pairingStatus;

    /**
     * A primitive, so a response without "deviceOnline" reads as offline (false).
     */
    @SerializedName("deviceOnline")
    private boolean deviceOnline;

    @Override
    public String getPairingStatus() {
        return pairingStatus;
    }

    public void setPairingStatus(final String pairingStatus) {
        this.pairingStatus = pairingStatus;
    }

    @Override
    public boolean isDeviceOnline() {
        return deviceOnline;
    }

    public void setDeviceOnline(final boolean deviceOnline) {
        this.deviceOnline = deviceOnline;
    }
}
