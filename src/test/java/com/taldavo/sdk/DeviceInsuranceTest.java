/*
 * Exercises the SDK's device-pairing and insurance-subscription managers end to end against a
 * local test server. Each test signs in a consumer through SdkTestSupport and stops the support
 * when it ends. Calls report through SdkTestSupport.Result, which the helpers await. They then
 * either assert success and unwrap the value, or return the whole result so a test can read its
 * error. Pairing is checked as a device would do it: the QR code drawn into an ImageView is
 * decoded with ZXing, its pairing code is posted to the server, and the SDK's pairing status is
 * read back.
 */
package com.taldavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taldavo.sdk.SdkTestSupport.Result;
import com.taldavo.sdk.entity.SDKLocalDate;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.device.DeviceData;
import com.taldavo.sdk.entity.device.DevicePairingStatus;
import com.taldavo.sdk.entity.insurance.Subscription;
import com.taldavo.sdk.entity.insurance.SubscriptionUpdateRequest;
import com.taldavo.sdk.internal.entity.consumer.ConsumerImpl;
import com.taldavo.sdk.manager.ConsumerSubscriptionManager;
import com.taldavo.sdk.manager.DevicePairingManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Device pairing and insurance, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInsuranceTest {

    /**
     * A new DeviceData on every call, tied to support.consumer, with fixed network credentials.
     */
    public static DeviceData device(SdkTestSupport support) {
        DeviceData device = new DeviceData();
        device.setConsumer(support.consumer);
        device.setNetworkSsid("HomeNet");
        device.setNetworkPassword("wifi-secret");
        return device;
    }

    /** What the QR code shown in the view reads as, the way a device's camera reads it. */
    public static String scan(ImageView view) throws Exception {
        // The cast expects the view to hold a BitmapDrawable, as buildQRCodeObject leaves it.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // ARGB pixels row by row, with a stride of one image width.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // HybridBinarizer turns the luminance into black and white for the QR reader; decode
        // throws when no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    /** The device's one call, made in its place with the pairing code and server of a QR payload: its HTTP status. */
    public static int pairDevice(String qrPayload) throws Exception {
        // pairingData is itself a JSON string inside the payload, so it is parsed twice.
        JsonObject pairing = JsonParser.parseString(
                JsonParser.parseString(qrPayload).getAsJsonObject().get("pairingData").getAsString()).getAsJsonObject();
        // A form-encoded POST that carries only the pairing code, to the server URL named in the
        // payload.
        Request request = new Request.Builder().url(pairing.get("applicationServerUrl").getAsString())
                .post(new FormBody.Builder().add("pairingCode", pairing.get("pairingCode").getAsString()).build()).build();
        // Try-with-resources closes the response; only its status code is kept.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    public static DevicePairingStatus status(SdkTestSupport support) throws Exception {
        Result<DevicePairingStatus> status = new Result<>();
        support.sdk.getDevicePairingManager().getDevicePairingStatus(device(support), status);
        return status.await().assertOk().value;
    }

    /** A request for the signed-in consumer as self, with the plan (by index), subscriber id and suffix. */
    public static SubscriptionUpdateRequest request(SdkTestSupport support, int plan, String subscriberId, String suffix) {
        ConsumerSubscriptionManager insurance = support.sdk.getConsumerSubscriptionManager();
        // The new subscription is then filled in place through getSubscription.
        SubscriptionUpdateRequest request = insurance.getNewSubscriptionUpdateRequest(support.consumer, false);
        // Plan indexes behave differently in the tests below: plan 1 needs a suffix and is stored
        // at once, while plan 0 is stored only after its eligibility polling.
        request.getSubscription().setHealthPlan(insurance.getHealthPlans().get(plan));
        request.getSubscription().setSubscriberId(subscriberId);
        request.getSubscription().setSubscriberSuffix(suffix);
        request.getSubscription().setRelationship(insurance.getRelationships().get(0));
        return request;
    }

    /**
     * Returns the result unchecked so callers can assert success or read the error.
     */
    public static Result<Void> update(SdkTestSupport support, SubscriptionUpdateRequest request) throws Exception {
        Result<Void> result = new Result<>();
        support.sdk.getConsumerSubscriptionManager().updateInsuranceSubscription(request, result);
        return result.await();
    }

    public static Subscription subscription(SdkTestSupport support) throws Exception {
        Result<Subscription> subscription = new Result<>();
        support.sdk.getConsumerSubscriptionManager().getInsuranceSubscription(support.consumer, subscription);
        return subscription.await().assertOk().value;
    }

    @Test
    public void devicePairing() throws Exception {
        SdkTestSupport support = SdkTestSupport.signInAnn();
        DevicePairingManager pairing = support.sdk.getDevicePairingManager();
        Result<String> code = new Result<>();
        pairing.retrieveQRCode(device(support), code);
        // The retrieved code is a JSON object.
        JsonObject payload = JsonParser.parseString(code.await().assertOk().value).getAsJsonObject();
        assertEquals("HomeNet", payload.get("networkSsid").getAsString());
        assertEquals("486f6d654e6574", payload.get("bitCode").getAsString());
        // pairingData must hold a six-digit pairing code and a server URL ending in the
        // devicePairing path.
        assertTrue(payload.get("pairingData").getAsString()
                .matches("\\{\"pairingCode\":\"\\d{6}\",\"applicationServerUrl\":\"http://127.0.0.1:\\d+/restws/api/devicePairing\"}"));

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Result<Boolean> built = new Result<>();
        // Draws the same kind of payload into the view and reports true on success.
        pairing.buildQRCodeObject(device(support), view, built);
        assertTrue(built.await().assertOk().value);
        String shown = scan(view);
        assertEquals("NOT_PAIRED", status(support).getPairingStatus());
        // The server answers 204 to the pairing post. The status read before and after shows it
        // flip from NOT_PAIRED to PAIRED, with the device online.
        assertEquals(204, pairDevice(shown));
        assertEquals("PAIRED", status(support).getPairingStatus());
        assertTrue(status(support).isDeviceOnline());
        // A newer code leaves the device previously paired, and offline.
        Result<String> newer = new Result<>();
        pairing.retrieveQRCode(device(support), newer);
        newer.await().assertOk();
        DevicePairingStatus previously = status(support);
        // One string checks the status and the online flag together.
        assertEquals("PREVIOUSLY_PAIRED false", previously.getPairingStatus() + " " + previously.isDeviceOnline());
        // With Bob signed in, the server refuses a code for Ann's device: its error reaches the caller.
        Result<Consumer> bob = new Result<>();
        // A second consumer signs in, but support.consumer keeps the first, so device(support)
        // still names the first consumer's device.
        support.sdk.authenticate("bob@example.com", "bob-pass-2", bob);
        bob.await().assertOk();
        Result<String> refused = new Result<>();
        pairing.retrieveQRCode(device(support), refused);
        assertEquals("AUTH_ACCESS_DENIED", refused.await().error.getErrorReason());
        Result<Boolean> notBuilt = new Result<>();
        pairing.buildQRCodeObject(device(support), new ImageView(RuntimeEnvironment.getApplication()), notBuilt);
        // The same denial reaches buildQRCodeObject's callback, and the view is left without a
        // code.
        assertEquals("AUTH_ACCESS_DENIED", notBuilt.await().error.getErrorReason());
        support.stop();
    }

    @Test
    public void insurance() throws Exception {
        SdkTestSupport support = SdkTestSupport.signInAnn();
        ConsumerSubscriptionManager insurance = support.sdk.getConsumerSubscriptionManager();
        // Index 1 in each list; the relationship at index 1 is the one the validation test uses
        // for the primary-subscriber fields.
        assertEquals("Cedar Mutual HMO", insurance.getHealthPlans().get(1).getName());
        assertEquals("Spouse", insurance.getRelationships().get(1).getName());
        ImageView card = new ImageView(RuntimeEnvironment.getApplication());
        // newImageLoader hands back an SdkImageLoader.Builder. load fetches off the main thread
        // and posts the bitmap, hence the wait for a drawable.
        insurance.newImageLoader(insurance.getHealthPlans().get(0), card).build().load();
        SdkTestSupport.waitFor(() -> card.getDrawable() != null);
        // There is no subscription before the first update.
        assertNull(subscription(support));

        // Cedar checks no eligibility: stored at once. Harbor's check passes after its polls, then it is stored.
        update(support, request(support, 1, "123456789", "01")).assertOk();
        // The suffix is read back from the server.
        assertEquals("01", subscription(support).getSubscriberSuffix());
        update(support, request(support, 0, "HB1000001", null)).assertOk();
        assertEquals("Harbor Health PPO", subscription(support).getHealthPlan().getName());
        // The consumer object held in memory is updated too, not only the server.
        assertEquals("HB1000001", ((ConsumerImpl) support.consumer).getSubscription().getSubscriberId());
        support.stop();
    }

    @Test
    public void eligibilityPollingEnds() throws Exception {
        SdkTestSupport support = SdkTestSupport.signInAnn();
        Result<Void> refused = update(support, request(support, 0, "HB1999999", null));
        // The refusal carries the server's reason and message through to the result.
        assertEquals("VALIDATION_BAD_ELIG_INFO", refused.error.getErrorReason());
        assertEquals("The payer has no member HB1999999.", refused.error.getMessage());
        assertNull(subscription(support));
        // Nothing is stored, neither on the server nor on the consumer object.
        assertNull(((ConsumerImpl) support.consumer).getSubscription());
        // The refused check is polled no more: while the next check takes its three polls (two intervals at least),
        // a check still polled would add two more; one late tick is allowed for a slow machine.
        int refusedPolls = support.server.insurance.polls;
        update(support, request(support, 0, "HB1000001", null)).assertOk();
        // A worked case: if refusedPolls were 5, the next check's three polls make 8 and one late
        // tick 9, a difference of 4. A refused check still being polled would add two more, giving
        // 10 and failing.
        assertTrue(support.server.insurance.polls - refusedPolls <= 4);
        support.stop();
    }

    @Test
    public void subscriptionValidation() throws Exception {
        SdkTestSupport support = SdkTestSupport.signInAnn();
        ConsumerSubscriptionManager insurance = support.sdk.getConsumerSubscriptionManager();
        // Each key is a field path under this prefix.
        String field = "subscriptionUpdateRequest.subscription.";
        Map<String, String> errors = new HashMap<>();
        insurance.validateSubscriptionUpdateRequest(request(support, 0, "HB1000001", null), errors);
        // A valid request adds nothing, so the shared map needs no clearing here; it is cleared
        // after each failing call below.
        assertTrue(errors.isEmpty());
        insurance.validateSubscriptionUpdateRequest(request(support, 0, "", null), errors);
        assertEquals(Map.of(field + "subscriberId", "FIELD_REQUIRED"), errors);
        errors.clear();
        insurance.validateSubscriptionUpdateRequest(request(support, 0, "HB10000012", null), errors);
        // Ten characters, one more than the accepted id above, give FIELD_INVALID_FORMAT rather
        // than FIELD_REQUIRED.
        assertEquals(Map.of(field + "subscriberId", "FIELD_INVALID_FORMAT"), errors);
        errors.clear();
        insurance.validateSubscriptionUpdateRequest(request(support, 1, "123456789", null), errors);
        // A plan 1 id without a suffix fails on the suffix; plan 0 accepted a null suffix above.
        assertEquals(Map.of(field + "subscriberSuffix", "FIELD_REQUIRED"), errors);
        errors.clear();

        SubscriptionUpdateRequest spouse = request(support, 0, "HB1000001", null);
        // With this relationship the primary subscriber's fields are checked: a blank first name
        // counts as missing, the never-set last name is missing, and the given date of birth is
        // rejected as FIELD_INVALID_FORMAT.
        spouse.getSubscription().setRelationship(insurance.getRelationships().get(1));
        spouse.getSubscription().setPrimarySubscriberFirstName(" ");
        spouse.getSubscription().setPrimarySubscriberDateOfBirth(new SDKLocalDate(1980, 2, 30));
        insurance.validateSubscriptionUpdateRequest(spouse, errors);
        assertEquals(Map.of(field + "primarySubscriberFirstName", "FIELD_REQUIRED", field + "primarySubscriberLastName", "FIELD_REQUIRED",
                field + "primarySubscriberDateOfBirth", "FIELD_INVALID_FORMAT"), errors);
        errors.clear();
        spouse.getSubscription().setHealthPlan(null);
        spouse.getSubscription().setRelationship(null);
        insurance.validateSubscriptionUpdateRequest(spouse, errors);
        // With plan and relationship both null, only those two are reported; the
        // primary-subscriber errors from the previous call no longer appear.
        assertEquals(Map.of(field + "healthPlan", "FIELD_REQUIRED", field + "relationship", "FIELD_REQUIRED"), errors);
        support.stop();
    }
}
