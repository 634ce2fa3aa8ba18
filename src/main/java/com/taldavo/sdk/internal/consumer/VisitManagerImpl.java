/*
 * Runs a consumer's visit through its lifecycle against a remote visit API: fetching visit
 * contexts, building visits and waiting for their cost, starting them and watching their status,
 * matching providers on demand, phone callbacks, guest video conferences and provider transfers.
 * Most one-shot calls follow the same sequence: resolve a URL from an entity link or an SDK base
 * link, get an auth header for it, run ApiUtil.validate checks, create a VisitAPI, then enqueue
 * with a CallbackAdapter that handles non-success responses and failures. Long-running work is
 * done by RxJava interval polls that run requests on the AsyncTask thread pool and handle results
 * on the main thread. Each poll's Disposable is kept in a field so the cancel helpers and
 * abandonCurrentVisit can stop it. The "last seen" fields carry state between ticks of one poll,
 * and the pending intent and callback let acceptTransfer resume status polling after a transfer
 * attempt.
 */
package com.taldavo.sdk.internal.consumer;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pair;

import com.taldavo.sdk.AWSDK;
import com.taldavo.sdk.R;
import com.taldavo.sdk.entity.Address;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.SDKLaunchParams;
import com.taldavo.sdk.entity.SDKLocalDate;
import com.taldavo.sdk.entity.billing.PaymentMethod;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.consumer.VisitSearchRequest;
import com.taldavo.sdk.entity.legal.LegalText;
import com.taldavo.sdk.entity.practice.OnDemandSpecialty;
import com.taldavo.sdk.entity.practice.Practice;
import com.taldavo.sdk.entity.provider.Provider;
import com.taldavo.sdk.entity.provider.ProviderInfo;
import com.taldavo.sdk.entity.provider.ProviderType;
import com.taldavo.sdk.entity.visit.Appointment;
import com.taldavo.sdk.entity.visit.ChatReport;
import com.taldavo.sdk.entity.visit.ConsumerFeedbackQuestion;
import com.taldavo.sdk.entity.visit.SpeedPass;
import com.taldavo.sdk.entity.visit.Visit;
import com.taldavo.sdk.entity.visit.VisitContext;
import com.taldavo.sdk.entity.visit.VisitCost;
import com.taldavo.sdk.entity.visit.VisitSummary;
import com.taldavo.sdk.entity.visit.VisitTransfer;
import com.taldavo.sdk.exception.UnsupportedVideoPlatformException;
import com.taldavo.sdk.exception.VisitAlreadyStartedException;
import com.taldavo.sdk.internal.api.VisitAPI;
import com.taldavo.sdk.internal.callback.CallbackAdapter;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.entity.SDKErrorImpl;
import com.taldavo.sdk.internal.entity.SDKLaunchParamsImpl;
import com.taldavo.sdk.internal.entity.consumer.ConsumerImpl;
import com.taldavo.sdk.internal.entity.consumer.VisitSearchRequestImpl;
import com.taldavo.sdk.internal.entity.legal.LegalTextImpl;
import com.taldavo.sdk.internal.entity.matchmaker.MatchmakerRequest;
import com.taldavo.sdk.internal.entity.matchmaker.MatchmakingStatus;
import com.taldavo.sdk.internal.entity.practice.OnDemandSpecialtyImpl;
import com.taldavo.sdk.internal.entity.practice.PracticeImpl;
import com.taldavo.sdk.internal.entity.provider.ProviderImpl;
import com.taldavo.sdk.internal.entity.visit.ConsumerFeedbackQuestionImpl;
import com.taldavo.sdk.internal.entity.visit.SpeedPassImpl;
import com.taldavo.sdk.internal.entity.visit.VideoParticipantImpl;
import com.taldavo.sdk.internal.entity.visit.VisitConsumer;
import com.taldavo.sdk.internal.entity.visit.VisitContextImpl;
import com.taldavo.sdk.internal.entity.visit.VisitCostImpl;
import com.taldavo.sdk.internal.entity.visit.VisitImpl;
import com.taldavo.sdk.internal.entity.visit.VisitRequest;
import com.taldavo.sdk.internal.entity.visit.VisitTransferImpl;
import com.taldavo.sdk.internal.entity.wrapper.MatchmakingStatusWrapper;
import com.taldavo.sdk.internal.entity.wrapper.SpeedPassWrapper;
import com.taldavo.sdk.internal.entity.wrapper.VideoParticipantWrapper;
import com.taldavo.sdk.internal.entity.wrapper.VisitContextWrapper;
import com.taldavo.sdk.internal.entity.wrapper.VisitCostWrapper;
import com.taldavo.sdk.internal.entity.wrapper.VisitWrapper;
import com.taldavo.sdk.internal.util.ApiUtil;
import com.taldavo.sdk.internal.util.DeviceInfo;
import com.taldavo.sdk.internal.util.Logger;
import com.taldavo.sdk.manager.IVRCallback;
import com.taldavo.sdk.manager.MatchmakerCallback;
import com.taldavo.sdk.manager.SDKCallback;
import com.taldavo.sdk.manager.SDKValidatedCallback;
import com.taldavo.sdk.manager.StartConferenceCallback;
import com.taldavo.sdk.manager.StartVisitCallback;
import com.taldavo.sdk.manager.VisitManager;
import com.taldavo.sdk.manager.VisitTransferCallback;
import com.taldavo.sdk.util.DispositionUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * <p><strong>Internal Use Only.</strong></p>
 * <p>Implementation of VisitManager.</p>
 *
 */
public class VisitManagerImpl extends BaseManager implements VisitManager {

    /**
     * Tagged with the VisitManager interface name rather than this class, so log lines from here
     * share the public manager's tag.
     */
    private static final String LOG_TAG = VisitManager.class.getName();

    /**
     * Statuses that mean the matchmaker is still working. A repeat of one of these still counts as
     * new in isNewMatchmakingStatus when the matched provider has changed.
     */
    private static final String[] MATCHMAKING_WAIT_STATUSES = {"AWAITING_CONTACT_PERMISSION", "CONTACTING_PROVIDER",
            "PROVIDER_ACCEPTED", "PROVIDER_LIST_EXHAUSTED"};

    /**
     * Subscription of the running cost poll. pollVisitCost disposes any earlier one before storing
     * a new one, and handleVisitCostResponse clears it once the calculation reports FINISHED or
     * FAILED.
     */
    private io.reactivex.disposables.Disposable visitCostSubscription = null;
    /**
     * Subscription of the running visit status poll. startVisit refuses to start while this is set
     * and not disposed, so at most one visit is watched through this manager at a time.
     */
    private io.reactivex.disposables.Disposable visitPollSubscription = null;
    /**
     * Disposition from the previous status poll. It only decides whether a change gets logged, and
     * cancelVisitPolling resets it.
     */
    private String lastDisposition = null;
    /**
     * Waiting-room count last passed to onPatientsAheadOfYouCountChanged. Null means nothing has
     * been reported yet, so the next waiting poll reports whatever count it sees.
     */
    private Integer lastPatientsAheadOfYou;
    /**
     * Subscription of the running matchmaker poll, disposed on a found provider, an exhausted
     * list, a stream error or an explicit cancel.
     */
    private io.reactivex.disposables.Disposable matchmakerSubscription = null;
    /**
     * IVR status last passed to IVRCallback.onUpdate. notifyIvrUpdate calls back only when a
     * polled status differs from it, and cancelIvrPolling resets it so a new monitor reports from
     * scratch.
     */
    private String lastIvrStatus;
    /**
     * Subscription of the running IVR status poll started by monitorIVRStatus.
     */
    private io.reactivex.disposables.Disposable ivrSubscription = null;
    /**
     * Carried across one run's polls by isNewMatchmakingStatus. pollMatchmaking clears both when a
     * run starts.
     */
    private String lastMatchmakingStatus = null;
    /**
     * Provider seen on the previous matchmaking poll. isNewMatchmakingStatus compares the polled
     * provider with it to spot a provider change while the status stays the same.
     */
    private Provider lastMatchedProvider = null;
    /**
     * Subscription of the guest conference participant poll, stopped on a final participant status
     * or by abandonGuestConference.
     */
    private io.reactivex.disposables.Disposable videoParticipantSubscription = null;
    /**
     * Set once a phone visit has reported its provider, so a phone visit that keeps polling
     * reports the provider only once. Reset by cancelVisitPolling.
     */
    private boolean phoneVisitConnected;
    /**
     * Back intent saved when a transfer offer is found, so acceptTransfer can restart status
     * polling with it. cancelVisitPolling does not clear it, because acceptTransfer cancels
     * polling before it needs this value.
     */
    private Intent pendingIntent;
    /**
     * Start-visit callback saved alongside pendingIntent when a transfer is offered. A provider
     * connecting clears both, since no transfer can follow then.
     */
    private StartVisitCallback pendingStartVisitCallback;
    /**
     * Provider of the last transfer offer shown to the member. It keeps repeated polls carrying
     * the same suggested provider from prompting again, and decides whether a decline-and-transfer
     * provider at resolution is new.
     */
    private ProviderImpl lastTransferProvider;
    /**
     * Ordinal of the newest chat item seen. It is sent with each visit and IVR poll request and
     * with addChatMessage. While it is null, ChatInitiatedRule rejects sending chat.
     */
    private Long lastChatOrdinal;
    /**
     * True once onSuggestFindFirstAvailable has fired for the current suggestion. The status poll
     * clears it as soon as a poll shows no active suggestion, so a later suggestion can prompt
     * again.
     */
    private boolean suggestionPrompted = false;

    /**
     * <p><strong>Internal Use Only.</strong></p>
     *
     * @param sdk the top-level AWSDK object
     */
    public VisitManagerImpl(AWSDK sdk) {
        super(sdk);
    }

