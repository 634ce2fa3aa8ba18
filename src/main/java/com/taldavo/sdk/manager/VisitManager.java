/*
 * Declares the SDK's visit operations. Every method except newVisitSearchRequest and the two
 * validate methods hands its result to a callback instead of returning it. The parameter types
 * chain the main path: a getVisitContext overload (from consumer and provider, from an
 * appointment, or from consumer and on-demand specialty) yields a VisitContext. buildVisit turns
 * that context, or a SpeedPass, into a Visit. startVisit takes the Visit and reports through
 * StartVisitCallback. Transfers answer through VisitTransferCallback, matchmaking through
 * MatchmakerCallback and IVR monitoring through IVRCallback.
 */
package com.taldavo.sdk.manager;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.Address;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.SDKLaunchParams;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.consumer.VisitSearchRequest;
import com.taldavo.sdk.entity.practice.OnDemandSpecialty;
import com.taldavo.sdk.entity.practice.Practice;
import com.taldavo.sdk.entity.provider.ProviderInfo;
import com.taldavo.sdk.entity.provider.ProviderType;
import com.taldavo.sdk.entity.visit.Appointment;
import com.taldavo.sdk.entity.visit.ChatReport;
import com.taldavo.sdk.entity.visit.ConsumerFeedbackQuestion;
import com.taldavo.sdk.entity.visit.SpeedPass;
import com.taldavo.sdk.entity.visit.Visit;
import com.taldavo.sdk.entity.visit.VisitContext;
import com.taldavo.sdk.entity.visit.VisitSummary;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Visits: context, building, starting, transfers, IVR, matchmaking and after the visit.</p>
 */
public interface VisitManager {

    /**
     * Hands the ended Visit back, whereas cancelVisit's callback carries only Void.
     */
    void endVisit(@NonNull Visit visit, @NonNull SDKCallback<Visit, SDKError> sdkCallback);

    /**
     * The specialty and the saved provider may both be null; the SpeedPass delivered is the input
     * that buildVisit(SpeedPass, ...) takes.
     */
    void getSpeedPassEligibleEngagement(@NonNull Consumer consumer, @Nullable OnDemandSpecialty onDemandSpecialty, @Nullable ProviderInfo savedProvider, @NonNull SDKCallback<SpeedPass, SDKError> sdkCallback);

    /**
     * Returns a fresh request object for searchVisits; this is the only method here that returns
     * its result directly.
     */
    @NonNull
    VisitSearchRequest newVisitSearchRequest();

    /**
     * Writes into the caller's map instead of calling back, so the caller reads the messages as
     * soon as the call returns. validateConsumerFeedbackQuestion does the same for the question
     * later sent by sendVisitFeedback.
     */
    void validateVisitContext(@NonNull VisitContext visitContext, @NonNull Map<String, String> validationMessages);

    void validateConsumerFeedbackQuestion(@NonNull ConsumerFeedbackQuestion consumerFeedbackQuestion, @NonNull Map<String, String> validationMessages);

    void findActiveVisit(@NonNull Consumer consumer, @NonNull SDKCallback<Visit, SDKError> sdkCallback);

    void searchVisits(@NonNull Consumer consumer, @NonNull VisitSearchRequest visitSearchRequest, @NonNull SDKCallback<List<Visit>, SDKError> sdkCallback);

    /**
     * There are two routes to the Visit that startVisit needs: a VisitContext or a SpeedPass. Both
     * answer through the validated callback.
     */
    void buildVisit(@NonNull VisitContext visitContext, @NonNull SDKValidatedCallback<Visit, SDKError> sdkCallback);

    void buildVisit(@NonNull SpeedPass speedPass, @NonNull SDKValidatedCallback<Visit, SDKError> sdkCallback);

    void cancelVisit(@NonNull Visit visit, @NonNull SDKCallback<Void, SDKError> sdkCallback);

    void applyCouponCode(@NonNull Visit visit, @NonNull String couponCode, @NonNull SDKCallback<Void, SDKError> sdkCallback);

    /**
     * previousActivityBackIntent may be null here, as it may in startVisit and
     * startGuestConference.
     */
    void generateIntentForInProgressVisit(@NonNull Visit visit, @Nullable Intent previousActivityBackIntent, @NonNull SDKCallback<Intent, SDKError> sdkCallback);

    /**
     * visitAddress may be null. Everything after the start arrives as StartVisitCallback events
     * rather than as one result.
     */
    void startVisit(@NonNull Visit visit, @Nullable Address visitAddress, @Nullable Intent previousActivityBackIntent, @NonNull StartVisitCallback callback);

    void sendVisitSummaryReport(@NonNull Visit visit, @NonNull Set<String> toAddresses, boolean cc, @NonNull SDKValidatedCallback<Void, SDKError> sdkCallback);

