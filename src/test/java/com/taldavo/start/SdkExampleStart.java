package com.taldavo.start;

import com.taldavo.sdk.AWSDK;
import com.taldavo.sdk.SdkTestSupport;
import com.taldavo.sdk.SdkTestSupport.Result;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.internal.api.ConfigurationAPI;
import com.taldavo.sdk.internal.callback.CallbackAdapter;

import java.util.List;
import java.util.Map;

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
        AWSDK sdk = support.sdk;
        ConfigurationAPI configuration = sdk.getApiFactory().createApi(support.server.url(), ConfigurationAPI.class);
        Result<List<String>> medications = new Result<>();
        configuration.getMedications(sdk.getSdkAuthToken(), "/restws/api/medications", "am")
                .enqueue(new CallbackAdapter<>(medications));
        print("medications matching 'am'", medications.await());
        Result<Map<String, List<String>>> platforms = new Result<>();
        configuration.getPlatformTypes(sdk.getSdkAuthToken(), "/restws/api/platformTypes")
                .enqueue(new CallbackAdapter<>(platforms));
        print("platform types", platforms.await());
        Result<String> terms = new Result<>();
        configuration.getLegalTextBody(sdk.getSdkAuthToken(), "/restws/api/legalText/terms/body")
                .enqueue(new CallbackAdapter<>(terms));
        print("legal text 'terms'", terms.await());
        sdk.remoteLog("example started", null, "example");
        SdkTestSupport.waitFor(() -> !support.server.session.remoteLog.isEmpty());
        print("remote log holds", support.server.session.remoteLog);

        PaymentPharmacyExample.run(support);
        DevicePairingExample.run(support);
        InsuranceExample.run(support);
        PracticeExample.run(support);
        SecureMessageExample.run(support);
        VisitExample.run(support);
        support.stop();
    }
}
