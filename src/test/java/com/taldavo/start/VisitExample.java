package com.taldavo.start;

import static com.taldavo.start.SdkExampleStart.print;

import com.google.gson.Gson;
import com.taldavo.sdk.SdkTestSupport;
import com.taldavo.sdk.SdkTestSupport.Result;
import com.taldavo.sdk.VisitContinuedTest.Heard;
import com.taldavo.sdk.VisitTest.Started;
import com.taldavo.sdk.entity.visit.Visit;
import com.taldavo.sdk.entity.visit.VisitContext;
import com.taldavo.sdk.entity.visit.VisitSummary;
import com.taldavo.sdk.exception.ValidationException;
import com.taldavo.sdk.internal.entity.SDKLaunchParamsImpl;
import com.taldavo.sdk.internal.entity.provider.ProviderImpl;
import com.taldavo.sdk.manager.VisitManager;

import java.util.Set;

/**
 * The SDK example's part for visits (S8, S9): a context, a visit built with its cost, a coupon, a visit started
 * until the provider enters, the visit ended, and its summary, feedback and ratings; a call-back, a guest's conference.
 */
final class VisitExample {

    private VisitExample() {
    }

    static void run(SdkTestSupport support) throws Exception {
        System.out.println("visits (S8, S9):");
        VisitManager visits = support.sdk.getVisitManager();
        Result<VisitContext> context = new Result<>();
        visits.getVisitContext(support.consumer, new Gson().fromJson("{\"id\":{\"encryptedId\":\"provider-kim\"}}", ProviderImpl.class), context);
        print("visit context for provider-kim, legal texts", context.await().value.getLegalTexts());
        Result<Visit> refused = new Result<>();
        visits.buildVisit(context.value, refused);
        print("build before accepting the terms", refused.await());
        context.value.getLegalTexts().forEach(text -> text.setAccepted(true));
        Result<Visit> built = new Result<>();
        visits.buildVisit(context.value, built);
        Visit visit = built.await().value;
        print("visit built, its cost", visit.getVisitCost());
        Result<Void> coupon = new Result<>();
        visits.applyCouponCode(visit, "WELCOME10", coupon);
        print("coupon WELCOME10 applied", coupon.await() + ", cost now " + visit.getVisitCost());

        Started started = new Started();
        visits.startVisit(visit, null, null, started);
        SdkTestSupport.waitFor(() -> started.intent != null || started.done);
        print("waiting room counts heard", started.counts);
        print("chat heard", started.chat);
        print("provider entered, intent for", started.intent == null ? started : started.intent.getComponent().getClassName());

        Result<Visit> ended = new Result<>();
        visits.endVisit(visit, ended);
        Visit over = ended.await().value;
        print("visit ended", over == null ? ended : over.getDisposition() + " " + over.getEndReason());
        Result<VisitSummary> summary = new Result<>();
        visits.getVisitSummary(over, summary);
        print("summary", summary.await());
        over.getConsumerFeedbackQuestion().setAnswer("Very likely");
        Result<Void> feedback = new Result<>();
        visits.sendVisitFeedback(over, over.getConsumerFeedbackQuestion(), feedback);
        print("feedback sent", feedback.await());
        Result<Void> ratings = new Result<>();
        visits.sendRatings(over, 5, 4, ratings);
        print("ratings sent", ratings.await() + ", the stand-in keeps " + support.server.visits.visits.get("visit-1").ratings);
        try {
            visits.sendRatings(over, 6, 4, ratings);
        } catch (ValidationException e) {
            print("rating 6 refused", e.getMessage());
        }
        Result<Void> call = new Result<>();
        visits.initiateIVRRequestCall(support.consumer, over.getAssignedProvider(), null, call);
        print("call-back asked", call.await());
        Heard guest = new Heard();
        visits.startGuestConference(new SDKLaunchParamsImpl("invitation-past", Set.of("VIDEO_INVITATION")), "Sam", "Lee", null, guest);
        SdkTestSupport.waitFor(() -> !guest.heard.isEmpty());
        print("guest at visit-ann-past-1", guest.heard);
    }
}
