/*
 * Covers the visit flows that run over repeated server polls: chat during a started visit, IVR
 * status monitoring and retry, matchmaking, the transfer offers a visit's status poll delivers,
 * and guest conferences. It then checks the rules that refuse calls before any request. Heard
 * extends the start callback so one object can be passed as any of these callback types. It
 * records each event as a string in arrival order, plus the last payload. The heard and ok helpers
 * start a call with a new callback and wait on it. Each test signs in afresh through
 * VisitTestBase.
 */
package com.taldavo.sdk;

import static com.taldavo.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Intent;

import com.taldavo.sdk.SdkTestSupport.Result;
import com.taldavo.sdk.entity.provider.Provider;
import com.taldavo.sdk.entity.provider.ProviderType;
import com.taldavo.sdk.entity.visit.ChatReport;
import com.taldavo.sdk.entity.visit.Visit;
import com.taldavo.sdk.entity.visit.VisitContext;
import com.taldavo.sdk.exception.ValidationException;
import com.taldavo.sdk.internal.consumer.VisitManagerImpl;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.SDKLaunchParamsImpl;
import com.taldavo.sdk.internal.entity.practice.PracticeImpl;
import com.taldavo.sdk.internal.entity.provider.ProviderImpl;
import com.taldavo.sdk.internal.entity.provider.ProviderTypeImpl;
import com.taldavo.sdk.internal.entity.visit.AppointmentImpl;
import com.taldavo.sdk.internal.entity.visit.VisitImpl;
import com.taldavo.sdk.internal.visit.VisitStandInActivity;
import com.taldavo.sdk.manager.IVRCallback;
import com.taldavo.sdk.manager.MatchmakerCallback;
import com.taldavo.sdk.manager.StartConferenceCallback;
import com.taldavo.sdk.manager.VisitTransferCallback;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Visits, continued, against the stand-in: chat, IVR, matchmaking, transfers, guest conference; then their rules.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitContinuedTest extends SdkTestSupport.VisitTestBase {

    /** Hears, in order, a started visit's offers and every other callback. */
    public static class Heard extends VisitTest.Started implements IVRCallback, MatchmakerCallback, VisitTransferCallback, StartConferenceCallback {
        /**
         * A CopyOnWriteArrayList, because callbacks add events while waitFor reads the size on the
         * test thread.
         */
        public final List<String> heard = new CopyOnWriteArrayList<>();
        /**
         * Payload of the latest event, or null for events that carry none; tests cast it to the
         * Visit or Intent they expect.
         */
        public Object last;

        private void hear(String what, Object value) {
            last = value;
            heard.add(what);
        }

        @Override public void onSuggestedTransfer() { hear("transfer offer", null); }
        @Override public void onSuggestFindFirstAvailable() { hear("first available offer", null); }
        public void onUpdate(String status, int retryCount) { hear(status + "/" + retryCount, null); }
        public void onProviderFound(Provider provider) { hear("found " + id(provider), provider); }
        public void onProviderListExhausted() { hear("exhausted", null); }
        public void onRequestGone() { hear("gone", null); }
        public void onVisitTransfer(Visit visit) { hear("transfer", visit); }
        public void onProviderUnavailable() { hear("unavailable", null); }
        public void onStartNewVisit(Visit visit) { hear("newVisit", visit); }
        public void onNewVisitContext(VisitContext context) { hear("newContext", context); }
        public void onConferenceStarted(Intent intent) { hear("started", intent); }
        public void onConferenceEnded() { hear("ended", null); }
        public void onConferenceCanceled() { hear("cancelled", null); }
        /**
         * Also passes the failure up to Result, so the start callback's failure field is set; the
         * transfer test waits on that field.
         */
        @Override public void onFailure(Throwable throwable) { hear("failure", throwable); super.onFailure(throwable); }

        /**
         * Waits until at least count events have been heard. With count 0 it returns at once,
         * which tests use to keep a callback and later check that it stayed silent.
         */
        Heard hears(int count) throws InterruptedException {
            waitFor(() -> heard.size() >= count);
            return this;
        }
    }

    static String id(Object entity) {
        return ((AbsIdEntity) entity).getId().getEncryptedId();
    }

    /**
     * Makes a new Heard, hands it to the call and waits for count events; more may still arrive
     * after it returns.
     */
    static Heard heard(int count, Consumer<Heard> call) throws InterruptedException {
        Heard heard = new Heard();
        call.accept(heard);
        return heard.hears(count);
    }

    /**
     * Runs a call that takes a Result<Void>, and fails the test unless it completes with no error,
     * failure or validation report.
     */
    static void ok(Consumer<Result<Void>> call) throws InterruptedException {
        Result<Void> result = new Result<>();
        call.accept(result);
        result.await().assertOk();
    }

    /**
     * Starts the visit with no location and no back intent; the visit's poll then reports to the
     * returned Heard.
     */
    private Heard start(Visit visit) {
        Heard started = new Heard();
        visits.startVisit(visit, null, null, started);
        return started;
    }

    @Test
    public void chatOnceTheChatHasBegun() throws Exception {
        Visit visit = build(context("provider-lin"));
        Heard started = start(visit);
        // Before the poll has reported any chat, addChatMessage throws ValidationException
        // synchronously; the first message arrives later through onChat.
        assertThrows(ValidationException.class, () -> visits.addChatMessage(visit, "Hello?", new Result<>()));
        waitFor(() -> !started.chat.isEmpty());
        Result<ChatReport> sent = new Result<>();
        visits.addChatMessage(visit, "I have a rash.", sent);
        assertEquals("I have a rash.", sent.await().assertOk().value.getChatItems().get(0).getMessage());
        // The sent message comes back on a later poll as the second chat item, after the opening
        // one.
        waitFor(() -> started.chat.size() == 2);
        assertEquals("I have a rash.", started.chat.get(1));
        visits.abandonCurrentVisit();
    }

    @Test
    public void ivrCallsRetriesMonitorsAndCancels() throws Exception {
        // An IVR request call is made for the provider before any visit exists.
        ok(r -> visits.initiateIVRRequestCall(support.consumer, ofId("provider-kim", ProviderImpl.class), null, r));
        Visit visit = build(context("provider-kim"));
        Heard started = start(visit);
        waitFor(() -> !started.counts.isEmpty());
        visits.abandonCurrentVisit();
        // At this point retryIVRCallback throws ValidationException before any request, so the IVR
        // call is begun through VisitManagerImpl's initiateIvrCall instead.
        assertThrows(ValidationException.class, () -> visits.retryIVRCallback(visit, new Result<>()));
        ok(r -> ((VisitManagerImpl) visits).initiateIvrCall(visit, false, r));
        // Waits for four events from the first monitor, each heard as status/retryCount, for
        // example IVR_REQUESTED/0.
        Heard first = heard(4, h -> visits.monitorIVRStatus(visit, h));
        ok(r -> visits.retryIVRCallback(visit, r));
        // The monitor opened after the retry also hears four events, and its fourth is
        // IVR_CONNECTED with retry count 1.
        assertEquals("IVR_CONNECTED/1", heard(4, h -> visits.monitorIVRStatus(visit, h)).heard.get(3));
        // Each status (served on two polls) is heard once, until the final one: the retry's statuses are not.
        assertEquals(List.of("IVR_REQUESTED/0", "IVR_CALLING_MEMBER/0", "IVR_CALLING_PROVIDER/0", "IVR_PROVIDER_FAILED/0"), first.heard);
        ok(r -> visits.cancelIVR(visit, r));
    }

    @Test
    public void matchmakingFindsExhaustsLosesAndCancels() throws Exception {
        VisitContext context = context("specialty-urgent");
        assertEquals(List.of("found provider-chen"),
                heard(1, h -> visits.startMatchmaking(context, ofId("practice-pediatrics", PracticeImpl.class), null, h)).heard);
        // Building the same context after the match assigns the provider it found.
        assertEquals("provider-chen", id(build(context).getAssignedProvider()));
        // For a visit: Kim declines, Reyes accepts; startVisit sends Reyes.
        Visit visit = build(context("specialty-urgent"));
        assertEquals(List.of("found provider-reyes"), heard(1, h -> visits.startMatchmaking(visit, h)).heard);
        Heard started = start(visit);
        waitFor(() -> !started.counts.isEmpty());
        visits.abandonCurrentVisit();
        assertEquals("provider-reyes", support.server.visits.visits.get(id(visit)).providerId());
        // Cancelled once it polls, it hears nothing more (of the requests below either).
        VisitContext nobody = context("specialty-second-opinion");
        // The log is cleared so the wait below can match only the poll message logged by this run.
        ShadowLog.clear();
        Heard cancelled = heard(0, h -> visits.startMatchmaking(nobody, h));
        // Waiting for the poll log means the cancel lands while the run is polling, not before it
        // has started.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> "Sending matchmaker poll request".equals(log.msg)));
        ok(r -> visits.cancelMatchmaking(nobody, r));

        // Exhausted (Kim declines), then at once: a new run hears its first status, whatever the last run heard.
        for (String type : List.of("MD", "PSY")) {
            // A provider type that holds only its code, e.g. {"code":"MD"}; the same context runs
            // once for each type.
            Set<ProviderType> types = Set.of(json("{'code':'" + type + "'}", ProviderTypeImpl.class));
            assertEquals(List.of("exhausted"),
                    heard(1, h -> visits.startMatchmaking(context, ofId("practice-general", PracticeImpl.class), types, h)).heard);
        }
        // A new run for the context whose earlier run was cancelled hears gone, while the
        // cancelled Heard is checked to have stayed empty.
        assertEquals(List.of("gone"), heard(1, h -> visits.startMatchmaking(nobody, h)).heard);
        assertEquals(List.of(), cancelled.heard);
    }

    @Test
    public void transfersOfferedByThePoll() throws Exception {
        // Patel suggests busy Shah (409 with the next offer, Reyes), then Reyes: not quick, a context.
        Visit patel = build(context("provider-patel"));
        // Waits for the poll's transfer offer before accepting it.
        start(patel).hears(1);
        // The accept's callback delivers the visit with what remains suggested, and last holds
        // that visit.
        Visit remaining = (Visit) heard(1, h -> visits.acceptSuggestedTransfer(patel, h)).last;
        assertEquals("provider-reyes", id(remaining.getSuggestedTransfer().getProvider()));
        assertEquals(List.of("newContext"), heard(1, h -> visits.acceptSuggestedTransfer(remaining, h)).heard);

        // Novak suggests busy Shah, then first available, then declines with a quick transfer to Reyes.
        Visit novak = build(context("provider-novak"));
        Heard started = start(novak).hears(1);
        // Accepting the offer of the busy provider is heard as unavailable.
        assertEquals(List.of("unavailable"), heard(1, h -> visits.acceptSuggestedTransfer(novak, h)).heard);
        // The second event on the start callback is the first-available offer that follows.
        started.hears(2);
        ok(r -> visits.acceptFindFirstAvailableTransferVisitSuggestion(novak, r));
        // Waits for the visit to end before accepting its decline-and-transfer.
        waitFor(() -> started.endReason != null);
        Visit quick = (Visit) heard(1, h -> visits.acceptDeclineAndTransfer(novak, h)).last;
        assertEquals("provider-reyes", id(quick.getAssignedProvider()));
        // acceptPostVisitTransfer on the same ended visit delivers a new visit.
        assertEquals(List.of("newVisit"), heard(1, h -> visits.acceptPostVisitTransfer(novak, h)).heard);

        Visit declined = build(context("provider-novak"));
        Heard third = start(declined).hears(1);
        // Each decline answers the offer heard just before it: first the transfer, then, after the
        // second event, first available.
        ok(r -> visits.declineTransfer(declined, false, r));
        third.hears(2);
        ok(r -> visits.declineFindFirstAvailableSuggestion(declined, true, r));
        // One transport failure of an accept reaches the transfer callback's onFailure once.
        support.server.stop();
        Heard failed = heard(1, h -> visits.acceptSuggestedTransfer(declined, h));
        // Cleared first, so the wait below sees a failure raised after the server stopped and not
        // an earlier one.
        third.failure = null;
        waitFor(() -> third.failure != null); // the visit's poll, resumed, fails to the start callback
        visits.abandonCurrentVisit();
        assertEquals(List.of("failure"), failed.heard);
    }

    private Heard guest(String invitation, int count) throws InterruptedException {
        // The launch params carry the invitation id and the VIDEO_INVITATION type;
        // transferDeclineAndInvitationRules shows that VIDEO_VISIT alone is refused.
        return heard(count, h -> visits.startGuestConference(new SDKLaunchParamsImpl(invitation, Set.of("VIDEO_INVITATION")), "Sam", "Lee", null, h));
    }

    @Test
    public void guestConferenceStartsEndsOrIsCancelled() throws Exception {
        // Abandoned once it polls, it hears nothing, not even the visit starting.
        Heard abandoned = guest("invitation-sam", 0);
        // Waits until the server has participant-1 with at least one poll, so the abandon cuts off
        // a running poll.
        waitFor(() -> support.server.visits.participants.containsKey("participant-1")
                && support.server.visits.participants.get("participant-1").get("polls").getAsInt() > 0);
        visits.abandonGuestConference();

        Result<VisitContext> context = new Result<>();
        // The appointment is parsed with its consumer and an empty cost object, in the same quoted
        // JSON as the other entities.
        visits.getVisitContext(json("{'id':{'encryptedId':'appointment-ann-1'},'cost':{},'consumer':{'id':{'encryptedId':'consumer-ann'}}}",
                AppointmentImpl.class), context);
        // A visit for the appointment is started first; with it under way, invitation-sam is heard
        // as started.
        start(build(context.await().value));
        Heard started = guest("invitation-sam", 1);
        assertEquals(List.of("started"), started.heard);
        // The started callback's intent opens VisitStandInActivity.
        assertEquals(VisitStandInActivity.class.getName(), ((Intent) started.last).getComponent().getClassName());
        // invitation-past is heard as ended and invitation-canceled as cancelled, each as its only
        // event.
        assertEquals(List.of("ended"), guest("invitation-past", 1).heard);
        assertEquals(List.of("cancelled"), guest("invitation-canceled", 1).heard);
        assertEquals(List.of(), abandoned.heard);
    }

    @Test
    public void transferDeclineAndInvitationRules() throws Exception {
        // Each visit carries only one kind of offer, so every call below that answers the other
        // kind throws ValidationException before any request.
        Visit declineOnly = json("{'declineAndTransfer':{'provider':{}}}", VisitImpl.class);
        Visit suggestedOnly = json("{'suggestedTransfer':{'provider':{}},'links':[{'rel':'acceptTransferVisitSuggestion','href':'"
                + support.server.url() + "/x'}]}", VisitImpl.class);
        assertThrows(ValidationException.class, () -> visits.declineTransfer(declineOnly, false, new Result<>()));
        assertThrows(ValidationException.class, () -> visits.acceptDeclineAndTransfer(suggestedOnly, new Heard()));
        assertThrows(ValidationException.class, () -> visits.declineFindFirstAvailableSuggestion(suggestedOnly, false, new Result<>()));
        // A launch type of VIDEO_VISIT instead of VIDEO_INVITATION is refused the same way.
        assertThrows(ValidationException.class, () -> visits.startGuestConference(new SDKLaunchParamsImpl("invitation-sam",
                Set.of("VIDEO_VISIT")), "Sam", "Lee", null, new Heard()));
    }

    @Test
    public void quickTransferWithACouponToAnotherCostAnswers() throws Exception {
        // Chen (49, with HALFOFF) offers a quick transfer to Kim (59): the SDK applies the coupon to the new visit itself.
        Visit chen = build(context("provider-chen"));
        ok(r -> visits.applyCouponCode(chen, "HALFOFF", r));
        start(chen).hears(1);
        assertEquals(List.of("newContext"), heard(1, h -> visits.acceptSuggestedTransfer(chen, h)).heard);
        // visit-2 is the visit made by the transfer, and the server's record of it shows the
        // coupon.
        assertEquals("HALFOFF", support.server.visits.visits.get("visit-2").coupon);
    }
}