    /**
     * Ends the visit through its "endVisit" link. On success the visit is fetched again by
     * refreshVisit, so the callback receives the server's current visit marked with a member end
     * reason rather than the caller's stale object.
     */
    @Override
    public void endVisit(@NonNull Visit visit, @NonNull SDKCallback<Visit, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "endVisit() - starting");
        VisitImpl visitImpl = (VisitImpl) visit;
        String url = visitImpl.getLink("endVisit").getUrl();
        String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader));
        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        api.endVisit(authHeader, Endpoints.getEndpoint(url)).enqueue(new CallbackAdapter<Void, SDKErrorImpl>(sdkCallback) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // The end request returns no body, so success alone triggers the refresh; the
                    // callback is answered from the refreshed visit, not from this response.
                    refreshVisit(visitImpl, sdkCallback);
                } else {
                    super.onResponse(call, response);
                }
            }
        });
    }

    /**
     * Checks speed pass eligibility for the consumer. The optional specialty and saved provider
     * are sent as encrypted ids, or as null when absent, and the returned speed pass is given the
     * same objects so that buildVisit(SpeedPass) can later carry them.
     */
    @Override
    public void getSpeedPassEligibleEngagement(@NonNull Consumer consumer,
                                               @Nullable OnDemandSpecialty onDemandSpecialty,
                                               @Nullable ProviderInfo savedProvider,
                                               @NonNull SDKCallback<SpeedPass, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "getSpeedPassEligibleEngagement started");
        String url = ((AbsSDKEntity) consumer).getLink("speedPassEligibility").getUrl();
        String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader));
        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        String specialtyId = onDemandSpecialty != null ? ((AbsIdEntity) onDemandSpecialty).getId().getEncryptedId() : null;
        String savedProviderId = savedProvider != null ? ((AbsIdEntity) savedProvider).getId().getEncryptedId() : null;

        api.getSpeedPassEligibleEngagement(authHeader, url, specialtyId, savedProviderId)
                .enqueue(new CallbackAdapter<SpeedPassWrapper, SDKErrorImpl>(sdkCallback) {
                    @Override
                    public void onResponse(Call<SpeedPassWrapper> call, Response<SpeedPassWrapper> response) {
                        if (response.isSuccessful()) {
                            // The caller's specialty and provider objects are attached as-is. The
                            // casts require the SDK's own implementation types, while a null
                            // argument passes through the cast and stays null.
                            SpeedPassImpl speedPass = response.body().getSpeedPass();
                            speedPass.setOnDemandSpecialty((OnDemandSpecialtyImpl) onDemandSpecialty);
                            speedPass.setProvider((ProviderImpl) savedProvider);
                            sdkCallback.onResponse(speedPass, null);
                        } else {
                            super.onResponse(call, response);
                        }
                    }
                });
    }

    @Override
    @NonNull
    public VisitSearchRequest newVisitSearchRequest() {
        return new VisitSearchRequestImpl();
    }

    /**
     * Fills the caller's map with FIELD_REQUIRED entries keyed by field path and never clears it,
     * so earlier entries stay. For example, a request with non-empty triage intake text, a null
     * answer list and no modality adds both "visitContext.triageIntakeAnswerList" and
     * "visitContext.modality". Triage answers are only required when triage intake text is
     * present.
     */
    @Override
    public void validateVisitContext(@NonNull VisitContext visitContext, @NonNull Map<String, String> validationMessages) {
        VisitRequest request = ((VisitContextImpl) visitContext).getVisitRequest();
        if (!TextUtils.isEmpty(request.getTriageIntake()) && request.getTriageIntakeAnswerList() == null) {
            validationMessages.put("visitContext.triageIntakeAnswerList", "FIELD_REQUIRED");
        }
        if (request.getModality() == null) {
            validationMessages.put("visitContext.modality", "FIELD_REQUIRED");
        }
        validateLegalTexts(((VisitContextImpl) visitContext).getLegalTexts(), validationMessages, "visitContext.legalTexts");
        // The log covers the whole map, including entries the caller put there before this call.
        logValidationMessages("validateVisitContext", validationMessages);
    }

    @Override
    public void validateConsumerFeedbackQuestion(@NonNull ConsumerFeedbackQuestion consumerFeedbackQuestion, @NonNull Map<String, String> validationMessages) {
        // Uses the same feedback check as sendVisitFeedback, so a question that passes here also
        // passes that method's pre-send validation.
        ApiUtil.validateFeedbackQuestion(consumerFeedbackQuestion, validationMessages);
    }

    /**
     * Looks up the consumer's active visit. On success the callback is not answered right away:
     * pollVisitCost runs first, and the callback receives the visit only once the cost calculation
     * finishes, or an error if it fails.
     */
    @Override
    public void findActiveVisit(@NonNull Consumer consumer, @NonNull SDKCallback<Visit, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "findActiveVisit starting");
        String consumerUrl = ((AbsSDKEntity) consumer).getLink("activeVisit").getUrl();
        String authHeader = getAuthHeader(consumerUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader));
        VisitAPI api = apiFactory.createApi(consumerUrl, VisitAPI.class);
        api.findActiveVisit(authHeader, getEndpointPath(consumerUrl)).enqueue(new CallbackAdapter<VisitWrapper, SDKErrorImpl>(sdkCallback) {
            @Override
            public void onResponse(Call<VisitWrapper> call, Response<VisitWrapper> response) {
                if (response.isSuccessful()) {
                    VisitImpl visit = response.body().getVisit();
                    pollVisitCost(visit, sdkCallback);
                } else {
                    super.onResponse(call, response);
                }
            }
        });
    }

    /**
     * Searches the consumer's visits. The date range check runs before the dates are formatted.
     * Dates are formatted in the device's default time zone, and a missing start or end date is
     * sent as null, leaving that side of the range open to the server.
     */
    @Override
    public void searchVisits(@NonNull Consumer consumer,
                             @NonNull VisitSearchRequest visitSearchRequest,
                             @NonNull SDKCallback<List<Visit>, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "searchVisits starting");
        String searchUrl = ((AbsSDKEntity) consumer).getLink("visitSearch").getUrl();
        String authHeader = getAuthHeader(searchUrl);
        SDKLocalDate startDate = visitSearchRequest.getStartDate();
        SDKLocalDate endDate = visitSearchRequest.getEndDate();
        String sourceId = visitSearchRequest.getSourceId();
        Set<String> dispositions = visitSearchRequest.getDispositions();
        Integer pageSize = visitSearchRequest.getPageSize();
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.DateRangeCheck(startDate, endDate));
        String startDateText = startDate == null ? null : ApiUtil.formatDate(startDate.toDate(), TimeZone.getDefault());
        String endDateText = endDate == null ? null : ApiUtil.formatDate(endDate.toDate(), TimeZone.getDefault());
        VisitAPI api = apiFactory.createApi(searchUrl, VisitAPI.class);
        // page size defaults to 10 when not given
        api.searchVisits(authHeader,
                getEndpointPath(searchUrl),
                startDateText,
                endDateText,
                sourceId,
                pageSize == null ? 10 : pageSize.intValue(),
                dispositions)
                .enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Chooses between the update and create requests by whether the context carries an
     * appointment. Both paths validate the context first and, on success, poll the cost before
     * handing back the visit.
     */
    @Override
    public void buildVisit(@NonNull VisitContext visitContext, @NonNull SDKValidatedCallback<Visit, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "buildVisit starting");
        if (visitContext.hasAppointment()) {
            Logger.debug(LOG_TAG, "buildVisit - has appointment - updating");
            updateVisit(visitContext, sdkCallback);
        } else {
            Logger.debug(LOG_TAG, "buildVisit - no appointment - creating");
            createVisit(visitContext, sdkCallback);
        }
    }

    /**
     * Builds a visit from a speed pass. The speed pass must carry a non-empty engagement id,
     * otherwise onValidationFailure receives a "speedPass" entry and no request is made.
     */
    @Override
    public void buildVisit(@NonNull SpeedPass speedPass, @NonNull SDKValidatedCallback<Visit, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "buildVisit with SpeedPass starting");
        final String url = getSdk().getBaseLink("buildVisit").getUrl();
        final String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader));
        Map<String, String> validationMessages = new HashMap<>();
        validateSpeedPass(speedPass, validationMessages);
        if (!validationMessages.isEmpty()) {
            sdkCallback.onValidationFailure(validationMessages);
            return;
        }
        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        final SpeedPassImpl speedPassImpl = (SpeedPassImpl) speedPass;
        final VisitRequest request = speedPassImpl.getVisitRequest();
        // The SDK's propagation setting is written onto the speed pass's own request object before
        // sending, so the object is changed for later calls as well.
        request.setIgnorePropagation(getSdk().getIgnorePropagation());
        api.createVisit(authHeader, getEndpointPath(url), request)
                .enqueue(new CallbackAdapter<VisitWrapper, SDKErrorImpl>(sdkCallback) {
                    @Override
                    public void onResponse(Call<VisitWrapper> call, Response<VisitWrapper> response) {
                        if (response.isSuccessful()) {
                            VisitImpl visit = response.body().getVisit();
                            // The speed pass is attached to the returned visit before cost
                            // polling, so it travels with the visit the callback eventually
                            // receives.
                            visit.setSpeedPass(speedPassImpl);
                            pollVisitCost(visit, sdkCallback);
                        } else {
                            super.onResponse(call, response);
                        }
                    }
                });
    }

    /**
     * Polls the visit's "cost" link until the calculation settles. The interval and per-request
     * retry count come from resources. The first request goes out immediately (initial delay 0)
     * and then once per interval. Results are handled on the main thread by
     * handleVisitCostResponse, which stops the poll on FINISHED or FAILED and otherwise lets it
     * continue. For example, with 3 retries each tick's request is tried up to 4 times before the
     * error ends polling.
     */
    @VisibleForTesting
    public void pollVisitCost(@NonNull final VisitImpl visit, @NonNull final SDKCallback<Visit, SDKError> sdkCallback) {
        final int intervalMillis = getSdk().getApplicationContext().getResources().getInteger(R.integer.awsdk_visit_cost_poll_interval_ms);
        final long retries = getSdk().getApplicationContext().getResources().getInteger(R.integer.awsdk_visit_cost_poll_retries);
        Logger.debug(LOG_TAG, "startVisitCostPolling starting - interval = " + intervalMillis + ". retries = " + retries);
        // cancel any existing visit cost poll before beginning a new one
        cancelVisitCostPolling();
        // get the latest visit cost link so we can start polling it
        String visitCostUrl = visit.getLink("cost").getUrl();
        VisitAPI visitAPI = apiFactory.createApi(visitCostUrl, VisitAPI.class);
        // flatMap does not wait for an earlier tick's request to finish, so a response slower than
        // the interval can overlap the next request. Storing the subscription lets
        // cancelVisitCostPolling stop it.
        this.visitCostSubscription = io.reactivex.Observable.interval(0L, intervalMillis, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .flatMap(tick -> fetchVisitCost(visitAPI, visitCostUrl, retries, tick))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(visitCostWrapper -> handleVisitCostResponse(visit, sdkCallback, visitCostWrapper), new io.reactivex.functions.Consumer<Throwable>() {
                    // Reached when a tick's request still fails after its retries, or when
                    // handling a result throws. RxJava ends the subscription at that point, and
                    // the failure is reported through the adapter with no Call.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // call failed, just give up
                        new CallbackAdapter<>(sdkCallback).onFailure(null, throwable);
                    }
                });
    }

    /**
     * Asks the server to cancel the visit. Success is reported with no value and no error, because
     * the actual cancellation shows up in a later status poll rather than in this response.
     */
    @Override
    public void cancelVisit(@NonNull Visit visit, @NonNull SDKCallback<Void, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "cancelVisit starting");
        String cancelUrl = ((VisitImpl) visit).getLink("cancelVisit").getUrl();
        String authHeader = getAuthHeader(cancelUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent((AbsSDKEntity) visit, "cancelVisit"));
        VisitAPI api = apiFactory.createApi(cancelUrl, VisitAPI.class);
        api.cancelVisit(authHeader, getEndpointPath(cancelUrl), false).enqueue(new CallbackAdapter<Void, SDKErrorImpl>(sdkCallback) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Logger.debug(LOG_TAG, "succesfully submitted cancel request.  check next poll response");
                    sdkCallback.onResponse(null, null);
                } else {
                    super.onResponse(call, response);
                }
            }
        });
    }

    /**
     * Applies a coupon to the visit's cost. Validation requires the "cost" link, a cost with no
     * coupon code yet (CouponPresentRule), and a cost that allows coupons (CouponApplyRule). On
     * success the returned cost replaces the one on the caller's visit object, and the callback
     * gets no value. Callers read the new cost from the visit, as applyCouponForTransfer does.
     */
    @Override
    public void applyCouponCode(@NonNull Visit visit,
                                @NonNull String couponCode,
                                @NonNull SDKCallback<Void, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "applyCouponCode starting");
        String couponEndpointUrl = ((VisitImpl) visit).getLink("cost").getUrl();
        String authHeader = getAuthHeader(couponEndpointUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent((AbsSDKEntity) visit, "cost"),
                new CouponPresentRule(visit), new CouponApplyRule(visit));

        VisitAPI api = apiFactory.createApi(couponEndpointUrl, VisitAPI.class);
        api.applyCouponCode(authHeader, getEndpointPath(couponEndpointUrl), couponCode)
                .enqueue(new CallbackAdapter<VisitCostWrapper, SDKErrorImpl>(sdkCallback) {
                    @Override
                    public void onResponse(Call<VisitCostWrapper> call, Response<VisitCostWrapper> response) {
                        if (response.isSuccessful()) {
                            VisitCost visitCost = response.body().getVisitCost();
                            ((VisitImpl) visit).setVisitCost(visitCost);
                            sdkCallback.onResponse(null, null);
                        } else {
                            super.onResponse(call, response);
                        }
                    }
                });
    }

    /**
     * Builds the launch intent for a visit already under way. The intent is built before the visit
     * check runs, and an unsupported video platform reported by the intent builder is passed to
     * onFailure instead of being thrown.
     */
    @Override
    public void generateIntentForInProgressVisit(@NonNull Visit visit,
                                                 @Nullable Intent previousActivityBackIntent,
                                                 @NonNull SDKCallback<Intent, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "generateIntentForInProgressVisit starting");
        try {
            Intent intent = getSdk().makeConsumerVisitIntent((VisitImpl) visit, previousActivityBackIntent);
            ApiUtil.validate(new ApiUtil.VisitEvent(visit));
            sdkCallback.onResponse(intent, null);
        } catch (UnsupportedVideoPlatformException e) {
            sdkCallback.onFailure(e);
        }
    }

    /**
     * Starts a visit and then watches it through pollVisitStatus. A visit already in progress
     * skips the start request and goes straight to polling. A visit that needs a payment method
     * fetches it first, and a null method is answered with onResponse(null, error) without
     * starting. Any other visit starts with no payment method.
     */
    @Override
    public void startVisit(@NonNull Visit visit,
                           @Nullable Address visitAddress,
                           @Nullable Intent previousActivityBackIntent,
                           @NonNull StartVisitCallback callback) {
        Logger.debug(LOG_TAG, "startVisit starting");
        // A live status poll means another visit is already being started or watched. It ends when
        // a poll reaches a final state, when a transfer is accepted, or through
        // abandonCurrentVisit.
        if (visitPollSubscription != null && !visitPollSubscription.isDisposed()) {
            Logger.error(LOG_TAG, "startVisit failed.  a visit subscription already exists");
            callback.onFailure(new VisitAlreadyStartedException());
            return;
        }

        final VisitImpl visitImpl = (VisitImpl) visit;
        if (DispositionUtil.isInProgress(visit.getDisposition())) {
            Logger.debug(LOG_TAG, "startVisit already started, starting polling");
            pollVisitStatus(visitImpl, previousActivityBackIntent, callback);
        } else if (visitImpl.requiresPaymentMethod()) {
            Logger.debug(LOG_TAG, "we need the payment method, fetching");
            getSdk().getConsumerPaymentManager().getPaymentMethod(visit, new SDKCallback<PaymentMethod, SDKError>() {
                @Override
                public void onResponse(final PaymentMethod response, final SDKError sdkError) {
                    // Only a non-null payment method lets the start go ahead. Otherwise the
                    // payment manager's error is forwarded through onResponse, not onFailure.
                    if (response != null) {
                        startVisitInternal(visitImpl, response, visitAddress, previousActivityBackIntent, callback);
                    } else {
                        callback.onResponse(null, sdkError);
                    }
                }

                @Override
                public void onFailure(@NonNull final Throwable throwable) {
                    callback.onFailure(throwable);
                }
            });
        } else {
            Logger.debug(LOG_TAG, "we don't need the payment method.  ignoring CVV code, if it was provided");
            startVisitInternal(visitImpl, null, visitAddress, previousActivityBackIntent, callback);
        }
    }

    @Override
    public void sendVisitSummaryReport(@NonNull Visit visit,
                                       @NonNull Set<String> toAddresses,
                                       boolean cc,
                                       @NonNull SDKValidatedCallback<Void, SDKError> sdkCallback) {
        // Delegates with an empty cc address set, keeping the cc flag.
        sendVisitSummaryReport(visit, toAddresses, new HashSet<>(), cc, sdkCallback);
    }

    /**
     * Sends the visit summary by email. Each address in toAddresses that fails the email check
     * adds a key of "email_" plus that address with FIELD_INVALID_FORMAT; for example, an invalid
     * "x" gives "email_x". Any such entry stops the request and goes to onValidationFailure.
     */
    @Override
    public void sendVisitSummaryReport(@NonNull Visit visit,
                                       @NonNull Set<String> toAddresses,
                                       @NonNull Set<String> ccAddresses,
                                       boolean cc,
                                       @NonNull SDKValidatedCallback<Void, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "sendVisitSummaryReport starting");
        String reportUrl = ((VisitImpl) visit).getLink("sendReport").getUrl();
        String authHeader = getAuthHeader(reportUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent((AbsSDKEntity) visit, "sendReport"));
        Map<String, String> validationMessages = new HashMap<>();

        for (String address : toAddresses) {
            if (!ApiUtil.isValidEmail(address)) {
                validationMessages.put("email_" + address, "FIELD_INVALID_FORMAT");
            }
        }
        if (!validationMessages.isEmpty()) {
            logValidationMessages("sendVisitSummaryReport", validationMessages);
            sdkCallback.onValidationFailure(validationMessages);
            return;
        }
        VisitAPI api = apiFactory.createApi(reportUrl, VisitAPI.class);
        api.sendVisitSummaryReport(authHeader,
                getEndpointPath(reportUrl),
                toAddresses,
                ccAddresses,
                cc)
                .enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Sends the member's answer to a feedback question. The question is checked with the same
     * helper as validateConsumerFeedbackQuestion, and on failure nothing is sent. The question
     * text and answer are read from the implementation type.
     */
    @Override
    public void sendVisitFeedback(@NonNull Visit visit,
                                  @NonNull ConsumerFeedbackQuestion visitFeedbackQuestion,
                                  @NonNull SDKValidatedCallback<Void, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "sendVisitFeedback starting");
        String feedbackUrl = ((VisitImpl) visit).getLink("feedback").getUrl();
        String authHeader = getAuthHeader(feedbackUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent((AbsSDKEntity) visit, "feedback"));
        Map<String, String> validationMessages = new HashMap<>();
        ApiUtil.validateFeedbackQuestion(visitFeedbackQuestion, validationMessages);
        if (!validationMessages.isEmpty()) {
            logValidationMessages("sendVisitFeedback", validationMessages);
            sdkCallback.onValidationFailure(validationMessages);
            return;
        }
        VisitAPI api = apiFactory.createApi(feedbackUrl, VisitAPI.class);
        api.sendVisitFeedback(authHeader,
                getEndpointPath(feedbackUrl),
                ((ConsumerFeedbackQuestionImpl) visitFeedbackQuestion).getQuestionText(),
                ((ConsumerFeedbackQuestionImpl) visitFeedbackQuestion).getAnswer())
                .enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Cancels a phone callback. Local IVR polling stops before the request is sent, so monitoring
     * ends even if the cancel request later fails.
     */
    @Override
    public void cancelIVR(@NonNull Visit visit, @NonNull SDKCallback<Void, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "cancelIVR started");
        final String url = ((VisitImpl) visit).getLink("cancelCallback").getUrl();
        final String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent((AbsSDKEntity) visit, "cancelCallback"));
        cancelIvrPolling();
        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        api.cancelIVR(authHeader, getEndpointPath(url)).enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Asks for a callback call between the consumer and the provider, using the SDK's base
     * "ivrRequestCall" link rather than a visit link. The optional phone number is passed through
     * unchanged.
     */
    @Override
    public void initiateIVRRequestCall(@NonNull Consumer consumer,
                                       @NonNull ProviderInfo providerInfo,
                                       @Nullable String phoneNumber,
                                       @NonNull SDKCallback<Void, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "initiateIVRRequestCall started");
        final String url = getSdk().getBaseLink("ivrRequestCall").getUrl();
        final String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader));
        final String encryptedConsumerId = ((AbsIdEntity) consumer).getId().getEncryptedId();
        final String encryptedProviderId = ((AbsIdEntity) providerInfo).getId().getEncryptedId();
        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        api.initiateIVRRequestCall(authHeader, getEndpointPath(url), encryptedConsumerId, encryptedProviderId, phoneNumber).enqueue(new CallbackAdapter<>(sdkCallback));
    }

    @Override
    public void retryIVRCallback(@NonNull Visit visit, @NonNull SDKCallback<Void, SDKError> sdkCallback) {
        // Retries the callback through initiateIvrCall with isRetry set. IvrRetryRule then
        // requires that the member has already started an IVR callback for this visit.
        initiateIvrCall(visit, true, sdkCallback);
    }

    /**
     * Polls the visit resource for callback status. Each result copies the polled IVR flag onto
     * the caller's visit, ends polling on a final IVR status, and reports status changes through
     * notifyIvrUpdate. A failed request is passed to onPollFailure and replaced with an empty
     * result, so one failure does not stop the poll.
     */
    @Override
    public void monitorIVRStatus(@NonNull final Visit visit, @NonNull final IVRCallback callback) {
        Logger.debug(LOG_TAG, "startIVRPolling starting");
        final String href = ((VisitImpl) visit).getHref();
        final String authHeader = getAuthHeader(href);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader));

        final int intervalMillis = getSdk().getApplicationContext().getResources()
                .getInteger(R.integer.awsdk_visit_status_poll_interval_ms);
        final VisitAPI api = apiFactory.createApi(href, VisitAPI.class);

        ivrSubscription = io.reactivex.Observable.interval(0L, intervalMillis, TimeUnit.MILLISECONDS,
                io.reactivex.schedulers.Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .flatMap(new io.reactivex.functions.Function<Long, io.reactivex.ObservableSource<VisitWrapper>>() {
                    @Override
                    public io.reactivex.ObservableSource<VisitWrapper> apply(Long tick) throws Exception {
                        Logger.debug(LOG_TAG, "Sending IVR poll request");
                        // The auth header is read again on every tick. The one obtained above is
                        // used only for the initial link check.
                        final String authHeader = getAuthHeader(href);
                        // lastChatOrdinal is shared with the visit status poll and is only changed
                        // by that poll.
                        return api.getVisitRx(authHeader, getEndpointPath(href),
                                lastChatOrdinal, false)
                                .onErrorResumeNext(new io.reactivex.functions.Function<Throwable, io.reactivex.Observable<? extends VisitWrapper>>() {
                                    @Override
                                    public io.reactivex.Observable<? extends VisitWrapper> apply(Throwable e) {
                                        Logger.debug(LOG_TAG, "IVR poll failed, notifying callback." +
                                                "returning empty.");
                                        callback.onPollFailure(e);
                                        return io.reactivex.Observable.empty();
                                    }
                                });
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<VisitWrapper>() {
                    @Override
                    public void accept(VisitWrapper visitWrapper) {
                        if (null != visitWrapper) {
                            Visit polledVisit = visitWrapper.getVisit();
                            if (null != polledVisit) {
                                ((VisitImpl) visit).setHasConsumerInitiatedIVR(polledVisit.getHasConsumerInitiatedIVR());
                                final String currentIvrStatus = polledVisit.getConsumerInitiatedIVRStatus();
                                final int ivrRetryCount = polledVisit.getIVRRetryCount();
                                // handleIvrStatus runs first. On a final status it disposes the
                                // poll and resets lastIvrStatus to null, so the notifyIvrUpdate
                                // call right after still sees a change and reports that final
                                // status once.
                                handleIvrStatus(currentIvrStatus);
                                notifyIvrUpdate(callback, currentIvrStatus, ivrRetryCount);
                            }
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) {
                        // call failed, just give up
                        new CallbackAdapter<>(callback).onFailure(null, throwable);
                    }
                });
    }

    /**
     * Sends a chat message. ChatInitiatedRule requires a chat ordinal already seen by the status
     * poll, and that ordinal is sent along with the text.
     */
    @Override
    public void addChatMessage(@NonNull Visit visit,
                               @NonNull String messageText,
                               @NonNull SDKCallback<ChatReport, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "addChatMessage started");
        String chatUrl = ((VisitImpl) visit).getLink("addChatMessage").getUrl();
        String authHeader = getAuthHeader(chatUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent((AbsSDKEntity) visit, "addChatMessage"),
                new ChatInitiatedRule(lastChatOrdinal));
        VisitAPI api = apiFactory.createApi(chatUrl, VisitAPI.class);
        api.addChatMessage(authHeader, getEndpointPath(chatUrl), messageText, lastChatOrdinal).enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Sends provider and overall ratings. A missing rating becomes 0 before the range checks, and
     * each value must lie between 0 and 5 inclusive. For example, a null provider rating with an
     * overall rating of 7 passes as provider 0 but fails the "visitRating" rule.
     */
    @Override
    public void sendRatings(@NonNull Visit visit,
                            @Nullable Integer providerRating,
                            @Nullable Integer overallRating,
                            @NonNull SDKCallback<Void, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "sendRatings starting");
        if (providerRating == null) {
            providerRating = 0;
        }
        if (overallRating == null) {
            overallRating = 0;
        }
        String url = ((VisitImpl) visit).getLink("ratings").getUrl();
        String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent((AbsSDKEntity) visit, "ratings"), new RatingRangeRule("providerRating", providerRating),
                new RatingRangeRule("visitRating", overallRating));
        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        api.applyConsumerRatings(authHeader, getEndpointPath(url), providerRating, overallRating)
                .enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Fetches the visit summary from the visit's "wrapUp" link and hands the response to the
     * adapter unchanged.
     */
    @Override
    public void getVisitSummary(@NonNull Visit visit, @NonNull SDKCallback<VisitSummary, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "getVisitSummary starting");
        String summaryUrl = ((VisitImpl) visit).getLink("wrapUp").getUrl();
        String authHeader = getAuthHeader(summaryUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent((AbsSDKEntity) visit, "wrapUp"));
        VisitAPI api = apiFactory.createApi(summaryUrl, VisitAPI.class);
        api.getVisitSummary(authHeader, Endpoints.getEndpoint(summaryUrl)).enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Gets a visit context aimed at one provider. The specialty and appointment are left null.
     */
    @Override
    public void getVisitContext(@NonNull final Consumer consumer,
                                @NonNull final ProviderInfo providerInfo,
                                @NonNull final SDKCallback<VisitContext, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "getVisitContext (ProviderInfo) starting");
        fetchVisitContext(consumer, providerInfo, null, null, sdkCallback);
    }

    /**
     * Gets a visit context for an appointment, using the appointment's own consumer.
     * fetchVisitContext also copies the appointment's proposed coupon code onto the context.
     */
    @Override
    public void getVisitContext(@NonNull final Appointment appointment, @NonNull final SDKCallback<VisitContext, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "getVisitContext (Appointment) starting");
        fetchVisitContext(appointment.getConsumer(), null, null, appointment, sdkCallback);
    }

    /**
     * Gets a visit context for an on-demand specialty, which marks the context as an on-demand
     * specialty visit.
     */
    @Override
    public void getVisitContext(@NonNull final Consumer consumer,
                                @NonNull final OnDemandSpecialty onDemandSpecialty,
                                @NonNull final SDKCallback<VisitContext, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "getVisitContext (OnDemandSpecialty) starting");
        fetchVisitContext(consumer, null, onDemandSpecialty, null, sdkCallback);
    }

    /**
     * Starts matchmaking for a visit context with only its on-demand specialty id. A matched
     * provider is later recorded on the context as an encrypted id.
     */
    @Override
    public void startMatchmaking(@NonNull final VisitContext visitContext, @NonNull final MatchmakerCallback matchmakerCallback) {
        VisitContextImpl visitContextImpl = (VisitContextImpl) visitContext;
        final MatchmakerRequest request = new MatchmakerRequest();
        request.setOnDemandSpecialtyId(visitContextImpl.getOnDemandSpecialtyId());
        requestMatchmaking(new Pair<VisitImpl, VisitContextImpl>(null, visitContextImpl), visitContextImpl.getVisitConsumer(), request, matchmakerCallback);
    }

    /**
     * Cancels matchmaking for a context. The consumer must have a "matchmaker" link and the
     * context a non-empty specialty id. Polling then stops before the cancel request is sent.
     */
    @Override
    public void cancelMatchmaking(@NonNull VisitContext visitContext, @NonNull SDKCallback<Void, SDKError> sdkCallback) {
        VisitContextImpl visitContextImpl = (VisitContextImpl) visitContext;
        ApiUtil.validate(new ApiUtil.EntityLinkEvent(visitContextImpl.getVisitConsumer(), "matchmaker"),
                new ApiUtil.ValueCheckEvent("visitContext.onDemandSpecialty", !TextUtils.isEmpty(visitContextImpl.getOnDemandSpecialtyId())));
        cancelMatchmakingRequest(visitContextImpl.getVisitConsumer().getLink("matchmaker").getUrl(), sdkCallback);
    }

    /**
     * Starts matchmaking for a context, optionally narrowed to a preferred practice, sent as its
     * encrypted id, and to a set of provider types, which may be null.
     */
    @Override
    public void startMatchmaking(@NonNull final VisitContext visitContext,
                                 @Nullable final Practice preferredPractice,
                                 @Nullable final Set<ProviderType> providerTypes,
                                 @NonNull final MatchmakerCallback matchmakerCallback) {
        VisitContextImpl visitContextImpl = (VisitContextImpl) visitContext;
        final MatchmakerRequest request = new MatchmakerRequest();
        if (null != preferredPractice) {
            request.setPracticeId(((PracticeImpl) preferredPractice).getId().getEncryptedId());
        }
        request.setProviderTypes(providerTypes);
        request.setOnDemandSpecialtyId(visitContextImpl.getOnDemandSpecialtyId());
        requestMatchmaking(new Pair<VisitImpl, VisitContextImpl>(null, visitContextImpl), visitContextImpl.getVisitConsumer(), request, matchmakerCallback);
    }

    /**
     * Starts matchmaking for an existing visit. A match is recorded on the visit itself as its
     * assigned provider.
     */
    @Override
    public void startMatchmaking(@NonNull final Visit visit, @NonNull final MatchmakerCallback matchmakerCallback) {
        VisitImpl visitImpl = (VisitImpl) visit;
        final MatchmakerRequest request = new MatchmakerRequest();
        request.setOnDemandSpecialtyId(visitImpl.getOnDemandSpecialtyId());
        requestMatchmaking(new Pair<VisitImpl, VisitContextImpl>(visitImpl, null),
                visitImpl.getVisitConsumer(),
                request,
                matchmakerCallback);
    }

    /**
     * Visit form of matchmaking with an optional practice and provider types. The request is built
     * the same way as in the context overload.
     */
    @Override
    public void startMatchmaking(@NonNull final Visit visit,
                                 @Nullable final Practice preferredPractice,
                                 @Nullable final Set<ProviderType> providerTypes,
                                 @NonNull final MatchmakerCallback matchmakerCallback) {
        VisitImpl visitImpl = (VisitImpl) visit;
        final MatchmakerRequest request = new MatchmakerRequest();
        if (null != preferredPractice) {
            request.setPracticeId(((PracticeImpl) preferredPractice).getId().getEncryptedId());
        }
        request.setProviderTypes(providerTypes);
        request.setOnDemandSpecialtyId(visitImpl.getOnDemandSpecialtyId());
        requestMatchmaking(new Pair<VisitImpl, VisitContextImpl>(visitImpl, null),
                visitImpl.getVisitConsumer(),
                request,
                matchmakerCallback);
    }

    /**
     * Cancels matchmaking for a visit, with the same checks as the context form but reported under
     * "visit.onDemandSpecialty".
     */
    @Override
    public void cancelMatchmaking(@NonNull Visit visit, @NonNull SDKCallback<Void, SDKError> sdkCallback) {
        VisitImpl visitImpl = (VisitImpl) visit;
        ApiUtil.validate(new ApiUtil.EntityLinkEvent(visitImpl.getVisitConsumer(), "matchmaker"),
                new ApiUtil.ValueCheckEvent("visit.onDemandSpecialty", !TextUtils.isEmpty(visitImpl.getOnDemandSpecialtyId())));
        cancelMatchmakingRequest(visitImpl.getVisitConsumer().getLink("matchmaker").getUrl(), sdkCallback);
    }

    /**
     * Joins a video conference as a guest. The launch parameters must carry the "VIDEO_INVITATION"
     * feature. The request uses the default auth header with the invitation id and the guest's
     * names, and on success the participant is polled until the conference starts, ends or is
     * cancelled.
     */
    @Override
    public void startGuestConference(@NonNull final SDKLaunchParams sdkLaunchParams,
                                     @NonNull final String firstName,
                                     @NonNull final String lastName,
                                     @Nullable final Intent previousActivityBackIntent,
                                     @NonNull final StartConferenceCallback startConferenceCallback) {
        Logger.debug(LOG_TAG, "startGuestConference started");
        ApiUtil.validate(new InvitationRule(sdkLaunchParams));
        final String url = getSdk().getBaseLink("videoParticipant").getUrl();
        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        api.createVideoParticipant(getDefaultAuthHeader(),
                getEndpointPath(url),
                ((SDKLaunchParamsImpl) sdkLaunchParams).getInvitationId(),
                firstName,
                lastName)
                .enqueue(new CallbackAdapter<VideoParticipantWrapper, SDKErrorImpl>(startConferenceCallback) {
                    @Override
                    public void onResponse(Call<VideoParticipantWrapper> call, Response<VideoParticipantWrapper> response) {
                        if (response.isSuccessful()) {
                            handleVideoParticipantUpdate(response.body().getVideoParticipant(), previousActivityBackIntent, startConferenceCallback);
                        } else {
                            super.onResponse(call, response);
                        }
                    }
                });
    }

    /**
     * Stops the matchmaker, guest participant, cost and visit status polls without calling back
     * any of their listeners. IVR polling is not stopped here. Because cancelVisitPolling also
     * resets the tracking fields, a later startVisit begins fresh.
     */
    @Override
    public void abandonCurrentVisit() {
        Logger.info(LOG_TAG, "abandoning current visit");
        cancelMatchmakerPolling();
        cancelVideoParticipantPolling();
        cancelVisitCostPolling();
        cancelVisitPolling();
    }

    @Override
    public void abandonGuestConference() {
        // Stops only the guest participant poll, leaving any visit polls running.
        cancelVideoParticipantPolling();
    }

    @Override
    public void acceptSuggestedTransfer(@NonNull Visit visit, @NonNull VisitTransferCallback visitTransferCallback) {
        Logger.debug(LOG_TAG, "Accepting Suggested Transfer");
        // 20 selects the suggested transfer offer, which acceptTransfer accepts on the server
        // first.
        acceptTransfer(visit, visitTransferCallback, 20);
    }

    @Override
    public void acceptDeclineAndTransfer(@NonNull Visit visit, @NonNull VisitTransferCallback visitTransferCallback) {
        Logger.debug(LOG_TAG, "Accepting Decline and Transfer");
        // 10 selects the decline-and-transfer offer, which goes straight to fetching a new visit
        // context.
        acceptTransfer(visit, visitTransferCallback, 10);
    }

    @Override
    public void acceptPostVisitTransfer(@NonNull Visit visit, @NonNull VisitTransferCallback visitTransferCallback) {
        Logger.debug(LOG_TAG, "Accepting Post Visit Transfer");
        // Offers are rebuilt from the visit's provider fields first, so TransferableVisitRule can
        // find a decline-and-transfer offer on a visit that never went through status polling.
        buildTransferOffers((VisitImpl) visit);
        acceptTransfer(visit, visitTransferCallback, 10);
    }

    /**
     * Accepts a find-first-available suggestion by sending the visit's encrypted id to its
     * "acceptAskMeTransferVisitSuggestion" link. The visit must carry that link.
     */
    @Override
    public void acceptFindFirstAvailableTransferVisitSuggestion(final Visit visit,
                                                                @NonNull final SDKCallback<Void, SDKError> sdkCallback) {
        VisitImpl visitImpl = (VisitImpl) visit;
        String url = visitImpl.getLink("acceptAskMeTransferVisitSuggestion").getUrl();
        String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent(visitImpl, "acceptAskMeTransferVisitSuggestion"));
        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        api.acceptFindFirstAvailableTransferVisitSuggestion(authHeader, getEndpointPath(url), visitImpl.getId().getEncryptedId())
                .enqueue(new CallbackAdapter<>(sdkCallback));
    }

    @Override
    public void declineFindFirstAvailableSuggestion(@NonNull Visit visit,
                                                    boolean declineAll,
                                                    @NonNull SDKCallback<Void, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "DeclineFindFirstAvailableSuggestion started.");
        // Only a visit whose suggestion type is "ASK_ME_TRANSFER", as copied on by the status
        // poll, may decline here.
        ApiUtil.validate(new DeclineSuggestionRule(visit));
        declineTransferSuggestion(visit, declineAll, sdkCallback);
    }

    @Override
    public void declineTransfer(@NonNull Visit visit,
                                boolean declineAll,
                                @NonNull SDKCallback<Void, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "DeclineTransfer started.");
        // Both rules end up requiring a suggested transfer on the visit, since type 20 makes
        // TransferableVisitRule check the suggested offer.
        ApiUtil.validate(new TransferableVisitRule(visit, 20),
                  new DeclineTransferRule(visit));
        declineTransferSuggestion(visit, declineAll, sdkCallback);
    }

    /**
     * Does nothing when no live IVR poll exists. The last IVR status is reset only when a poll is
     * actually disposed.
     */
    private void cancelIvrPolling() {
        if (ivrSubscription != null && !ivrSubscription.isDisposed()) {
            ivrSubscription.dispose();
            ivrSubscription = null;
            lastIvrStatus = null;
            Logger.debug(LOG_TAG, "canceled IVR polling");
        }
    }

    /**
     * Does nothing without a live matchmaker poll. The last matchmaking status and provider are
     * left for pollMatchmaking to reset when the next run starts.
     */
    private void cancelMatchmakerPolling() {
        if (matchmakerSubscription != null && !matchmakerSubscription.isDisposed()) {
            matchmakerSubscription.dispose();
            matchmakerSubscription = null;
            Logger.debug(LOG_TAG, "matchmaker polling canceled");
        }
    }

    private void cancelVideoParticipantPolling() {
        if (videoParticipantSubscription != null && !videoParticipantSubscription.isDisposed()) {
            videoParticipantSubscription.dispose();
            videoParticipantSubscription = null;
            Logger.debug(LOG_TAG, "video participant polling canceled");
        }
    }

    /**
     * Does nothing without a live cost poll. Both final cost statuses and a new pollVisitCost call
     * come through here.
     */
    private void cancelVisitCostPolling() {
        if (visitCostSubscription != null && !visitCostSubscription.isDisposed()) {
            visitCostSubscription.dispose();
            visitCostSubscription = null;
            Logger.debug(LOG_TAG, "canceled visit cost polling");
        }
    }

    /**
     * Resets the per-visit tracking fields, but only when a live status poll is disposed.
     * pendingIntent and pendingStartVisitCallback survive, because acceptTransfer cancels polling
     * first and then resumes it with those values.
     */
    private void cancelVisitPolling() {
        Logger.debug(LOG_TAG, "Canceling visit polling...");
        if (visitPollSubscription != null && !visitPollSubscription.isDisposed()) {
            visitPollSubscription.dispose();
            visitPollSubscription = null;
            lastTransferProvider = null;
            lastPatientsAheadOfYou = null;
            lastDisposition = null;
            lastChatOrdinal = null;
            suggestionPrompted = false;
            phoneVisitConnected = false;
            Logger.debug(LOG_TAG, "canceled visit polling");
        }
    }

    /**
     * Unpacks the consumer into its encrypted id, its phone number (used as the context's callback
     * number) and a VisitConsumer wrapper for the general form below.
     */
    private void fetchVisitContext(@NonNull final Consumer consumer,
                                   @Nullable final ProviderInfo providerInfo,
                                   @Nullable final OnDemandSpecialty onDemandSpecialty,
                                   @Nullable final Appointment appointment,
                                   @NonNull final SDKCallback<VisitContext, SDKError> sdkCallback) {
        ConsumerImpl consumerImpl = (ConsumerImpl) consumer;
        fetchVisitContext(consumerImpl.getId().getEncryptedId(),
                consumer.getPhone(),
                new VisitConsumer(consumerImpl),
                providerInfo,
                onDemandSpecialty,
                appointment,
                sdkCallback);
    }

    /**
     * Fetches visit configuration from the SDK base link. Provider, specialty and appointment are
     * each sent as an encrypted id or null. On success the returned context is filled with local
     * values the response lacks: consumer, callback number, proposed coupon from the appointment's
     * cost, provider name, the multi-participant setting and whether it is a specialty visit.
     */
    private void fetchVisitContext(@NonNull String encryptedConsumerId,
                                   @Nullable final String callbackNumber,
                                   @NonNull final VisitConsumer visitConsumer,
                                   @Nullable final ProviderInfo providerInfo,
                                   @Nullable final OnDemandSpecialty onDemandSpecialty,
                                   @Nullable final Appointment appointment,
                                   @NonNull final SDKCallback<VisitContext, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "getVisitContext (internal) starting");
        final String url = getSdk().getBaseLink("visitConfiguration").getUrl();
        String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader));
        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        api.getVisitContext(authHeader,
                getEndpointPath(url),
                encryptedConsumerId,
                providerInfo != null ? ((AbsIdEntity) providerInfo).getId().getEncryptedId() : null,
                onDemandSpecialty != null ? ((AbsIdEntity) onDemandSpecialty).getId().getEncryptedId() : null,
                appointment != null ? ((AbsIdEntity) appointment).getId().getEncryptedId() : null,
                getSdk().getIgnorePropagation())
                .enqueue(new CallbackAdapter<VisitContextWrapper, SDKErrorImpl>(sdkCallback) {
                    @Override
                    public void onResponse(@NonNull Call<VisitContextWrapper> call, @NonNull Response<VisitContextWrapper> response) {
                        if (response.isSuccessful()) {
                            VisitContextImpl context = response.body().getVisitContext();
                            context.setVisitConsumer(visitConsumer);
                            context.setCallbackNumber(callbackNumber);
                            if (null != appointment) {
                                context.setProposedCouponCode(appointment.getCost().getProposedCouponCode());
                            }
                            if (null != providerInfo) {
                                context.setProviderName(providerInfo.getFullName());
                            }
                            context.setMultipleVideoParticipantsEnabled(getSdk().getConfiguration().isMultipleVideoParticipantsEnabled());
                            context.setOnDemandSpecialtyVisit(onDemandSpecialty != null);
                        }
                        // The adapter's default handling runs for both outcomes, after the context
                        // has been filled in on success.
                        super.onResponse(call, response);
                    }
                });
    }

    /**
     * Creates a new visit from the context after the same validation that validateVisitContext
     * offers publicly. Validation problems go to onValidationFailure and no request is sent.
     */
    private void createVisit(@NonNull final VisitContext visitContext, @NonNull final SDKValidatedCallback<Visit, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "createVisit starting");
        final String url = getSdk().getBaseLink("buildVisit").getUrl();
        final String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader));
        Map<String, String> validationMessages = new HashMap<>();
        validateVisitContext(visitContext, validationMessages);
        if (!validationMessages.isEmpty()) {
            sdkCallback.onValidationFailure(validationMessages);
            return;
        }
        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        final VisitContextImpl visitContextImpl = (VisitContextImpl) visitContext;
        final VisitRequest request = visitContextImpl.getVisitRequest();
        // The propagation setting is written onto the context's own request object, so the context
        // reflects it afterwards.
        request.setIgnorePropagation(getSdk().getIgnorePropagation());
        api.createVisit(authHeader, getEndpointPath(url), request)
                .enqueue(new CallbackAdapter<VisitWrapper, SDKErrorImpl>(sdkCallback) {
                    @Override
                    public void onResponse(Call<VisitWrapper> call, Response<VisitWrapper> response) {
                        if (response.isSuccessful()) {
                            // begin polling for the visit cost right away
                            VisitImpl visit = response.body().getVisit();
                            // The context stays attached to the created visit, and the visit
                            // reaches the caller only after pollVisitCost settles.
                            visit.setVisitContext(visitContextImpl);
                            pollVisitCost(visit, sdkCallback);
                        } else {
                            super.onResponse(call, response);
                        }
                    }
                });
    }

    /**
     * Same sequence as createVisit but sends an update request, used when the context already has
     * an appointment.
     */
    private void updateVisit(@NonNull final VisitContext visitContext, @NonNull final SDKValidatedCallback<Visit, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "updateVisit starting");
        final String url = getSdk().getBaseLink("buildVisit").getUrl();
        final String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader));
        Map<String, String> validationMessages = new HashMap<>();
        validateVisitContext(visitContext, validationMessages);
        if (!validationMessages.isEmpty()) {
            sdkCallback.onValidationFailure(validationMessages);
            return;
        }
        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        final VisitContextImpl visitContextImpl = (VisitContextImpl) visitContext;
        final VisitRequest request = visitContextImpl.getVisitRequest();
        request.setIgnorePropagation(getSdk().getIgnorePropagation());
        api.updateVisit(authHeader, getEndpointPath(url), request)
                .enqueue(new CallbackAdapter<VisitWrapper, SDKErrorImpl>(sdkCallback) {
                    @Override
                    public void onResponse(Call<VisitWrapper> call, Response<VisitWrapper> response) {
                        if (response.isSuccessful()) {
                            // begin polling for the visit cost right away
                            VisitImpl visit = response.body().getVisit();
                            visit.setVisitContext(visitContextImpl);
                            pollVisitCost(visit, sdkCallback);
                        } else {
                            super.onResponse(call, response);
                        }
                    }
                });
    }

    /**
     * The tick count is ignored, and the auth header is read again on every tick.
     */
    private io.reactivex.ObservableSource<VisitCostWrapper> fetchVisitCost(VisitAPI visitAPI, String visitCostUrl, long retries, Long tick) throws Exception {
        // retry(retries) resubscribes to this one request after an error, so each tick makes at
        // most retries + 1 attempts before the error reaches the poll.
        return visitAPI.getVisitCost(getAuthHeader(visitCostUrl), getEndpointPath(visitCostUrl)).retry(retries);
    }

    /**
     * Handles one cost poll result. A null wrapper, cost or calculation status is ignored, and so
     * is any status other than FAILED or FINISHED, so polling goes on. FAILED stops polling and
     * reports a null visit with reason COST_CALCULATION_FAILED. FINISHED stops polling, stores the
     * cost on the visit and reports it.
     */
    private void handleVisitCostResponse(VisitImpl visit, SDKCallback sdkCallback, VisitCostWrapper visitCostWrapper) throws Exception {
        if (null != visitCostWrapper) {
            VisitCostImpl visitCost = visitCostWrapper.getVisitCost();
            if (null != visitCost && visitCost.getCalculationStatus() != null) {
                switch (visitCost.getCalculationStatus()) {
                    case "FAILED":
                        Logger.debug(LOG_TAG, "visit cost calc failed - check app server");
                        cancelVisitCostPolling();
                        SDKErrorImpl errorImpl = new SDKErrorImpl();
                        errorImpl.setErrorReason("COST_CALCULATION_FAILED");
                        sdkCallback.onResponse(null, errorImpl);
                        break;
                    case "FINISHED":
                        Logger.debug(LOG_TAG, "visit cost calc finished");
                        cancelVisitCostPolling();
                        visit.setVisitCost(visitCost);
                        sdkCallback.onResponse(visit, null);
                        break;
                    default:
                        Logger.debug(LOG_TAG, "visit cost calc still running");
                        break;
                }
            }
        }
    }

    /**
     * Validates and sends the start request, then begins status polling. All problems are
     * collected before anything is sent: an address is checked only when one is given, a required
     * payment method must be present, and with multiple video participants enabled the invite
     * count must not exceed the configured maximum. For example, a maximum of 2 with 3 invite
     * emails yields an "inviteEmails" entry.
     */
    private void startVisitInternal(@NonNull final VisitImpl visit,
                                    @Nullable final PaymentMethod paymentMethod,
                                    @Nullable Address visitAddress,
                                    @Nullable final Intent previousActivityBackIntent,
                                    @NonNull final StartVisitCallback callback) {
        Logger.debug(LOG_TAG, "startVisitInternal starting");
        String startVisitUrl = visit.getLink("startVisit").getUrl();
        String authHeader = getAuthHeader(startVisitUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent(visit, "startVisit"));
        Map<String, String> validationMessages = new HashMap<>();
        if (null != visitAddress) {
            ApiUtil.validateAddress(getSdk().getConfiguration().isConsumerAddressRequired(),
                    false,
                    visitAddress,
                    getSdk().getConfiguration().isMultiCountry(),
                    validationMessages,
                    "visit.location");
        }
        if (visit.requiresPaymentMethod() && paymentMethod == null) {
            validationMessages.put("visitPaymentMethod", "MISSING_PREREQ");
        }
        final Set<String> invitees = visit.getInviteEmails();
        if (getSdk().getConfiguration().isMultipleVideoParticipantsEnabled() && invitees != null &&
                invitees.size() > getSdk().getConfiguration().getMaxVideoInvites()) {
            validationMessages.put("inviteEmails", "FIELD_INVALID_VALUE");
        }

        if (!validationMessages.isEmpty()) {
            logValidationMessages("startVisitInternal", validationMessages);
            callback.onValidationFailure(validationMessages);
            return;
        }

        VisitAPI api = apiFactory.createApi(startVisitUrl, VisitAPI.class);
        DeviceInfo deviceInfo = new DeviceInfo(getSdk().getApplicationContext());
        api.startVisit(authHeader,
                getEndpointPath(startVisitUrl),
                ((AbsIdEntity) visit.getConsumer()).getId().getEncryptedId(),
                visit.getId().getEncryptedId(),
                visitAddress != null ? visitAddress.getAddress1() : null,
                visitAddress != null ? visitAddress.getAddress2() : null,
                visitAddress != null ? visitAddress.getCity() : null,
                visitAddress != null ? visitAddress.getState().getCode() : null,
                visitAddress != null ? visitAddress.getZipCode() : null,
                deviceInfo.getDeviceModel(),
                deviceInfo.getOsVersion(),
                deviceInfo.getAppVersion(),
                deviceInfo.getSdkVersion(),
                visit.isFirstAvailableVisit() && visit.isFirstAvailableMatch() || "ASK_ME_TRANSFER".equals(visit.getSuggestionType()),
                invitees,
                ((AbsIdEntity) visit.getAssignedProvider()).getId().getEncryptedId(),
                visit.getFirstAvailableSearchStartTime() != null ? ApiUtil.formatDate(visit.getFirstAvailableSearchStartTime(), TimeZone.getDefault()) : null,
                visit.getFirstAvailableSearchEndTime() != null ? ApiUtil.formatDate(visit.getFirstAvailableSearchEndTime(), TimeZone.getDefault()) : null,
                visit.getVisitOptions(),
                "PEXIP")
                .enqueue(new CallbackAdapter<Void, SDKErrorImpl>(callback) {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            Logger.debug(LOG_TAG, "startVisit success, starting polling");
                            // Polling starts only after the server accepts the start. On failure
                            // the adapter reports the error and no poll is created, so startVisit
                            // can be called again.
                            pollVisitStatus(visit, previousActivityBackIntent, callback);
                            getSdk().remoteLog("starting video visit", visit.getId().getEncryptedId(), "engagement");
                        } else {
                            super.onResponse(call, response);
                        }
                    }
                });
    }

    /**
     * Watches a started visit until it resolves or a provider connects. Each tick fetches the
     * visit with lastChatOrdinal, and a failed request goes to onPollFailure and becomes an empty
     * result. Each update falls into one of three branches: a resolved disposition reports the end
     * and stops polling; a connected provider launches or reports by modality; otherwise the
     * waiting-room count, transfer offers, suggestions, chat and disposition are tracked through
     * the "last seen" fields.
     */
    private void pollVisitStatus(@NonNull final VisitImpl visit,
                                 @Nullable final Intent previousActivityBackIntent,
                                 @NonNull final StartVisitCallback callback) {
        final int intervalMillis = getSdk().getApplicationContext().getResources().getInteger(R.integer.awsdk_visit_status_poll_interval_ms);
        Logger.debug(LOG_TAG, "startVisitStatusPolling starting - interval = " + intervalMillis);
        // The cost is captured once when polling begins, and every polled copy is given this same
        // cost.
        final VisitCost visitCost = visit.getVisitCost();
        final String href = visit.getHref();
        final VisitAPI api = apiFactory.createApi(href, VisitAPI.class);

        this.visitPollSubscription = io.reactivex.Observable.interval(0L, intervalMillis, TimeUnit.MILLISECONDS,
                io.reactivex.schedulers.Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .flatMap(new io.reactivex.functions.Function<Long, io.reactivex.ObservableSource<VisitWrapper>>() {
                    @Override
                    public io.reactivex.ObservableSource<VisitWrapper> apply(Long tick) throws Exception {
                        Logger.debug(LOG_TAG, "Sending visit poll request");
                        final String authHeader = getAuthHeader(href);
                        return api.getVisitRx(authHeader, getEndpointPath(href),
                                lastChatOrdinal, false)
                                .onErrorResumeNext(new io.reactivex.functions.Function<Throwable, io.reactivex.ObservableSource<? extends VisitWrapper>>() {
                                    @Override
                                    public io.reactivex.ObservableSource<? extends VisitWrapper> apply(Throwable e) throws Exception {
                                        Logger.debug(LOG_TAG, "visit poll failed, notifying callback. returning empty.");
                                        callback.onPollFailure(e);
                                        return io.reactivex.Observable.empty();
                                    }
                                });
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<VisitWrapper>() {
                    @Override
                    public void accept(VisitWrapper visitWrapper) throws UnsupportedVideoPlatformException {
                        if (null != visitWrapper) {
                            Logger.debug(LOG_TAG, "Received updated visit from poll");
                            VisitImpl updatedVisit = visitWrapper.getVisit();
                            // copy local state from the original visit
                            updatedVisit.copyFrom(visit);
                            updatedVisit.setVisitCost(visitCost);
                            if (updatedVisit.isDispositionResolved()) {
                                Logger.debug(LOG_TAG, "disposition resolved - calling back - end reason = " +
                                        updatedVisit.getEndReason());
                                ProviderImpl postVisitTransferProvider = updatedVisit.getDeclineAndTransferProvider();
                                // A decline-and-transfer provider becomes an offer only when it
                                // differs from the last transfer provider. The offer is set on the
                                // caller's original visit object, and the pending intent and
                                // callback are saved so acceptTransfer can resume polling.
                                if (null != postVisitTransferProvider && !postVisitTransferProvider.equals(lastTransferProvider)) {
                                    VisitTransferImpl transfer = new VisitTransferImpl();
                                    transfer.setProvider(postVisitTransferProvider);
                                    transfer.setQuick(updatedVisit.isDeclineAndTransferQuick());
                                    visit.setDeclineAndTransfer(transfer);
                                    pendingStartVisitCallback = callback;
                                    pendingIntent = previousActivityBackIntent;
                                    Logger.debug(LOG_TAG, "Found manual transfer to provider - " + postVisitTransferProvider.getFullName());
                                } else if (null != postVisitTransferProvider) {
                                    Logger.debug(LOG_TAG, "Manual transfer to provider is equal to last transfer - " + postVisitTransferProvider.getFullName());
                                }
                                // The end is reported whether or not a transfer was found.
                                // cancelVisitPolling then resets lastTransferProvider and the
                                // other tracking fields.
                                callback.onStartVisitEnded(updatedVisit.getEndReason());
                                cancelVisitPolling();
                            } else if (updatedVisit.isProviderConnected()) {
                                // Video and chat visits are handed a launch intent built from the
                                // polled visit, after which polling stops. A connected provider
                                // with any other modality type produces no callback, and polling
                                // continues.
                                if ("VIDEO".equals(updatedVisit.getModality().getModalityType())) {
                                    Logger.debug(LOG_TAG, "provider connected - video visit");
                                    Intent launchIntent = getSdk().makeConsumerVisitIntent(updatedVisit, previousActivityBackIntent);
                                    //clear pending transfer
                                    pendingStartVisitCallback = null;
                                    pendingIntent = null;
                                    callback.onProviderEntered(launchIntent);
                                    cancelVisitPolling();

                                } else if ("CHAT".equals(updatedVisit.getModality().getModalityType())) {
                                    Logger.debug(LOG_TAG, "provider connected - chat visit");
                                    Intent launchIntent = getSdk().makeConsumerVisitIntent(updatedVisit, previousActivityBackIntent);
                                    //clear pending transfer
                                    pendingStartVisitCallback = null;
                                    pendingIntent = null;
                                    callback.onProviderEntered(launchIntent);
                                    cancelVisitPolling();

                                } else if ("PHONE".equals(updatedVisit.getModality().getModalityType())) {
                                    // A phone visit keeps polling after the provider connects, and
                                    // this flag keeps onProviderEntered to one call per visit.
                                    // cancelVisitPolling resets it.
                                    if (!phoneVisitConnected) {
                                        Logger.debug(LOG_TAG, "provider connected - phone visit");
                                        pendingStartVisitCallback = null;
                                        pendingIntent = null;
                                        // A phone visit has no launch screen, so the caller's own
                                        // back intent is passed on, and polling keeps running
                                        // after this report.
                                        callback.onProviderEntered(previousActivityBackIntent);
                                        phoneVisitConnected = true;
                                    }
                                }
                            } else {
                                Integer nextPatientsAheadOfYou = updatedVisit.getPatientsAheadOfYou();
                                // Reports on the first waiting poll and then only when the count
                                // changes. For example, polled counts 3, 3, 2 report 3 and then 2.
                                if (lastPatientsAheadOfYou == null || !Objects.equals(lastPatientsAheadOfYou, nextPatientsAheadOfYou)) {
                                    Logger.debug(LOG_TAG, "waiting room count changed to " +
                                            nextPatientsAheadOfYou + " - calling back");
                                    callback.onPatientsAheadOfYouCountChanged(nextPatientsAheadOfYou);
                                    lastPatientsAheadOfYou = nextPatientsAheadOfYou;
                                }
                                boolean acceptedByMember = updatedVisit.isAcceptedByMember();
                                boolean activelyTriggered = updatedVisit.isSuggested();
                                Logger.debug(LOG_TAG, "FFA - accepted by Member:" + acceptedByMember + " isSuggested: " + activelyTriggered + " Suggest Cache: " + suggestionPrompted);

                                // keep the suggestion cache only while a suggestion is still active
                                suggestionPrompted = suggestionPrompted && activelyTriggered;

                                // Check for a Suggested Transfer and prompt the Member if it is different,
                                ProviderImpl transferProvider = updatedVisit.getSuggestedTransferProvider();

                                // A suggested transfer takes precedence over a
                                // find-first-available suggestion in the same poll. The same
                                // provider as last time is only logged, so the member is prompted
                                // once per offered provider.
                                if (null != transferProvider) {
                                    if (null != lastTransferProvider && lastTransferProvider.equals(transferProvider)) {
                                        Logger.debug(LOG_TAG, "Suggested transfer to provider is equal to last transfer- " + transferProvider.getFullName());
                                    } else {
                                        // The new provider is remembered, the offer is set on the
                                        // caller's visit, and the pending intent and callback are
                                        // saved before the member is prompted.
                                        lastTransferProvider = transferProvider;
                                        VisitTransferImpl transfer = new VisitTransferImpl();
                                        transfer.setProvider(transferProvider);
                                        transfer.setQuick(updatedVisit.isSuggestedTransferQuick());
                                        visit.setSuggestedTransfer(transfer);
                                        pendingStartVisitCallback = callback;
                                        pendingIntent = previousActivityBackIntent;
                                        Logger.debug(LOG_TAG, "Found suggested transfer to provider - " + transferProvider.getFullName());
                                        callback.onSuggestedTransfer();
                                    }
                                } else if (updatedVisit.isSuggested() && !suggestionPrompted && !updatedVisit.isAcceptedByMember()) {
                                    Logger.debug(LOG_TAG, "FFA - suggestion triggered.");
                                    suggestionPrompted = true;
                                    visit.setSuggestionType(updatedVisit.getSuggestionType());
                                    callback.onSuggestFindFirstAvailable();
                                } else {
                                    // With no offer and no new suggestion, the remembered provider
                                    // is dropped, so a later offer of the same provider prompts
                                    // again.
                                    if (lastTransferProvider != null) {
                                        lastTransferProvider = null;
                                        Logger.debug(LOG_TAG, "Resetting last polled Provider");
                                    }
                                }

                                // A non-empty chat report is passed on when its last ordinal
                                // differs from the stored one. For example, ordinals 5 and then 5
                                // report once, and the stored 5 is sent with the next poll
                                // request.
                                if (updatedVisit.getChatReport() != null &&
                                        !updatedVisit.getChatReport().getChatItems().isEmpty() &&
                                        (lastChatOrdinal == null || !lastChatOrdinal.equals(updatedVisit.getChatReport().getLastOrdinal()))) {
                                    lastChatOrdinal = updatedVisit.getChatReport().getLastOrdinal();
                                    Logger.debug(LOG_TAG, "found chat report.  last ordinal =  " + lastChatOrdinal);
                                    callback.onChat(updatedVisit.getChatReport());
                                }
                                // The disposition is only tracked for logging and does not change
                                // what is called back.
                                String disposition = updatedVisit.getDisposition();
                                if (lastDisposition == null || !lastDisposition.equals(disposition)) {
                                    Logger.debug(LOG_TAG, "disposition changed to " + disposition);
                                    lastDisposition = disposition;
                                }
                            }
                        } else {
                            Logger.debug(LOG_TAG, "poll - visit null for some reason");
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) {
                        // call failed, just give up
                        new CallbackAdapter<>(callback).onFailure(null, throwable);
                    }
                });
    }

    /**
     * Asks the matchmaker for a provider. The search start time is stamped on whichever member of
     * the pair is set, and the validation field name follows that choice; with neither set the
     * name stays empty. A response with a body means a provider was found at once and is recorded.
     * An empty successful response starts polling instead.
     */
    private void requestMatchmaking(@NonNull final Pair<VisitImpl, VisitContextImpl> pair,
                                    @NonNull VisitConsumer consumer,
                                    @NonNull MatchmakerRequest request,
                                    @NonNull final MatchmakerCallback matchmakerCallback) {
        String triggerEventFieldName = "";
        VisitImpl visit = pair.first;
        VisitContextImpl visitContext = pair.second;
        if (null != visit) {
            visit.setFirstAvailableSearchStartTime(new Date());
            triggerEventFieldName = "visit.onDemandSpecialty";
        } else if (null != visitContext) {
            visitContext.setFirstAvailableSearchStartTime(new Date());
            triggerEventFieldName = "visitContext.onDemandSpecialty";
        }
        final String url = consumer.getLink("matchmaker").getUrl();
        final String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent(consumer, "matchmaker"),
                new ApiUtil.ValueCheckEvent(triggerEventFieldName, !TextUtils.isEmpty(request.getOnDemandSpecialtyId())));
        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        api.startMatchmaking(authHeader, getEndpointPath(url), request)
                .enqueue(new CallbackAdapter<MatchmakingStatusWrapper, SDKErrorImpl>(matchmakerCallback) {
                    @Override
                    public void onResponse(Call<MatchmakingStatusWrapper> call, Response<MatchmakingStatusWrapper> response) {
                        if (response.isSuccessful()) {
                            MatchmakingStatusWrapper matchmakingStatusWrapper = response.body();
                            if (null != matchmakingStatusWrapper) {
                                // the matchmaker found a provider right away
                                MatchmakingStatus status = matchmakingStatusWrapper.getMatchmakingStatus();
                                // The immediate-match path reads the provider's name without a
                                // null check, so the body is expected to carry a provider.
                                Provider provider = status.getProvider();
                                Logger.debug(LOG_TAG, "startMatchmaking - found provider right away - " +
                                        provider.getFullName());
                                // we're done here
                                recordMatchedProvider(pair, provider, status.isFirstAvailableMatch());
                                matchmakerCallback.onProviderFound(provider);
                            } else {
                                Logger.debug(LOG_TAG, "startMatchmaking call success, starting polling");
                                // start polling
                                pollMatchmaking(pair, url, request, matchmakerCallback);
                            }
                        } else {
                            super.onResponse(call, response);
                        }
                    }
                });
    }

    /**
     * Polls the matchmaker with the original request's practice, provider types and specialty,
     * each request retried up to the resource-configured count. Only statuses that
     * isNewMatchmakingStatus treats as new are acted on. A provider with a null or
     * PROVIDER_ACCEPTED status ends polling and is recorded; PROVIDER_LIST_EXHAUSTED ends polling;
     * anything else is logged and polling continues.
     */
    private void pollMatchmaking(@NonNull final Pair<VisitImpl, VisitContextImpl> pair,
                                 @NonNull final String url,
                                 @NonNull final MatchmakerRequest request,
                                 @NonNull final MatchmakerCallback matchmakerCallback) {
        final int intervalMillis = getSdk().getApplicationContext().getResources().getInteger(R.integer.awsdk_matchmaker_poll_interval_ms);
        final long retries = getSdk().getApplicationContext().getResources().getInteger(R.integer.awsdk_matchmaker_poll_retries);
        Logger.debug(LOG_TAG, "startMatchmakerPolling starting - interval = " + intervalMillis + ". retries = " + retries);

        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        lastMatchmakingStatus = null;
        lastMatchedProvider = null;
        matchmakerSubscription = io.reactivex.Observable.interval(0L, intervalMillis, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .flatMap(new io.reactivex.functions.Function<Long, io.reactivex.ObservableSource<MatchmakingStatusWrapper>>() {
                    @Override
                    public io.reactivex.ObservableSource<MatchmakingStatusWrapper> apply(Long tick) throws Exception {
                        Logger.debug(LOG_TAG, "Sending matchmaker poll request");
                        final String authHeader = getAuthHeader(url);
                        // Null is passed as the third query value on every matchmaker poll.
                        return api.getMatchmakingStatus(authHeader, getEndpointPath(url), null, request.getPracticeId(),
                                request.getProviderTypes(), request.getOnDemandSpecialtyId()).retry(retries);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<MatchmakingStatusWrapper>() {
                    @Override
                    public void accept(MatchmakingStatusWrapper matchmakingStatusWrapper) {
                        if (null != matchmakingStatusWrapper) {
                            Logger.debug(LOG_TAG, "Received updated matchmaking status from poll");
                            MatchmakingStatus status = matchmakingStatusWrapper.getMatchmakingStatus();
                            String matchmakingStatus = status.getStatus();
                            Provider matchedProvider = status.getProvider();

                            if (isNewMatchmakingStatus(status)) {
                                // record these for next time
                                lastMatchmakingStatus = matchmakingStatus;
                                lastMatchedProvider = matchedProvider;

                                // For example, status null with provider A, or PROVIDER_ACCEPTED
                                // with A, ends the search with A. CONTACTING_PROVIDER with A only
                                // updates the recorded values.
                                if (matchedProvider != null && (matchmakingStatus == null || "PROVIDER_ACCEPTED".equals(matchmakingStatus))) {
                                    // a null status means the provider was found
                                    Logger.debug(LOG_TAG, "matchmaker - provider accepted - " + matchedProvider.getFullName());
                                    // we found the provider we want.  we're done here
                                    cancelMatchmakerPolling();
                                    recordMatchedProvider(pair, matchedProvider, status.isFirstAvailableMatch());
                                    matchmakerCallback.onProviderFound(matchedProvider);

                                } else if ("PROVIDER_LIST_EXHAUSTED".equals(matchmakingStatus)) {
                                    Logger.debug(LOG_TAG, "matchmaker - provider list exhausted");
                                    // we've exhausted the list, no provider was found
                                    cancelMatchmakerPolling();
                                    matchmakerCallback.onProviderListExhausted();
                                } else {
                                    Logger.debug(LOG_TAG, "unhandled matchmaker status: " + matchmakingStatus);
                                }
                            }
                        } else {
                            Logger.debug(LOG_TAG, "poll - matchmaking status null for some reason");
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) {
                        // call failed, just give up
                        cancelMatchmakerPolling();

                        // A 410 response from the server is reported as onRequestGone. Any other
                        // error, including one left after retries, goes through the adapter's
                        // failure path. Polling has already been cancelled in both cases.
                        if (throwable instanceof HttpException &&
                                ((HttpException) throwable).code() == HttpURLConnection.HTTP_GONE) {
                            Logger.debug(LOG_TAG, "matchmaker request GONE from server");
                            matchmakerCallback.onRequestGone();
                        } else {
                            new CallbackAdapter<>(matchmakerCallback).onFailure(null, throwable);
                        }
                    }
                });
    }

    /**
     * The context takes precedence when both members of the pair are set. A context stores only
     * the provider's encrypted id, while a visit stores the provider object. The end time pairs
     * with the start time from requestMatchmaking, and startVisitInternal sends both.
     * firstAvailableMatch receives status.isFirstAvailableMatch().
     */
    private void recordMatchedProvider(@NonNull final Pair<VisitImpl, VisitContextImpl> pair,
                                       @NonNull Provider provider,
                                       boolean firstAvailableMatch) {
        // Called both for an immediate match and for a match found by polling, each time after the
        // start time was stamped in requestMatchmaking.
        VisitImpl visit = pair.first;
        VisitContextImpl visitContext = pair.second;
        if (null != visitContext) {
            visitContext.setProviderId(((AbsIdEntity) provider).getId().getEncryptedId());
            visitContext.setFirstAvailableSearchEndTime(new Date());
            visitContext.setFirstAvailableMatch(firstAvailableMatch);
        } else if (null != visit) {
            visit.setAssignedProvider((ProviderImpl) provider);
            visit.setFirstAvailableSearchEndTime(new Date());
            visit.setFirstAvailableMatch(firstAvailableMatch);

        }
    }

    private boolean isNewMatchmakingStatus(@NonNull final MatchmakingStatus matchmakingStatus) {
        // we consider a status "new" (and worthy of calling back to the caller) in two circumstances:
        // if the status has changed from the last poll, regardless
        // if the status remains the same, ONLY if it is a status that indicates that we are still waiting for a
        // provider AND the matched provider has changed.

        // determine if the status has changed
        boolean statusChanged = lastMatchmakingStatus == null ||
                !lastMatchmakingStatus.equals(matchmakingStatus.getStatus());

        // For example, after CONTACTING_PROVIDER with provider A, a second CONTACTING_PROVIDER
        // with B is new, the same status with A is not, and the same status with no provider is
        // not. A different status, including null after a non-null one, is always new, and so is
        // the first poll of a run.
        boolean statusIsIntermediate = Arrays.asList(MATCHMAKING_WAIT_STATUSES).contains(matchmakingStatus.getStatus());
        boolean changedProvider = lastMatchedProvider == null ||
                (matchmakingStatus.getProvider() != null && !matchmakingStatus.getProvider().equals(lastMatchedProvider));
        return statusChanged || (statusIsIntermediate && changedProvider);
    }

    /**
     * Stops local matchmaker polling before sending the cancel request, so polling ends even if
     * the request fails.
     */
    private void cancelMatchmakingRequest(@NonNull final String matchmakerUrl,
                                          @NonNull final SDKCallback<Void, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "cancelMatchmaking started");
        final String authHeader = getAuthHeader(matchmakerUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader));
        cancelMatchmakerPolling();
        VisitAPI api = apiFactory.createApi(matchmakerUrl, VisitAPI.class);
        api.cancelMatchmaking(authHeader, getEndpointPath(matchmakerUrl)).enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Polls the guest participant resource with the default auth header, starting immediately and
     * then once per interval. A failed request goes to onPollFailure and is swallowed. An error in
     * handling a result cancels the poll and reports the failure.
     */
    private void handleVideoParticipantUpdate(VideoParticipantImpl responseVideoParticipant,
                                              Intent previousActivityBackIntent,
                                              StartConferenceCallback startConferenceCallback) {
        final int intervalMillis = getSdk().getApplicationContext().getResources().getInteger(R.integer.awsdk_visit_status_poll_interval_ms);
        Logger.debug(LOG_TAG, "startGuestConference starting - interval = " + intervalMillis);
        final String href = responseVideoParticipant.getHref();
        final VisitAPI api = apiFactory.createApi(href, VisitAPI.class);
        videoParticipantSubscription = io.reactivex.Observable.interval(0L, intervalMillis, TimeUnit.MILLISECONDS,
                io.reactivex.schedulers.Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .flatMap(new io.reactivex.functions.Function<Long, io.reactivex.ObservableSource<VideoParticipantWrapper>>() {
                    @Override
                    public io.reactivex.ObservableSource<VideoParticipantWrapper> apply(Long tick) throws Exception {
                        Logger.debug(LOG_TAG, "Sending video participant poll request");
                        return api.getVideoParticipant(getDefaultAuthHeader(),
                                getEndpointPath(href))
                                .onErrorResumeNext(e -> {
                                    Logger.debug(LOG_TAG, "video participant poll failed, notifying callback." +
                                            " returning empty");
                                    startConferenceCallback.onPollFailure(e);
                                    return io.reactivex.Observable.empty();
                                });
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(updatedVideoParticipantWrapper -> pollVideoParticipant(previousActivityBackIntent, startConferenceCallback, updatedVideoParticipantWrapper),
                        throwable -> {
                            cancelVideoParticipantPolling();
                            new CallbackAdapter<>(startConferenceCallback).onFailure(null, throwable);
                        });
    }

    /**
     * Acts only on the final participant statuses "Started", "Ended" and "Cancelled", each of
     * which stops polling before calling back. Any other status lets polling continue. For
     * "Started" the launch intent is built first, so a failure there reaches the poll's error
     * handler instead.
     */
    private void pollVideoParticipant(Intent previousActivityBackIntent,
                                      StartConferenceCallback startConferenceCallback,
                                      VideoParticipantWrapper updatedVideoParticipantWrapper) throws Exception {
        if (null != updatedVideoParticipantWrapper) {
            VideoParticipantImpl updatedVideoParticipant = updatedVideoParticipantWrapper.getVideoParticipant();
            Logger.debug(LOG_TAG,
                    String.format("Received updated video participant from poll. status = %s",
                            updatedVideoParticipant.getStatus()));
            if ("Started".equals(updatedVideoParticipant.getStatus())) {
                Intent launchIntent = getSdk().makeGuestVideoVisitIntent(updatedVideoParticipant, previousActivityBackIntent);
                cancelVideoParticipantPolling();
                startConferenceCallback.onConferenceStarted(launchIntent);
            } else if ("Ended".equals(updatedVideoParticipant.getStatus())) {
                cancelVideoParticipantPolling();
                startConferenceCallback.onConferenceEnded();
            } else if ("Cancelled".equals(updatedVideoParticipant.getStatus())) {
                cancelVideoParticipantPolling();
                startConferenceCallback.onConferenceCanceled();
            }
        } else {
            Logger.debug(LOG_TAG, "poll - video participant null for some reason");
        }
    }

    // suggestionType: 20 = suggested transfer, 10 = decline and transfer
    private void acceptTransfer(@NonNull final Visit visit,
                                @NonNull final VisitTransferCallback visitTransferCallback,
                                final int suggestionType) {

        // Status polling stops first, which keeps the pending intent and callback. The chosen
        // offer must exist on the visit: the suggested offer for 20, the decline-and-transfer
        // offer otherwise.
        Logger.debug(LOG_TAG, "AcceptTransfer started");
        cancelVisitPolling();
        String url = ((VisitImpl) visit).getLink("acceptTransferVisitSuggestion").getUrl();
        String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent((AbsSDKEntity) visit, "acceptTransferVisitSuggestion"),
                new TransferableVisitRule(visit, suggestionType));

        if (20 == suggestionType) {
            VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
            Logger.debug(LOG_TAG, "Accepting suggested transfer");
            api.acceptTransferVisitSuggestion(authHeader, getEndpointPath(url))
                    .enqueue(new CallbackAdapter<VisitWrapper, SDKErrorImpl>(visitTransferCallback) {
                        @Override
                        public void onFailure(Call<VisitWrapper> call, Throwable t) {
                            // The adapter reports the failure first, and then status polling
                            // resumes with the saved pending values.
                            super.onFailure(call, t);
                            Logger.debug(LOG_TAG, "Accept suggested transfer failed");
                            //Resume Polling after failure
                            pollVisitStatus((VisitImpl) visit, pendingIntent, pendingStartVisitCallback);
                        }

                        @Override
                        public void onResponse(Call<VisitWrapper> call, Response<VisitWrapper> response) {
                            if (response.isSuccessful()) {
                                Logger.debug(LOG_TAG, "Suggested transfer successful.");
                                retrieveTransferContext(visit, visitTransferCallback, suggestionType);
                            } else {
                                // A 409 response carries the server's current visit in its error
                                // body. Its remaining transfer offers are rebuilt, and the caller
                                // is handed either that visit or, when no provider remains, a
                                // provider-unavailable report.
                                if (response.code() == HttpURLConnection.HTTP_CONFLICT) {
                                    // on conflict the error body carries the current visit
                                    if (response.errorBody() != null) {
                                        Logger.debug(LOG_TAG, "Suggested transfer returned conflict");
                                        try {
                                            // The error body is decoded with a fresh Gson
                                            // converter into the same VisitWrapper shape a
                                            // successful poll returns.
                                            VisitImpl conflictVisit = ((VisitWrapper) retrofit2.converter.gson.GsonConverterFactory.create().responseBodyConverter(VisitWrapper.class, null, null)
                                                    .convert(response.errorBody())).getVisit();
                                            // The decoded visit takes the local state and the
                                            // current cost from the caller's visit before its
                                            // offers are rebuilt.
                                            conflictVisit.copyFrom((VisitImpl) visit);
                                            conflictVisit.setVisitCost(visit.getVisitCost());
                                            buildTransferOffers(conflictVisit);

                                            // A decline-and-transfer provider is preferred; the
                                            // suggested transfer provider is used only when none
                                            // is present.
                                            ProviderImpl declineTransferProvider = conflictVisit.getDeclineAndTransferProvider();

                                            if (null == declineTransferProvider) {
                                                Logger.debug(LOG_TAG, "Decline and Transfer null. Checking Suggested Transfer");
                                                declineTransferProvider = conflictVisit.getSuggestedTransferProvider();
                                            }

                                            if (null != declineTransferProvider) {
                                                Logger.debug(LOG_TAG, "Returning new transfer");
                                                // Remembering this provider keeps the resumed status
                                                // poll from prompting again for the same offer.
                                                lastTransferProvider = declineTransferProvider;
                                                visitTransferCallback.onVisitTransfer(conflictVisit);
                                            } else {
                                                Logger.debug(LOG_TAG, "Transfer failed. No remaining providers");
                                                visitTransferCallback.onProviderUnavailable();
                                            }
                                        } catch (IOException e) {
                                            Logger.debug(LOG_TAG, e.getMessage());
                                            // A body that cannot be decoded falls back to the
                                            // adapter's normal error handling.
                                            super.onResponse(call, response);
                                        }
                                    } else {
                                        super.onResponse(call, response);
                                    }
                                } else {
                                    super.onResponse(call, response);
                                }
                                //Resume Polling
                                pollVisitStatus((VisitImpl) visit, pendingIntent, pendingStartVisitCallback);
                            }
                        }
                    });
        } else {
            //This will be a DECLINE AND TRANSFER
            Logger.debug(LOG_TAG, "Starting decline and transfer process");
            // Decline-and-transfer sends no accept request. It goes straight to fetching a context
            // for the new provider, and status polling is not resumed here.
            retrieveTransferContext(visit, visitTransferCallback, suggestionType);
        }
    }

    /**
     * Creates offer objects from the visit's provider fields. An offer whose provider is absent is
     * left as it was rather than cleared.
     */
    private void buildTransferOffers(VisitImpl visit) {
        //build provider transfer offers if still available
        if (null != visit.getDeclineAndTransferProvider()) {
            Logger.debug(LOG_TAG, "Building decline and transfer");
            VisitTransferImpl declineAndTransfer = new VisitTransferImpl();
            declineAndTransfer.setProvider(visit.getDeclineAndTransferProvider());
            declineAndTransfer.setQuick(visit.isDeclineAndTransferQuick());
            visit.setDeclineAndTransfer(declineAndTransfer);
        }

        if (null != visit.getSuggestedTransferProvider()) {
            Logger.debug(LOG_TAG, "Building suggested transfer");
            VisitTransferImpl visitTransfer = new VisitTransferImpl();
            visitTransfer.setProvider(visit.getSuggestedTransferProvider());
            visitTransfer.setQuick(visit.isSuggestedTransferQuick());
            visit.setSuggestedTransfer(visitTransfer);
        }
    }

    /**
     * Builds the replacement visit from the transfer context through buildVisit, so validation and
     * cost polling both run. With no cost change the new visit can start at once. With a changed
     * cost, a coupon that can be applied and a proposed code, the coupon is tried. Otherwise the
     * context is returned for the member to review.
     */
    private void retrieveTransferVisit(@NonNull final VisitContext visitContext,
                                       @NonNull final VisitTransferCallback callback) {
        Logger.debug(LOG_TAG, "Retrieving transfer visit");
        buildVisit(visitContext, new SDKValidatedCallback<Visit, SDKError>() {
            @Override
            public void onResponse(final Visit visit, final SDKError sdkError) {
                if (visit != null) {
                    ((VisitImpl) visit).setSourceVisitId(((VisitContextImpl) visitContext).getSourceVisitId());
                    // check if the cost has changed
                    if (!visit.getVisitCost().hasCostChangedWithVisitTransfer()) {
                        Logger.debug(LOG_TAG, "No cost change. Calling onStartNewVisit");
                        callback.onStartNewVisit(visit);
                    } else if (visit.getVisitCost().canApplyCouponCode() && !TextUtils.isEmpty(visitContext.getProposedCouponCode())) {
                        //apply any coupons from the previous visit
                        applyCouponForTransfer(visitContext, visit, callback);
                    } else {
                        Logger.debug(LOG_TAG, "Visit cost has changed. Returning visitContext");
                        callback.onNewVisitContext(visitContext);
                    }
                } else {
                    Logger.debug(LOG_TAG, "No transfer visit returned");
                    callback.onResponse(null, sdkError);
                }
            }

            @Override
            public void onFailure(@NonNull final Throwable throwable) {
                Logger.debug(LOG_TAG, "Transfer visit failed");
                callback.onFailure(throwable);
            }

            @Override
            public void onValidationFailure(@NonNull final Map<String, String> errors) {
                Logger.debug(LOG_TAG, "Transfer visit failed due to validation");
                callback.onValidationFailure(errors);
            }
        });
    }

    /**
     * Any coupon error or failure falls back to returning the context. After a successful apply
     * the cost flag is checked again on the visit, whose cost applyCouponCode has just replaced.
     */
    private void applyCouponForTransfer(@NonNull final VisitContext visitContext, @NonNull final Visit visit, final VisitTransferCallback callback) {
        Logger.debug(LOG_TAG, "Cost changed, applying coupon code from previous visit - " + visitContext.getProposedCouponCode());
        applyCouponCode(visit, visitContext.getProposedCouponCode(), new SDKCallback<Void, SDKError>() {
            @Override
            public void onResponse(final Void response, final SDKError error) {
                if (error != null) {
                    Logger.debug(LOG_TAG, "error applying coupon code to transfer visit - can't do quick transfer returning visitContext");
                    callback.onNewVisitContext(visitContext);
                    return;
                }
                if (!visit.getVisitCost().hasCostChangedWithVisitTransfer()) {
                    Logger.debug(LOG_TAG, "No cost change after applying coupon. Calling onStartNewVisit");
                    callback.onStartNewVisit(visit);
                } else {
                    Logger.debug(LOG_TAG, "Visit cost has changed, even after applying coupon. Returning visitContext");
                    callback.onNewVisitContext(visitContext);
                }
            }

            @Override
            public void onFailure(@NonNull final Throwable throwable) {
                Logger.debug(LOG_TAG, "Apply coupon to transfer visit failed - returning visitContext");
                callback.onNewVisitContext(visitContext);
            }
        });
    }


    /**
     * Fetches a visit context for the provider in the chosen transfer offer, reusing the old
     * visit's consumer and callback number. The source visit id and the old coupon code are set on
     * the context. A quick transfer also builds the new visit immediately, while any other
     * transfer hands the context back.
     */
    private void retrieveTransferContext(@NonNull final Visit visit,
                                         @NonNull final VisitTransferCallback callback,
                                         final int suggestionType) {
        Logger.debug(LOG_TAG, "Retrieving transfer visit context");
        // Type 20 reads the suggested offer and any other value the decline-and-transfer offer,
        // matching TransferableVisitRule.
        final VisitTransfer transfer = suggestionType == 20 ? visit.getSuggestedTransfer() : visit.getDeclineAndTransfer();
        final VisitConsumer visitConsumer = ((VisitImpl) visit).getVisitConsumer();
        fetchVisitContext(visitConsumer.getId().getEncryptedId(),
                ((VisitImpl) visit).getCallbackNumber(),
                visitConsumer,
                transfer.getProvider(),
                null,
                null,
                new SDKCallback<VisitContext, SDKError>() {
                    @Override
                    public void onResponse(final VisitContext response, final SDKError sdkError) {
                        if (null != response) {
                            VisitContextImpl visitContext = (VisitContextImpl) response;
                            VisitImpl oldVisit = (VisitImpl) visit;
                            visitContext.setSourceVisitId(oldVisit.getId());
                            visitContext.setProposedCouponCode(oldVisit.getVisitCost().getCouponCode());
                            if (transfer.isQuick()) {
                                Logger.debug(LOG_TAG, "Attempting quick transfer");
                                visitContext.setTransferredVisit(oldVisit);
                                visitContext.setQuickTransfer(true);
                                // Legal texts are marked accepted so the legal-text check in
                                // validateVisitContext passes when buildVisit runs for the quick
                                // transfer.
                                for (LegalText text : response.getLegalTexts()) {
                                    text.setAccepted(true);
                                }
                                retrieveTransferVisit(response, callback);
                            } else {
                                Logger.debug(LOG_TAG, "Sending new visit context");
                                callback.onNewVisitContext(response);
                            }
                        } else {
                            Logger.debug(LOG_TAG, "Visit context missing");
                            callback.onResponse(null, sdkError);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull final Throwable throwable) {
                        Logger.debug(LOG_TAG, "Failed to retrieve visit context");
                        callback.onFailure(throwable);
                    }
                });
    }

    /**
     * Requests the phone callback through the visit's "callback" link, sending a fixed false flag
     * together with isRetry. A retry is accepted only after the member has started IVR.
     */
    public void initiateIvrCall(@NonNull Visit visit,
                                boolean isRetry,
                                @NonNull SDKCallback<Void, SDKError> sdkCallback) {
        Logger.debug(LOG_TAG, "initiate IVR started. isRetry: " + isRetry);
        String url = ((VisitImpl) visit).getLink("callback").getUrl();
        String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent((AbsSDKEntity) visit, "callback"),
                new IvrRetryRule(visit, isRetry));

        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        api.initiateIVRInternal(authHeader, getEndpointPath(url), false, isRetry)
                .enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * A null status never triggers a callback. For example, polled statuses A, A, B report A once
     * and then B.
     */
    private void notifyIvrUpdate(@NonNull final IVRCallback callback, final String currentIvrStatus,
                                 final int ivrRetryCount) {
        if (null != currentIvrStatus && !currentIvrStatus.equals(lastIvrStatus)) {
            callback.onUpdate(currentIvrStatus, ivrRetryCount);
            lastIvrStatus = currentIvrStatus;
        }
    }

    private void handleIvrStatus(String currentIvrStatus) {
        // final IVR states end the polling
        if ("IVR_CONNECTED".equals(currentIvrStatus)
                || "IVR_MEMBER_FAILED".equals(currentIvrStatus)
                || "IVR_PROVIDER_FAILED".equals(currentIvrStatus)) {
            cancelIvrPolling();
        }
    }

    /**
     * Shared by both decline paths, which run their own rules first. declineAll is passed to the
     * server unchanged.
     */
    private void declineTransferSuggestion(@NonNull Visit visit,
                                           boolean declineAll,
                                           @NonNull SDKCallback<Void, SDKError> sdkCallback) {
        String url = ((VisitImpl) visit).getLink("declineTransferVisitSuggestion").getUrl();
        String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader),
                  new ApiUtil.EntityLinkEvent((AbsSDKEntity) visit, "declineTransferVisitSuggestion"));
        VisitAPI api = apiFactory.createApi(url, VisitAPI.class);
        api.declineTransferVisitSuggestion(authHeader, getEndpointPath(url), declineAll)
                .enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Used by endVisit. The refreshed visit is marked with the "MEMBER_END" end reason and keeps
     * the cost from the visit before it was ended.
     */
    private void refreshVisit(@NonNull final VisitImpl visit, @NonNull final SDKCallback<Visit, SDKError> sdkCallback) {
        final String visitUrl = visit.getHref();
        VisitAPI visitAPI = apiFactory.createApi(visitUrl, VisitAPI.class);
        visitAPI.getVisit(getAuthHeader(visitUrl), Endpoints.getEndpoint(visitUrl), null).enqueue(new CallbackAdapter<VisitWrapper, SDKErrorImpl>(sdkCallback) {
            @Override
            public void onResponse(Call<VisitWrapper> call, Response<VisitWrapper> response) {
                if (response.isSuccessful()) {
                    VisitImpl refreshedVisit = response.body().getVisit();
                    refreshedVisit.setEndReason("MEMBER_END");
                    refreshedVisit.setVisitCost(visit.getVisitCost());
                    sdkCallback.onResponse(refreshedVisit, null);
                } else {
                    super.onResponse(call, response);
                }
            }
        });
    }

    /**
     * Only the engagement id is checked. The log covers the whole map.
     */
    private void validateSpeedPass(@NonNull SpeedPass speedPass, @NonNull Map<String, String> validationMessages) {
        if (TextUtils.isEmpty(((SpeedPassImpl) speedPass).getVisitRequest().getEngagementId())) {
            validationMessages.put("speedPass", "FIELD_REQUIRED");
        }
        logValidationMessages("validateSpeedPass", validationMessages);
    }

    /**
     * Each required but unaccepted text adds a key made of the prefix, a dot and its title, such
     * as "visitContext.legalTexts.Terms". Two such texts with the same title share one entry.
     */
    private void validateLegalTexts(@NonNull List<LegalText> legalTexts,
                                    @NonNull Map<String, String> validationMessages,
                                    @NonNull String fieldPrefix) {
        for (LegalText text : legalTexts) {
            LegalTextImpl legalText = (LegalTextImpl) text;
            if (legalText.isRequired() && !legalText.isAccepted()) {
                validationMessages.put(fieldPrefix + "." + legalText.getTitle(), "FIELD_REQUIRED");
            }
        }
    }

    /**
     * Passes for whole ratings from 0 to 5 inclusive. sendRatings replaces null with 0 before
     * building this rule, so the unboxing below always gets a value.
     */
    static class RatingRangeRule extends ApiUtil.ValueCheckEvent {
        private final int rating;


        RatingRangeRule(String fieldName, Integer rating) {
            super(fieldName, rating != null && rating >= 0 && rating <= 5);
            this.rating = rating;
        }

        @Override
        public String getErrorMessage() {
            // For example, "visitRating of 7 is not between 0 and 5".
            return fieldName + " of " + rating + " is not between 0 and 5";
        }
    }

    /**
     * Passes only when the visit has a cost with an empty coupon code, so a visit that already has
     * a coupon is rejected.
     */
    static class CouponPresentRule extends ApiUtil.ValidationCheck {
        CouponPresentRule(Visit visit) {
            super(visit != null && visit.getVisitCost() != null && TextUtils.isEmpty(visit.getVisitCost().getCouponCode()));
        }

        @Override
        public String getErrorMessage() {
            return "the visit already has a coupon code";
        }
    }

    /**
     * Passes only when the visit's cost exists and allows a coupon to be applied.
     */
    static class CouponApplyRule extends ApiUtil.ValidationCheck {
        CouponApplyRule(Visit visit) {
            super(visit != null && visit.getVisitCost() != null && visit.getVisitCost().canApplyCouponCode());
        }

        @Override
        public String getErrorMessage() {
            return "this visit does not allow coupons to be applied";
        }
    }

    /**
     * Passes when the call is not a retry, or when the member has already started IVR for this
     * visit.
     */
    static class IvrRetryRule extends ApiUtil.ValueValidationCheck<Boolean> {
        private Visit visit;

        IvrRetryRule(Visit visit, Boolean r) {
            super(r);
            this.visit = visit;
        }

        @Override
        public boolean isValid() {
            return !value || visit.getHasConsumerInitiatedIVR();
        }

        @Override
        public String getErrorMessage() {
            return "Cannot retry IVR if the member has not initiated IVR";
        }
    }

    /**
     * Passes once the status poll has recorded a chat ordinal.
     */
    static class ChatInitiatedRule extends ApiUtil.ValidationCheck {
        ChatInitiatedRule(Long chatOrdinal) {
            super(chatOrdinal != null);
        }

        @Override
        public String getErrorMessage() {
            return "visit chat has not been initiated";
        }
    }

    /**
     * Passes when the launch parameters carry the "VIDEO_INVITATION" feature.
     */
    static class InvitationRule extends ApiUtil.ValueValidationCheck<SDKLaunchParams> {
        InvitationRule(SDKLaunchParams sdkLaunchParams) {
            super(sdkLaunchParams);
        }

        @Override
        public boolean isValid() {
            return value.hasFeature("VIDEO_INVITATION");
        }

        @Override
        public String getErrorMessage() {
            return "no invitation found";
        }
    }

    /**
     * Type 20 needs a suggested transfer offer, and any other type a decline-and-transfer offer.
     */
    static class TransferableVisitRule extends ApiUtil.ValidationCheck {
        TransferableVisitRule(Visit visit, int suggestionType) {
            super(visit != null && (20 == suggestionType ? visit.getSuggestedTransfer() : visit.getDeclineAndTransfer()) != null);
        }

        @Override
        public String getErrorMessage() {
            return "the visit is not transferable";
        }
    }

    /**
     * Passes only when the visit holds a suggested transfer offer.
     */
    static class DeclineTransferRule extends ApiUtil.ValidationCheck {
        DeclineTransferRule(Visit visit) {
            super(visit != null && visit.getSuggestedTransfer() != null);
        }

        @Override
        public String getErrorMessage() {
            return "the visit transfer cannot be declined";
        }
    }

    /**
     * Passes only when the status poll has copied the "ASK_ME_TRANSFER" suggestion type onto the
     * visit.
     */
    static class DeclineSuggestionRule extends ApiUtil.ValidationCheck {
        DeclineSuggestionRule(Visit visit) {
            super(visit != null && "ASK_ME_TRANSFER".equals(((VisitImpl) visit).getSuggestionType()));
        }

        @Override
        public String getErrorMessage() {
            return "Cannot decline Find First Available Suggestion. No suggestion prompted.";
        }
    }
}
