package com.taldavo.start;

import com.taldavo.sdk.SdkTestSupport;

/**
 * The SDK example's part for payment method and pharmacies (S2, S3).
 */
final class PaymentPharmacyExample {

    private PaymentPharmacyExample() {
    }

    static void run(SdkTestSupport support) throws Exception {
        System.out.println("payment method and pharmacies (S2, S3):");
    }
}
