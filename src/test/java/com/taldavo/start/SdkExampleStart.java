package com.taldavo.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taldavo.sdk.AWSDK;
import com.taldavo.sdk.entity.Country;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.billing.PaymentMethod;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.device.DeviceData;
import com.taldavo.sdk.entity.device.DevicePairingStatus;
import com.taldavo.sdk.entity.insurance.HealthPlan;
import com.taldavo.sdk.entity.insurance.Subscription;
import com.taldavo.sdk.entity.legal.LegalText;
import com.taldavo.sdk.entity.pharmacy.Pharmacy;
import com.taldavo.sdk.entity.practice.PracticeInfo;
import com.taldavo.sdk.entity.provider.ProviderInfo;
import com.taldavo.sdk.entity.securemessage.detail.SecureMessageContact;
import com.taldavo.sdk.entity.securemessage.mailbox.Inbox;
import com.taldavo.sdk.entity.visit.Visit;
import com.taldavo.sdk.entity.visit.VisitContext;
import com.taldavo.sdk.manager.SDKValidatedCallback;
import com.taldavo.stubs.StandInServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's short example (README): under Robolectric, against the stand-in server on this machine, it sets the
 * SDK up, signs a consumer in, and makes a call or two of each manager, printing what came back.
 * Run: mvn -B test -Dtest=SdkExampleStart
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExampleStart {

    /** An app's callback: keeps what the SDK answered. */
    static class Answer<T> implements SDKValidatedCallback<T, SDKError> {
        /**
         * The result from onResponse. It stays null after a failure or refusal, and also for Void
         * calls.
         */
        T value;
        /**
         * Null only after an onResponse without an SDKError; await treats any non-null value as
         * the call having gone wrong.
         */
        String problem;
        /**
         * Set last in every callback, so a thread that reads done as true also sees the value and
         * problem written before it.
         */
        volatile boolean done;

        @Override
        public void onResponse(T result, SDKError sdkError) {
            value = result;
            // The result is kept even when an error comes with it, but await then throws and never
            // returns that result.
            problem = sdkError == null ? null : "error " + sdkError.getErrorReason() + " " + sdkError.getMessage();
            done = true;
        }

        @Override
        public void onFailure(Throwable throwable) {
            problem = "failure " + throwable;
            done = true;
        }

        @Override
        public void onValidationFailure(Map<String, String> validationReport) {
            problem = "refused " + validationReport;
            done = true;
        }
    }

    /** Makes the call and runs the main looper (where the SDK answers) until the answer came. */
    static <T> T await(java.util.function.Consumer<Answer<T>> call) throws InterruptedException {
        Answer<T> answer = new Answer<>();
        call.accept(answer);
        // At most 1000 rounds of 10 ms, so a call gets at least about ten seconds before "no
        // answer". The loop stops as soon as done is seen.
        for (int i = 0; i < 1000 && !answer.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A null value with no problem is a normal return, as for initialize's Answer<Void>.
        if (!answer.done || answer.problem != null) {
            throw new AssertionError(answer.done ? answer.problem : "no answer");
        }
        return answer.value;
    }

    static void print(String what, Object result) {
        System.out.println("  " + what + ": " + result);
    }

    @Test
    public void example() throws Exception {
        StandInServer server = StandInServer.start();
        AWSDK sdk = new AWSDK(RuntimeEnvironment.getApplication());
        System.out.println("SDK against the stand-in at " + server.url());
        // The lambda's parameter is typed because the result is discarded. With no assignment
        // target, T could not be inferred as Void; the other calls get T from their variable's
        // type.
        await((Answer<Void> answer) -> sdk.initialize(server.url(), "key-member-app", answer));
        // getInitialization is read only after initialize has answered.
        print("set up, countries served", sdk.getInitialization().getCountries().stream().map(Country::getCode).toList());
        Consumer ann = await(answer -> sdk.authenticate("ann@example.com", "ann-pass-1", answer));
        print("signed in", ann.getFirstName() + " " + ann.getLastName());

        PaymentMethod method = await(answer -> sdk.getConsumerPaymentManager().getPaymentMethod(ann, answer));
        print("payment method", method);
        List<Pharmacy> mine = await(answer -> sdk.getConsumerPharmacyManager().getConsumerPharmacies(ann, answer));
        print("Ann's pharmacies", mine.stream().map(Pharmacy::getName).toList());
        List<Pharmacy> near = await(answer -> sdk.getConsumerPharmacyManager().getPharmacies(ann, null, null, null, "02115", answer));
        print("pharmacies in 02115", near.stream().map(Pharmacy::getName).toList());

        DeviceData device = new DeviceData();
        device.setConsumer(ann);
        device.setNetworkSsid("HomeNet");
        device.setNetworkPassword("wifi-secret");
        String code = await(answer -> sdk.getDevicePairingManager().retrieveQRCode(device, answer));
        print("device QR payload", code);
        DevicePairingStatus status = await(answer -> sdk.getDevicePairingManager().getDevicePairingStatus(device, answer));
        print("device pairing status", status);

        // Called directly, with no callback or await, unlike the calls around it.
        print("health plans", sdk.getConsumerSubscriptionManager().getHealthPlans().stream().map(HealthPlan::getName).toList());
        Subscription subscription = await(answer -> sdk.getConsumerSubscriptionManager().getInsuranceSubscription(ann, answer));
        print("insurance subscription", subscription);

        List<PracticeInfo> practices = await(answer -> sdk.getPracticeProvidersManager().findPractices(ann, null, answer));
        print("practices", practices.stream().map(PracticeInfo::getName).toList());
        List<ProviderInfo> providers = await(answer -> sdk.getPracticeProvidersManager()
                .findProviders(ann, practices.get(0), null, null, null, null, null, null, null, answer));
        providers.forEach(provider -> print("provider", provider.getFullName() + " " + provider.getVisibility()));

        Inbox inbox = await(answer -> sdk.getSecureMessageManager().getInbox(ann, 0, 10, null, answer));
        print("inbox", inbox.getMessages().size() + " messages");
        List<SecureMessageContact> contacts = await(answer -> sdk.getSecureMessageManager().getContacts(ann, answer));
        print("message contacts", contacts.size());

        VisitContext context = await(answer -> sdk.getVisitManager().getVisitContext(ann, providers.get(0), answer));
        print("visit context with " + providers.get(0).getFullName() + ", legal texts",
                context.getLegalTexts().stream().map(LegalText::getTitle).toList());
        // Marks the context's own LegalText objects accepted, and those are what buildVisit then
        // receives through the context.
        context.getLegalTexts().forEach(text -> text.setAccepted(true));
        Visit visit = await(answer -> sdk.getVisitManager().buildVisit(context, answer));
        print("visit built with the texts accepted", visit.getDisposition() + ", cost " + visit.getVisitCost());
        server.stop();
    }
}
