package com.taldavo.start;

import com.taldavo.sdk.SdkTestSupport;

/**
 * The SDK example's part for insurance (S5).
 */
final class InsuranceExample {

    private InsuranceExample() {
    }

    static void run(SdkTestSupport support) throws Exception {
        System.out.println("insurance (S5):");
    }
}
