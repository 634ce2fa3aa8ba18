/*
 * Pairing state string plus an online flag for a live-stream device.
 */
package com.taldavo.sdk.entity.device;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>Whether a live-stream device is paired (PAIRED, PREVIOUSLY_PAIRED or NOT_PAIRED) and online.</p>
 */
public interface DevicePairingStatus extends SDKEntity {

    String getPairingStatus();

    boolean isDeviceOnline();
}