    /**
     * Adds a separate cc address set to the overload above; both overloads also take the boolean
     * cc flag.
     */
    void sendVisitSummaryReport(@NonNull Visit visit, @NonNull Set<String> toAddresses, @NonNull Set<String> ccAddresses, boolean cc, @NonNull SDKValidatedCallback<Void, SDKError> sdkCallback);

    void sendVisitFeedback(@NonNull Visit visit, @NonNull ConsumerFeedbackQuestion visitFeedbackQuestion, @NonNull SDKValidatedCallback<Void, SDKError> sdkCallback);

    void cancelIVR(@NonNull Visit visit, @NonNull SDKCallback<Void, SDKError> sdkCallback);

    /**
     * Starts from a consumer and a provider, unlike cancelIVR, retryIVRCallback and
     * monitorIVRStatus, which act on an existing Visit; the phone number may be null.
     */
    void initiateIVRRequestCall(@NonNull Consumer consumer, @NonNull ProviderInfo providerInfo, @Nullable String phoneNumber, @NonNull SDKCallback<Void, SDKError> sdkCallback);

    void retryIVRCallback(@NonNull Visit visit, @NonNull SDKCallback<Void, SDKError> sdkCallback);

    void monitorIVRStatus(@NonNull Visit visit, @NonNull IVRCallback callback);

    void addChatMessage(@NonNull Visit visit, @NonNull String messageText, @NonNull SDKCallback<ChatReport, SDKError> sdkCallback);

    /**
     * Either rating may be null.
     */
    void sendRatings(@NonNull Visit visit, @Nullable Integer providerRating, @Nullable Integer overallRating, @NonNull SDKCallback<Void, SDKError> sdkCallback);

    void getVisitSummary(@NonNull Visit visit, @NonNull SDKCallback<VisitSummary, SDKError> sdkCallback);

    void getVisitContext(@NonNull Consumer consumer, @NonNull ProviderInfo providerInfo, @NonNull SDKCallback<VisitContext, SDKError> sdkCallback);

    void getVisitContext(@NonNull Appointment appointment, @NonNull SDKCallback<VisitContext, SDKError> sdkCallback);

    void getVisitContext(@NonNull Consumer consumer, @NonNull OnDemandSpecialty onDemandSpecialty, @NonNull SDKCallback<VisitContext, SDKError> sdkCallback);

    /**
     * Matchmaking comes in four forms, from a VisitContext or from a Visit, each optionally with a
     * nullable preferred practice and a nullable provider-type set. cancelMatchmaking has a
     * matching VisitContext form and Visit form.
     */
    void startMatchmaking(@NonNull VisitContext visitContext, @NonNull MatchmakerCallback matchmakerCallback);

    void cancelMatchmaking(@NonNull VisitContext visitContext, @NonNull SDKCallback<Void, SDKError> sdkCallback);

    void startMatchmaking(@NonNull VisitContext visitContext, @Nullable Practice preferredPractice, @Nullable Set<ProviderType> providerTypes, @NonNull MatchmakerCallback matchmakerCallback);

    void startMatchmaking(@NonNull Visit visit, @NonNull MatchmakerCallback matchmakerCallback);

    void startMatchmaking(@NonNull Visit visit, @Nullable Practice preferredPractice, @Nullable Set<ProviderType> providerTypes, @NonNull MatchmakerCallback matchmakerCallback);

    void cancelMatchmaking(@NonNull Visit visit, @NonNull SDKCallback<Void, SDKError> sdkCallback);

    /**
     * Starts from launch parameters and a first and last name instead of a Visit, and reports
     * through StartConferenceCallback.
     */
    void startGuestConference(@NonNull SDKLaunchParams sdkLaunchParams, @NonNull String firstName, @NonNull String lastName, @Nullable Intent previousActivityBackIntent, @NonNull StartConferenceCallback startConferenceCallback);

    /**
     * Neither abandon call takes an argument or a callback, so neither reports an outcome.
     */
    void abandonCurrentVisit();

    void abandonGuestConference();

    /**
     * The three accept-transfer calls share VisitTransferCallback, whose outcome may be a Visit, a
     * VisitContext to complete, or no provider available.
     */
    void acceptSuggestedTransfer(@NonNull Visit visit, @NonNull VisitTransferCallback visitTransferCallback);

    void acceptDeclineAndTransfer(@NonNull Visit visit, @NonNull VisitTransferCallback visitTransferCallback);

    void acceptPostVisitTransfer(@NonNull Visit visit, @NonNull VisitTransferCallback visitTransferCallback);

    void acceptFindFirstAvailableTransferVisitSuggestion(Visit visit, @NonNull SDKCallback<Void, SDKError> sdkCallback);

    /**
     * Both decline calls take a declineAll flag and report only Void or an SDKError.
     */
    void declineFindFirstAvailableSuggestion(@NonNull Visit visit, boolean declineAll, @NonNull SDKCallback<Void, SDKError> sdkCallback);

    void declineTransfer(@NonNull Visit visit, boolean declineAll, @NonNull SDKCallback<Void, SDKError> sdkCallback);
}
