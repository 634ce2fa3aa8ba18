/*
 * Gives the tests a ready SDK session. signIn starts a StandInServer, builds an AWSDK on the
 * Robolectric application, initializes it with API_KEY and authenticates, waiting on each step
 * through a Result callback. Result records whichever of the three callback paths fires, and await
 * drives the main looper through waitFor until one has. VisitTestBase turns this into per-test
 * setup and teardown, and adds helpers that make entities from quoted JSON, fetch a visit context
 * and build a visit. Whoever signs in must call stop once the session is over.
 */
package com.taldavo.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.visit.Visit;
import com.taldavo.sdk.entity.visit.VisitContext;
import com.taldavo.sdk.internal.entity.practice.OnDemandSpecialtyImpl;
import com.taldavo.sdk.internal.entity.provider.ProviderImpl;
import com.taldavo.sdk.manager.SDKValidatedCallback;
import com.taldavo.sdk.manager.VisitManager;
import com.taldavo.stubs.StandInServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK as an app uses it, against the stand-in server: set up with the app's API key, and a consumer signed in.
 */
public final class SdkTestSupport {

    /**
     * The key the server accepts; SessionTest shows that an unknown key is refused with
     * SDK_KEY_INVALID.
     */
    public static final String API_KEY = "key-member-app";

    public final StandInServer server;
    public final AWSDK sdk;
    /**
     * Filled in by signIn from the authenticate callback; the visit helpers pass it to every
     * consumer-scoped call.
     */
    public Consumer consumer;

    private SdkTestSupport(StandInServer server) {
        this.server = server;
        this.sdk = new AWSDK(RuntimeEnvironment.getApplication());
    }

    /** Starts the stand-in, sets the SDK up against it and signs the consumer in. */
    public static SdkTestSupport signIn(String username, String password) throws Exception {
        SdkTestSupport support = new SdkTestSupport(StandInServer.start());
        Result<Void> setUp = new Result<>();
        // The set-up result is awaited and checked before authenticating, so sign-in never runs
        // while set-up is pending, and a refused key fails here with the SDK's error text.
        support.sdk.initialize(support.server.url(), API_KEY, setUp);
        setUp.await().assertOk();
        Result<Consumer> signedIn = new Result<>();
        support.sdk.authenticate(username, password, signedIn);
        // assertOk throws on an error, a failure or a validation report, so a wrong password fails
        // right here instead of returning a session with no consumer.
        support.consumer = signedIn.await().assertOk().value;
        return support;
    }

    public static SdkTestSupport signInAnn() throws Exception {
        return signIn("ann@example.com", "ann-pass-1");
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (at most ten seconds). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 1000 rounds of idling the main looper and sleeping 10 ms, which gives the
        // ten seconds. Idling runs whatever was posted to the main looper, so callbacks delivered
        // there can fire between checks.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that became true in the last
        // round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The visit tests' start: the consumer signed in with her visit manager, and a visit's context and build. */
    public abstract static class VisitTestBase {
        SdkTestSupport support;
        VisitManager visits;

        /**
         * JUnit runs this before each test, so every test gets a new server, SDK and signed-in
         * consumer.
         */
        @Before
        public void signIn() throws Exception {
            support = signInAnn();
            visits = support.sdk.getVisitManager();
        }

        @After
        public void stop() {
            support.stop();
        }

        /**
         * Lets tests write JSON with single quotes: every ' becomes ", so a value can't itself
         * contain an apostrophe. For example, {'code':'MD'} parses as {"code":"MD"}.
         */
        static <T> T json(String json, Class<T> type) {
            return new Gson().fromJson(json.replace('\'', '"'), type);
        }

        /**
         * Builds an entity whose only field is its encrypted id. For example, ofId("provider-kim",
         * ProviderImpl.class) parses {"id":{"encryptedId":"provider-kim"}}. The id is spliced in
         * unescaped.
         */
        static <T> T ofId(String id, Class<T> type) {
            return json("{'id':{'encryptedId':'" + id + "'}}", type);
        }

        /** The consumer's visit context with a provider or an on-demand specialty, by id. */
        VisitContext context(String id) throws Exception {
            Result<VisitContext> context = new Result<>();
            // Ids beginning with "specialty" are sent as on-demand specialties and all others as
            // providers: "specialty-urgent" takes this branch and "provider-kim" the other.
            if (id.startsWith("specialty")) {
                visits.getVisitContext(support.consumer, ofId(id, OnDemandSpecialtyImpl.class), context);
            } else {
                visits.getVisitContext(support.consumer, ofId(id, ProviderImpl.class), context);
            }
            return context.await().assertOk().value;
        }

        /** The context's visit, built with its legal texts accepted. */
        Visit build(VisitContext context) throws Exception {
            // Every legal text, required or not, is marked accepted, so the legal-text rule that
            // validateVisitContext applies cannot refuse the build.
            context.getLegalTexts().forEach(text -> text.setAccepted(true));
            Result<Visit> visit = new Result<>();
            visits.buildVisit(context, visit);
            return visit.await().assertOk().value;
        }
    }

    /** Catches what the SDK hands a callback. */
    public static class Result<T> implements SDKValidatedCallback<T, SDKError> {
        /**
         * Volatile because waitFor reads it on the test thread. Each callback writes its own field
         * before setting done, so a reader that sees done also sees that field.
         */
        public volatile boolean done;
        public T value;
        public SDKError error;
        public Throwable failure;
        public Map<String, String> validation;

        /**
         * Keeps both arguments: the SDK reports server refusals here, with an SDK error, rather
         * than through onFailure.
         */
        @Override
        public void onResponse(T result, SDKError sdkError) {
            value = result;
            error = sdkError;
            done = true;
        }

        @Override
        public void onFailure(Throwable throwable) {
            failure = throwable;
            done = true;
        }

        @Override
        public void onValidationFailure(Map<String, String> validationReport) {
            validation = validationReport;
            done = true;
        }

        /**
         * Returns itself so calls chain as await().assertOk().value; a callback that never fires
         * fails with "timed out".
         */
        public Result<T> await() throws InterruptedException {
            waitFor(() -> done);
            return this;
        }

        /**
         * Only a response with no error, failure or validation report counts as ok; a null value
         * still passes, as it must for Result<Void>.
         */
        public Result<T> assertOk() {
            assertTrue("not ok: " + this, error == null && failure == null && validation == null);
            return this;
        }

        @Override
        public String toString() {
            // Shows the first of failure, validation, error and value that is set, so a failed
            // assertOk message says why the call was not ok.
            return failure != null ? "failure " + failure : validation != null ? "refused " + validation
                    : error != null ? "error " + error.getErrorReason() + " " + error.getMessage() : String.valueOf(value);
        }
    }
}
