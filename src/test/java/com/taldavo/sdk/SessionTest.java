/*
 * Checks the session from end to end against a StandInServer. It covers a successful initialize
 * and sign-in, the ConfigurationAPI calls made with the SDK's own auth token, and remote logging.
 * It then covers the refusals for an unknown key and a wrong password, and mutual sign-in by an
 * external id. Each test starts its own server and stops it at the end.
 */
package com.taldavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldavo.sdk.SdkTestSupport.Result;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.internal.api.ConfigurationAPI;
import com.taldavo.sdk.internal.callback.CallbackAdapter;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.SDKErrorImpl;
import com.taldavo.stubs.StandInServer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK set up against the service, a consumer signed in, and the service's configuration calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void setUpAuthenticateAndConfigurationCalls() throws Exception {
        SdkTestSupport support = SdkTestSupport.signInAnn();
        AWSDK sdk = support.sdk;
        assertEquals("consumer-ann", ((AbsIdEntity) support.consumer).getId().getEncryptedId());
        // The first country of the initialization data is looked up again with its states, and the
        // server gives it three.
        assertEquals(3, sdk.getCountryWithStates(sdk.getInitialization().getCountries().get(0)).getStates().size());

        String base = support.server.url();
        // Creates the API from the SDK's own factory and base URL. Each call below therefore
        // passes the auth token and the full path itself, and CallbackAdapter feeds each enqueued
        // call's outcome into a Result.
        ConfigurationAPI api = sdk.getApiFactory().createApi(base, ConfigurationAPI.class);
        Result<List<String>> medications = new Result<>();
        // "AM" is the search text; both expected names start with "Am".
        api.getMedications(sdk.getSdkAuthToken(), "/restws/api/medications", "AM")
                .enqueue(new CallbackAdapter<>(medications));
        assertEquals(Arrays.asList("Amoxicillin 500 mg", "Amlodipine 5 mg"), medications.await().value);
        Result<Map<String, List<String>>> platforms = new Result<>();
        api.getPlatformTypes(sdk.getSdkAuthToken(), "/restws/api/platformTypes").enqueue(new CallbackAdapter<>(platforms));
        assertEquals(Arrays.asList("BROWSER"), platforms.await().value.get("WEB"));
        Result<String> legal = new Result<>();
        api.getLegalTextBody(sdk.getSdkAuthToken(), "/restws/api/legalText/privacy/body").enqueue(new CallbackAdapter<>(legal));
        assertTrue(legal.await().value.startsWith("We keep"));

        sdk.remoteLog("starting video visit", "visit-1", "engagement");
        // Polls the server's recorded log until exactly one entry arrives, rather than assuming
        // remoteLog has delivered by the time it returns.
        SdkTestSupport.waitFor(() -> support.server.session.remoteLog.size() == 1);
        assertTrue(support.server.session.remoteLog.get(0).contains("starting video visit"));
        support.stop();
    }

    @Test
    public void refusals() throws Exception {
        StandInServer server = StandInServer.start();
        AWSDK sdk = new AWSDK(RuntimeEnvironment.getApplication());
        Result<Void> badKey = new Result<>();
        // An unknown key comes back as a response carrying an SDK error, not as a failure, and
        // that error holds the server's 401 status.
        sdk.initialize(server.url(), "key-unknown", badKey);
        assertEquals("SDK_KEY_INVALID", badKey.await().error.getErrorReason());
        assertEquals(401, ((SDKErrorImpl) badKey.error).getHttpResponseCode());

        Result<Void> setUp = new Result<>();
        // The same AWSDK is initialized again after the refusal, this time with the accepted key.
        sdk.initialize(server.url(), SdkTestSupport.API_KEY, setUp);
        setUp.await().assertOk();
        Result<Consumer> wrongPassword = new Result<>();
        sdk.authenticate("ann@example.com", "guess", wrongPassword);
        assertEquals("AUTH_ACCESS_DENIED", wrongPassword.await().error.getErrorReason());

        Result<Consumer> external = new Result<>();
        // Mutual authentication takes only an external id, which the server maps to consumer-bob.
        sdk.authenticateMutual("ext-bob-9", external);
        assertEquals("consumer-bob", ((AbsIdEntity) external.await().assertOk().value).getId().getEncryptedId());
        server.stop();
    }
}
