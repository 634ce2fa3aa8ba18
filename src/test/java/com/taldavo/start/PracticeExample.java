package com.taldavo.start;

import com.taldavo.sdk.SdkTestSupport;

/**
 * The SDK example's part for practices and providers (S6).
 */
final class PracticeExample {

    private PracticeExample() {
    }

    static void run(SdkTestSupport support) throws Exception {
        System.out.println("practices and providers (S6):");
    }
}
