/*
 * Tests the VisitManager flows against a StandInServer, from getting a context to after the visit.
 * Each test uses VisitTestBase's new session and its context and build helpers. Started is the
 * start callback that records what the status poll reports. record looks up the server's copy of a
 * visit by its encrypted id, so tests can check what reached the server. Async results are caught
 * in Result and awaited. The rule tests near the end get their answer at once, as an exception, a
 * message map or the callback's validation field.
 */
package com.taldavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taldavo.sdk.SdkTestSupport.Result;
import com.taldavo.sdk.entity.billing.PaymentMethod;
import com.taldavo.sdk.entity.consumer.VisitSearchRequest;
import com.taldavo.sdk.entity.legal.LegalText;
import com.taldavo.sdk.entity.provider.ProviderInfo;
import com.taldavo.sdk.entity.visit.ChatReport;
import com.taldavo.sdk.entity.visit.SpeedPass;
import com.taldavo.sdk.entity.visit.Visit;
import com.taldavo.sdk.entity.visit.VisitContext;
import com.taldavo.sdk.entity.visit.VisitSummary;
import com.taldavo.sdk.exception.ValidationException;
import com.taldavo.sdk.exception.VisitAlreadyStartedException;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AddressImpl;
import com.taldavo.sdk.internal.entity.practice.OnDemandSpecialtyImpl;
import com.taldavo.sdk.internal.entity.provider.ProviderImpl;
import com.taldavo.sdk.internal.entity.visit.AppointmentImpl;
import com.taldavo.sdk.internal.entity.visit.VisitContextImpl;
import com.taldavo.sdk.internal.entity.visit.VisitCostImpl;
import com.taldavo.sdk.internal.entity.visit.VisitImpl;
import com.taldavo.sdk.internal.visit.VisitStandInActivity;
import com.taldavo.sdk.manager.StartVisitCallback;
import com.taldavo.stubs.VisitService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Visits through the VisitManager against the stand-in: contexts, building with the cost poll, coupons,
 * search, starting with status polling to the provider entering, cancel, end, abandon, and after the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitTest extends SdkTestSupport.VisitTestBase {

    /**
     * One back intent per test instance, compared by identity to show the SDK hands back the same
     * object.
     */
    private final Intent back = new Intent("back");

    /** A start callback that records what the status poll reports. */
    public static class Started extends Result<Void> implements StartVisitCallback {
        /**
         * Each count the poll reports, in order; a count served on consecutive polls appears once.
         */
        public final List<Integer> counts = new ArrayList<>();
        public final List<String> chat = new ArrayList<>();
        /**
         * Counts onProviderEntered calls, so a test can see the provider was heard exactly once.
         */
        public int entered;
        public Intent intent;
        public String endReason;

        public void onProviderEntered(Intent intent) {
            this.intent = intent;
            entered++;
        }

        /**
         * Set when the start flow ends, e.g. CONSUMER_CANCEL after cancelVisit or PROVIDER_END for
         * a phone visit.
         */
        public void onStartVisitEnded(String endReason) {
            this.endReason = endReason;
        }

        public void onPatientsAheadOfYouCountChanged(Integer count) {
            counts.add(count);
        }

        /**
         * Offers are ignored here; Heard overrides both to record them.
         */
        public void onSuggestedTransfer() {
        }

        public void onSuggestFindFirstAvailable() {
        }

        /**
         * Each item's message is appended, so a report of several items adds them all in report
         * order.
         */
        public void onChat(ChatReport report) {
            report.getChatItems().forEach(item -> chat.add(item.getMessage()));
        }

        /**
         * Poll failures land in the same field as onFailure, so assertOk and waits treat both
         * alike.
         */
        public void onPollFailure(Throwable throwable) {
            failure = throwable;
        }
    }

    /** Ann's appointment, as the app would have it. */
    private AppointmentImpl appointment() {
        // The cost carries proposedCouponCode WELCOME10, which the appointment's context reports
        // as its proposed coupon.
        JsonObject appointment = json("{'id':{'encryptedId':'appointment-ann-1'},'cost':{'proposedCouponCode':'WELCOME10'}}", JsonObject.class);
        // The signed-in consumer is serialized into the appointment so that the appointment names
        // its own consumer.
        appointment.add("consumer", new Gson().toJsonTree(support.consumer));
        return new Gson().fromJson(appointment, AppointmentImpl.class);
    }

    private Started start(Visit visit) {
        Started started = new Started();
        // Starts the visit with no location and the shared back intent, which returns in the
        // provider-entered intent.
        visits.startVisit(visit, null, back, started);
        return started;
    }

    private VisitService.Record record(Visit visit) {
        return support.server.visits.visits.get(((VisitImpl) visit).getId().getEncryptedId());
    }

    @Test
    public void contextsForProviderSpecialtyAndAppointment() throws Exception {
        VisitContext forKim = context("provider-kim");
        // The provider-kim context carries two legal texts and no appointment.
        assertEquals(2, forKim.getLegalTexts().size());
        assertTrue(!forKim.hasAppointment());
        assertEquals("specialty-urgent", ((VisitContextImpl) context("specialty-urgent")).getOnDemandSpecialtyId());
        Result<VisitContext> appointment = new Result<>();
        visits.getVisitContext(appointment(), appointment);
        assertTrue(appointment.await().assertOk().value.hasAppointment());
        assertEquals("WELCOME10", appointment.value.getProposedCouponCode());
        Result<VisitContext> unknown = new Result<>();
        // An unknown provider id comes back as a response with PROVIDER_NOT_FOUND, not as a
        // failure.
        visits.getVisitContext(support.consumer, ofId("provider-nobody", ProviderImpl.class), unknown);
        assertEquals("PROVIDER_NOT_FOUND", unknown.await().error.getErrorReason());
    }

    @Test
    public void buildsWithTheirCostCouponSearchAndPayment() throws Exception {
        Visit visit = build(context("provider-kim"));
        // The visit handed back by the build already has a cost with calculation status FINISHED.
        assertEquals("FINISHED", ((VisitCostImpl) visit.getVisitCost()).getCalculationStatus());
        Result<Void> coupon = new Result<>();
        visits.applyCouponCode(visit, "WELCOME10", coupon);
        coupon.await().assertOk();
        // The coupon shows both on the local visit's cost and on the server's record.
        assertEquals("WELCOME10", visit.getVisitCost().getCouponCode());
        assertEquals("WELCOME10", record(visit).coupon);
        Result<PaymentMethod> payment = new Result<>();
        support.sdk.getConsumerPaymentManager().getPaymentMethod(visit, payment);
        assertNotNull(payment.await().assertOk().value);

        Result<SpeedPass> pass = new Result<>();
        // A SpeedPass for a specialty goes straight to buildVisit, and the resulting visit keeps
        // specialty-urgent.
        visits.getSpeedPassEligibleEngagement(support.consumer, ofId("specialty-urgent", OnDemandSpecialtyImpl.class), null, pass);
        Result<Visit> fromPass = new Result<>();
        visits.buildVisit(pass.await().assertOk().value, fromPass);
        assertEquals("specialty-urgent", ((VisitImpl) fromPass.await().assertOk().value).getOnDemandSpecialtyId());
        Result<VisitContext> appointment = new Result<>();
        visits.getVisitContext(appointment(), appointment);
        Visit updated = build(appointment.await().assertOk().value);
        // Building the appointment's context gives visit-appointment-ann-1, with the proposed
        // coupon WELCOME10 already applied.
        assertEquals("visit-appointment-ann-1", ((VisitImpl) updated).getId().getEncryptedId());
        assertEquals("WELCOME10", updated.getVisitCost().getCouponCode());

        VisitSearchRequest search = visits.newVisitSearchRequest();
        // Only Completed and Canceled dispositions are asked for, and two past visits come back in
        // this order.
        search.setDispositions(Set.of("Completed", "Canceled"));
        Result<List<Visit>> found = new Result<>();
        visits.searchVisits(support.consumer, search, found);
        assertEquals(List.of("visit-ann-past-1", "visit-ann-past-2"), found.await().assertOk().value.stream()
                .map(each -> ((VisitImpl) each).getId().getEncryptedId()).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void costPollOutcomes() throws Exception {
        VisitContext cannotPrice = context("specialty-second-opinion");
        cannotPrice.getLegalTexts().forEach(text -> text.setAccepted(true));
        Result<Visit> failed = new Result<>();
        visits.buildVisit(cannotPrice, failed);
        // When the cost cannot be calculated, the build reports COST_CALCULATION_FAILED as an
        // error and hands back no visit.
        assertEquals("COST_CALCULATION_FAILED", failed.await().error.getErrorReason());
        assertEquals(null, failed.value);
    }

    @Test
    public void startHearsTheWaitingRoomThenTheProviderAndEnds() throws Exception {
        Visit visit = build(context("provider-kim"));
        Started started = start(visit);
        SdkTestSupport.waitFor(() -> !started.counts.isEmpty());
        // The failure is read without waiting, so the second start reports
        // VisitAlreadyStartedException before startVisit returns.
        Started second = start(visit);
        assertTrue(second.failure instanceof VisitAlreadyStartedException);
        SdkTestSupport.waitFor(() -> started.intent != null);
        // Each count is served on two polls and heard once.
        assertEquals(List.of(2, 1, 0), started.counts);
        assertEquals(List.of("Dr. Lisa Kim will be with you shortly."), started.chat);
        // The entered intent carries the very same back intent object under EXTRA_BACK_INTENT.
        assertSame(back, started.intent.getParcelableExtra(AWSDK.EXTRA_BACK_INTENT));
        assertNotNull(support.sdk.getApplicationContext().getPackageManager().resolveActivity(started.intent, 0));
        // The intent resolves to a declared activity which, once launched, shows the visit id, the
        // provider and the modality.
        VisitStandInActivity screen = Robolectric.buildActivity(VisitStandInActivity.class, started.intent).setup().get();
        TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Visit visit-1 with Dr. Lisa Kim (VIDEO)", text.getText().toString());

        Result<Visit> ended = new Result<>();
        visits.endVisit(visit, ended);
        // Ending by the member gives end reason MEMBER_END and disposition Completed.
        assertEquals("MEMBER_END", ended.await().assertOk().value.getEndReason());
        assertEquals("Completed", ended.value.getDisposition());
    }

    @Test
    public void cancelAbandonResumeAndPhone() throws Exception {
        Visit cancelled = build(context("provider-kim"));
        Started first = start(cancelled);
        SdkTestSupport.waitFor(() -> !first.counts.isEmpty());
        Result<Void> cancel = new Result<>();
        // The cancel is answered on its own callback, and the running start callback then ends
        // with CONSUMER_CANCEL.
        visits.cancelVisit(cancelled, cancel);
        cancel.await().assertOk();
        SdkTestSupport.waitFor(() -> first.endReason != null);
        assertEquals("CONSUMER_CANCEL", first.endReason);

        Started abandoned = start(build(context("provider-kim")));
        SdkTestSupport.waitFor(() -> !abandoned.counts.isEmpty());
        // Abandoning silences the old callback but leaves the visit active, so findActiveVisit
        // returns it for a new start.
        visits.abandonCurrentVisit();
        Result<Visit> active = new Result<>();
        visits.findActiveVisit(support.consumer, active);
        Started resumed = start(active.await().assertOk().value);
        SdkTestSupport.waitFor(() -> resumed.intent != null);
        // The abandoned callback heard only the first count, 2, although the resumed visit went on
        // to the provider.
        assertEquals(List.of(2), abandoned.counts);
        Result<Intent> again = new Result<>();
        // An in-progress visit can be turned into an intent again; its EXTRA_VISIT is visit-2, the
        // second visit this test built.
        visits.generateIntentForInProgressVisit(active.value, back, again);
        assertEquals("visit-2", ((VisitImpl) again.await().assertOk().value.getParcelableExtra(AWSDK.EXTRA_VISIT)).getId().getEncryptedId());

        for (int i = 0; i < 2; i++) {
            // A phone visit hears the provider once, and so does the next one.
            Started phone = start(build(context("provider-ortiz")));
            SdkTestSupport.waitFor(() -> phone.endReason != null);
            // For a phone visit the entered intent is the back intent itself, and the visit then
            // ends with PROVIDER_END.
            assertEquals(1, phone.entered);
            assertSame(back, phone.intent);
            assertEquals("PROVIDER_END", phone.endReason);
        }
    }

    @Test
    public void afterTheVisitSummaryReportFeedbackAndRatings() throws Exception {
        VisitSearchRequest search = visits.newVisitSearchRequest();
        search.setDispositions(Set.of("Completed"));
        Result<List<Visit>> found = new Result<>();
        visits.searchVisits(support.consumer, search, found);
        Visit visit = found.await().assertOk().value.get(0);
        VisitService.Record record = record(visit);
        Result<VisitSummary> summary = new Result<>();
        visits.getVisitSummary(visit, summary);
        assertEquals("visit-ann-past-1", ((com.taldavo.sdk.internal.entity.AbsIdEntity) summary.await().assertOk().value).getId().getEncryptedId());
        Result<Void> report = new Result<>();
        // A valid address is accepted. An invalid one is reported under the key email_ followed by
        // the address, and the server still holds only one report.
        visits.sendVisitSummaryReport(visit, Set.of("ann@example.com"), true, report);
        report.await().assertOk();
        Result<Void> badReport = new Result<>();
        visits.sendVisitSummaryReport(visit, Set.of("ann-at-example"), false, badReport);
        assertEquals(Map.of("email_ann-at-example", "FIELD_INVALID_FORMAT"), badReport.validation);
        assertEquals(1, record.reports.size());

        // The answer is set on the visit's own question object before that object is sent.
        visit.getConsumerFeedbackQuestion().setAnswer("Very likely");
        Result<Void> feedback = new Result<>();
        visits.sendVisitFeedback(visit, visit.getConsumerFeedbackQuestion(), feedback);
        feedback.await().assertOk();
        assertEquals("Very likely", record.feedback.getAsJsonObject().get("answer").getAsString());
        Result<Void> ratings = new Result<>();
        visits.sendRatings(visit, 5, null, ratings);
        ratings.await().assertOk();
        // A null visit rating is sent as "0", and both ratings are sent as strings.
        assertEquals("{\"providerRating\":\"5\",\"visitRating\":\"0\"}", record.ratings.toString());
        // A provider rating of 6 and a visit rating of -1 are each refused with
        // ValidationException before any request.
        assertThrows(ValidationException.class, () -> visits.sendRatings(visit, 6, 3, new Result<>()));
        assertThrows(ValidationException.class, () -> visits.sendRatings(visit, 3, -1, new Result<>()));
    }

    @Test
    public void legalTextTriageAndModalityRules() {
        Map<String, String> messages = new HashMap<>();
        // Fills the map with field keys instead of throwing. An unanswered triage intake, a
        // missing modality and an unaccepted required text each add FIELD_REQUIRED, while the
        // optional Privacy text adds nothing.
        visits.validateVisitContext(json("{'visitRequest':{'triageIntake':'What brings you in?'},'legalTexts':[{'title':'Terms',"
                + "'required':true},{'title':'Privacy','required':false}]}", VisitContextImpl.class), messages);
        assertEquals(Map.of("visitContext.triageIntakeAnswerList", "FIELD_REQUIRED", "visitContext.modality", "FIELD_REQUIRED",
                "visitContext.legalTexts.Terms", "FIELD_REQUIRED"), messages);
        messages.clear();
        // An empty answer list counts as answered; with the modality set and the required text
        // accepted, no messages remain.
        VisitContextImpl ready = json("{'visitRequest':{'triageIntake':'Why?','triageIntakeAnswerList':[],'modality':'VIDEO'},"
                + "'legalTexts':[{'title':'Terms','required':true}]}", VisitContextImpl.class);
        for (LegalText text : ready.getLegalTexts()) {
            text.setAccepted(true);
        }
        visits.validateVisitContext(ready, messages);
        assertTrue(messages.isEmpty());
    }

    @Test
    public void couponAndStartRules() throws Exception {
        String cost = "{'rel':'cost','href':'" + support.server.url() + "/restws/api/visits/visit-x/cost'}";
        Visit withCoupon = json("{'visitCost':{'couponCode':'HALFOFF','canApplyCouponCode':true},'links':[" + cost + "]}", VisitImpl.class);
        // A visit whose cost already holds a coupon refuses another with ValidationException.
        assertThrows(ValidationException.class, () -> visits.applyCouponCode(withCoupon, "WELCOME10", new Result<>()));
        Visit phone = build(context("provider-ortiz"));
        // The provider-ortiz visit, the phone visit in these tests, refuses a coupon too.
        assertThrows(ValidationException.class, () -> visits.applyCouponCode(phone, "WELCOME10", new Result<>()));

        Visit invited = json("{'inviteEmails':['a@x.org','b@x.org','c@x.org'],'links':[{'rel':'startVisit','href':'"
                + support.server.url() + "/restws/api/visits/visit-x/start'}]}", VisitImpl.class);
        Started started = new Started();
        // Read without waiting, so the validation report arrives before startVisit returns: city
        // "Boston!" and zip "0211" fail their formats, and three invite emails give
        // FIELD_INVALID_VALUE.
        visits.startVisit(invited, json("{'address1':'1 Main St','city':'Boston!','zipCode':'0211'}", AddressImpl.class), null, started);
        assertEquals(Map.of("visit.location.city", "FIELD_INVALID_FORMAT", "visit.location.zipCode", "FIELD_INVALID_FORMAT",
                "inviteEmails", "FIELD_INVALID_VALUE"), started.validation);
    }

    @Test
    public void speedPassTakesAProviderFromTheSearch() throws Exception {
        Result<List<ProviderInfo>> found = new Result<>();
        // With every filter null the result includes provider-kim, which is then picked out by id.
        support.sdk.getPracticeProvidersManager().findProviders(support.consumer, null, null, null, null, null, null, null, null, found);
        ProviderInfo kim = found.await().assertOk().value.stream()
                .filter(each -> "provider-kim".equals(((AbsIdEntity) each).getId().getEncryptedId())).findFirst().get();
        Result<SpeedPass> pass = new Result<>();
        visits.getSpeedPassEligibleEngagement(support.consumer, null, kim, pass);
        Result<Visit> visit = new Result<>();
        visits.buildVisit(pass.await().assertOk().value, visit);
        // The built visit is assigned the provider the SpeedPass was asked for.
        assertEquals(kim.getFullName(), visit.await().assertOk().value.getAssignedProvider().getFullName());
    }
}
