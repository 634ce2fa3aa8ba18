package com.taldavo.start;

import com.taldavo.sdk.SdkTestSupport;

/**
 * The SDK example's part for visits (S8, S9).
 */
final class VisitExample {

    private VisitExample() {
    }

    static void run(SdkTestSupport support) throws Exception {
        System.out.println("visits (S8, S9):");
    }
}
