package com.taldavo.start;

import com.taldavo.sdk.SdkTestSupport;

/**
 * The SDK example's part for secure messages (S7).
 */
final class SecureMessageExample {

    private SecureMessageExample() {
    }

    static void run(SdkTestSupport support) throws Exception {
        System.out.println("secure messages (S7):");
    }
}
