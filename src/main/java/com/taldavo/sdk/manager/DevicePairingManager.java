/*
 * Contract for device pairing. Every call takes DeviceData and answers through a callback: a
 * Boolean after drawing the QR code into an ImageView, the pairing status, or the QR text as a
 * String.
 */
package com.taldavo.sdk.manager;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.device.DeviceData;
import com.taldavo.sdk.entity.device.DevicePairingStatus;

/**
 * <p>Pairing a consumer's device through a QR code.</p>
 */
public interface DevicePairingManager {

    void buildQRCodeObject(@NonNull DeviceData deviceData, @NonNull ImageView imageView, @NonNull SDKCallback<Boolean, SDKError> callback);

    void getDevicePairingStatus(@NonNull DeviceData deviceData, @NonNull SDKCallback<DevicePairingStatus, SDKError> callback);

    void retrieveQRCode(@NonNull DeviceData deviceData, @NonNull SDKCallback<String, SDKError> callback);
}
