/*
 * Extends ApiUtil so that its validate and checks are reachable here. It adds pairing checks that,
 * like ApiUtil's, decide in their constructors.
 */
package com.taldavo.sdk.internal.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.device.DeviceData;

/**
 * <p>The same checks as {@link ApiUtil}, with those of device pairing.</p>
 */
public class ValidationUtil extends ApiUtil {

    public static boolean hasText(@Nullable final String text) {
        // Trims first, so "  " is false and " a " is true.
        return text != null && !TextUtils.isEmpty(text.trim());
    }

    /**
     * Pairing needs the consumer and the network the device joins.
     */
    public static class DeviceDataEvent extends ValidationCheck {

        public DeviceDataEvent(@Nullable final DeviceData deviceData) {
            // Evaluated left to right, so a null deviceData never reaches its getters; the SSID
            // needs non-blank text.
            super(deviceData != null && deviceData.getConsumer() != null && hasText(deviceData.getNetworkSsid()));
        }

        @Override
        public String getErrorMessage() {
            return "device data needs a consumer and a network SSID";
        }
    }

    /**
     * The pairing status is asked for a consumer.
     */
    public static class DevicePairingStatusEvent extends ValidationCheck {

        public DevicePairingStatusEvent(@Nullable final DeviceData deviceData) {
            // Looser than DeviceDataEvent: no SSID is needed.
            super(deviceData != null && deviceData.getConsumer() != null);
        }

        @Override
        public String getErrorMessage() {
            return "device data needs a consumer";
        }
    }
}
