package com.taldavo.start;

import com.taldavo.sdk.SdkTestSupport;
import com.taldavo.sdk.SdkTestSupport.Result;
import com.taldavo.sdk.entity.consumer.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's short example (README): under Robolectric, against the stand-in server on this machine, it sets the
 * SDK up, signs a consumer in, and makes a call or two of each manager, printing what came back.
 * Run: mvn -B test -Dtest=SdkExampleStart
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExampleStart {

    static void print(String what, Object result) {
        System.out.println("  " + what + ": " + result);
    }

    @Test
    public void example() throws Exception {
        SdkTestSupport support = SdkTestSupport.signInAnn();
        System.out.println("SDK set up against the stand-in at " + support.server.url());
        print("signed in", support.consumer);
        Result<Consumer> wrong = new Result<>();
        support.sdk.authenticate("ann@example.com", "not-her-password", wrong);
        print("wrong password", wrong.await());

        PaymentPharmacyExample.run(support);
        DevicePairingExample.run(support);
        InsuranceExample.run(support);
        PracticeExample.run(support);
        SecureMessageExample.run(support);
        VisitExample.run(support);
        support.stop();
    }
}
