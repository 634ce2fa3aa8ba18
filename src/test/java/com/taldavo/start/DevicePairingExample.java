package com.taldavo.start;

import com.taldavo.sdk.SdkTestSupport;

/**
 * The SDK example's part for device pairing (S4).
 */
final class DevicePairingExample {

    private DevicePairingExample() {
    }

    static void run(SdkTestSupport support) throws Exception {
        System.out.println("device pairing (S4):");
    }
}
