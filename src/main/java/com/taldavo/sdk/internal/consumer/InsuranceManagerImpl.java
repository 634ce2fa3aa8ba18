/*
 * Manages a consumer's insurance subscription. It exposes the health plans and relationships from
 * the SDK's initialization data, validates an update request into a caller-supplied error map, and
 * reads or submits the subscription through the consumer's "insurance" link. When the server
 * answers a submission with an eligibility request id, the code polls that response's "status"
 * link until the check completes. It then submits the subscription a second time with the request
 * id and reports the final outcome. The eligibilityPoll field carries the running poll from
 * startEligibilityCheckPolling to cancelEligibilityPolling. On success the consumer's stored
 * subscription is set to the submitted one, or to null when the server returns no wrapped data.
 */
package com.taldavo.sdk.internal.consumer;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.AWSDK;
import com.taldavo.sdk.R;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.insurance.HealthPlan;
import com.taldavo.sdk.entity.insurance.Relationship;
import com.taldavo.sdk.entity.insurance.Subscription;
import com.taldavo.sdk.entity.insurance.SubscriptionUpdateRequest;
import com.taldavo.sdk.entity.visit.VisitContext;
import com.taldavo.sdk.internal.api.ConsumerAPI;
import com.taldavo.sdk.internal.callback.CallbackAdapter;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.entity.SDKErrorImpl;
import com.taldavo.sdk.internal.entity.consumer.ConsumerImpl;
import com.taldavo.sdk.internal.entity.insurance.EligibilityCheck;
import com.taldavo.sdk.internal.entity.insurance.EligibilityResponse;
import com.taldavo.sdk.internal.entity.insurance.HealthPlanImpl;
import com.taldavo.sdk.internal.entity.insurance.SubscriptionUpdateRequestImpl;
import com.taldavo.sdk.internal.entity.wrapper.EligibilityCheckWrapper;
import com.taldavo.sdk.internal.entity.wrapper.SubscriptionWrapper;
import com.taldavo.sdk.internal.util.Logger;
import com.taldavo.sdk.internal.util.ValidationUtil;
import com.taldavo.sdk.manager.ConsumerSubscriptionManager;
import com.taldavo.sdk.manager.SDKCallback;
import com.taldavo.sdk.manager.SDKValidatedCallback;
import com.taldavo.sdk.manager.helper.SdkImageLoader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import retrofit2.Response;

/**
 * {@link ConsumerSubscriptionManager} implementation.
 */
public class InsuranceManagerImpl extends BaseManager implements ConsumerSubscriptionManager {

    private static final String TAG = InsuranceManagerImpl.class.getName();

    /**
     * Holds the subscription of the active eligibility poll, so the completion handler can dispose
     * it. There is one field, so starting another poll replaces the reference to the previous one.
     */
    private io.reactivex.disposables.Disposable eligibilityPoll;

    public InsuranceManagerImpl(@NonNull final AWSDK awsdk) {
        super(awsdk);
    }

    @Override
    @NonNull
    public List<HealthPlan> getHealthPlans() {
        // The cast through a raw List only reinterprets the element type; the elements are taken
        // as HealthPlan with no conversion.
        return (List<HealthPlan>) (List) getAwsdk().getInitialization().getHealthPlans();
    }

    @Override
    @NonNull
    public List<Relationship> getRelationships() {
        return (List<Relationship>) (List) getAwsdk().getInitialization().getRelationships();
    }

    @NonNull
    @Override
    public SdkImageLoader.Builder newImageLoader(@NonNull final HealthPlan healthPlan,
                                                 @NonNull final ImageView imageView) {
        // The card image check runs before the "cardImage" link is read from the plan.
        ValidationUtil.validate(new CardImageRequirement(healthPlan));
        // The cast to HealthPlanImpl is needed to reach getLink. The validation above ensures the
        // plan reports a card image before the "cardImage" link is read.
        return createImageLoader(((HealthPlanImpl) healthPlan).getLink("cardImage").getUrl(), imageView);
    }

    @Override
    public void validateSubscriptionUpdateRequest(@NonNull final SubscriptionUpdateRequest subscriptionUpdateRequest,
                                                  @NonNull final Map<String, String> errors) {
        // A subscription flagged clear skips the per-field checks. The errors are logged in both
        // cases.
        if(!subscriptionUpdateRequest.getSubscription().isClear()) {
            // Checks add entries to the caller's map with Map.put, so an existing entry under the
            // same key is replaced and unrelated entries are kept.
            validateSubscription(subscriptionUpdateRequest.getSubscription(), errors);
        }
        logValidationMessages("subscriptionUpdateRequest.subscription", errors);
    }


    /**
     * Validates fields associated with {@link Subscription}
     *
     * @param subscription the subscription data to validate
     * @param errors       validation errors are placed here
     */
    private void validateSubscription(@NonNull final Subscription subscription, @NonNull final Map<String, String> errors) {
        // A feed-controlled plan is flagged but still counts as present, so the subscriber ID and
        // suffix checks below still run for it.
        final HealthPlan healthPlan = subscription.getHealthPlan();
        if (healthPlan == null) {
            errors.put("subscriptionUpdateRequest.subscription.healthPlan", "FIELD_REQUIRED");
        } else if (healthPlan.isFeedControlled()) {
            errors.put("subscriptionUpdateRequest.subscription.healthPlan", "FIELD_INVALID_SELECTION");
        }

        if (healthPlan != null) {
            // An empty pattern skips the format check. Pattern.matches needs the whole ID to
            // match, so with pattern [0-9]{9} the ID 12345678X yields FIELD_INVALID_FORMAT.
            final String regex = healthPlan.getPayerInfo().getSubscriberIdPattern();
            final String subscriberId = subscription.getSubscriberId();
            if (TextUtils.isEmpty(subscriberId)) {
                errors.put("subscriptionUpdateRequest.subscription.subscriberId", "FIELD_REQUIRED");
            } else if (!TextUtils.isEmpty(regex) && !Pattern.matches(regex, subscriberId)) {
                errors.put("subscriptionUpdateRequest.subscription.subscriberId", "FIELD_INVALID_FORMAT");
            }

            // When the plan uses a suffix, only its presence is checked, not its format.
            if (healthPlan.isUsesSuffix()) {
                if (TextUtils.isEmpty(subscription.getSubscriberSuffix())) {
                    errors.put("subscriptionUpdateRequest.subscription.subscriberSuffix", "FIELD_REQUIRED");
                }
            }
        }
        // The relationship checks run whether or not a health plan was chosen, so a request with
        // neither gets both FIELD_REQUIRED entries.
        if(subscription.getRelationship() == null) {
            errors.put("subscriptionUpdateRequest.subscription.relationship", "FIELD_REQUIRED");
        }else if( subscription.getRelationship().getValue() != 1) {
            // the primary subscriber's details are only needed when the consumer is not the subscriber
            if (!ValidationUtil.hasText(subscription.getPrimarySubscriberFirstName())) {
                errors.put("subscriptionUpdateRequest.subscription.primarySubscriberFirstName", "FIELD_REQUIRED");
            }
            if (!ValidationUtil.hasText(subscription.getPrimarySubscriberLastName())) {
                errors.put("subscriptionUpdateRequest.subscription.primarySubscriberLastName", "FIELD_REQUIRED");
            }
            // A missing date gives FIELD_REQUIRED; only a date that is present is tested with
            // isValidDate.
            if (subscription.getPrimarySubscriberDateOfBirth()  == null) {
                errors.put("subscriptionUpdateRequest.subscription.primarySubscriberDateOfBirth", "FIELD_REQUIRED");
            } else if( !subscription.getPrimarySubscriberDateOfBirth().isValidDate()){
                errors.put("subscriptionUpdateRequest.subscription.primarySubscriberDateOfBirth", "FIELD_INVALID_FORMAT");
            }
        }
    }

    @Override
    @NonNull
    public SubscriptionUpdateRequest getNewSubscriptionUpdateRequest(@NonNull Consumer consumer, boolean isDependent) {
        return new SubscriptionUpdateRequestImpl(consumer, isDependent);
    }

    @Override
    @NonNull
    public SubscriptionUpdateRequest getNewSubscriptionUpdateRequest(@NonNull Consumer consumer, @Nullable VisitContext visitContext) {
        return new SubscriptionUpdateRequestImpl(consumer, visitContext);
    }

    @Override
    public void getInsuranceSubscription(@NonNull Consumer consumer, @NonNull SDKCallback<Subscription, SDKError> callback) {
        Logger.info(TAG, "getInsuranceSubscription starting");
        // The consumer's "insurance" link gives both the request URL and the token that is
        // checked and sent.
        final String url = ((AbsSDKEntity)consumer).getLink("insurance").getUrl();
        final String urlToken = getUrlToken(url);
        // Both the derived token and the consumer's "insurance" link are checked by ValidationUtil
        // before the request is built.
        ValidationUtil.validate(new ValidationUtil.LinkEvent(urlToken), new ValidationUtil.EntityLinkEvent((AbsSDKEntity) consumer, "insurance"));
        apiFactory.createApi(url, ConsumerAPI.class).getInsuranceSubscription(urlToken, getEndpointPath(url))
                .enqueue(new CallbackAdapter<>(callback));
    }

    @Override
    public void updateInsuranceSubscription(@NonNull final SubscriptionUpdateRequest subscriptionUpdateRequest, @NonNull final SDKValidatedCallback<Void, SDKError> callback) {
        Logger.info(TAG, "updateInsuranceSubscription starting");
        // The ConsumerImpl cast gives access to getLink here and to setSubscription once the
        // response arrives.
        final ConsumerImpl consumer = (ConsumerImpl) subscriptionUpdateRequest.getConsumer();
        final String url = consumer.getLink("insurance").getUrl();
        final String urlToken = getUrlToken(url);
        ValidationUtil.validate(new ValidationUtil.LinkEvent(urlToken), new ValidationUtil.EntityLinkEvent(consumer, "insurance"));

        final ConsumerAPI consumerAPI = apiFactory.createApi(url, ConsumerAPI.class);
        final Subscription subscription = subscriptionUpdateRequest.getSubscription();

        // A missing date of birth is sent as an empty string, while a missing plan or relationship
        // is sent as null. A relationship value of 1 is sent as "1".
        final String dobString = subscription.getPrimarySubscriberDateOfBirth() == null ? "" : subscription.getPrimarySubscriberDateOfBirth().toString();
        final String healthPlanIdString = subscription.getHealthPlan() == null ? null : ((AbsIdEntity)subscription.getHealthPlan()  ).getId().getEncryptedId();
        final String relationshipTypeString = subscription.getRelationship() == null ? null : Integer.toString(subscription.getRelationship().getValue());

        // The eligibility request id slot is null on this first submission, and the ignore flag is
        // sent as the text "true" or "false".
        consumerAPI.updateInsuranceSubscription(
                urlToken,
                getEndpointPath(url),
                consumer.getId().getEncryptedId(),
                healthPlanIdString,
                subscription.getSubscriberId(),
                subscription.getSubscriberSuffix(),
                subscription.getPrimarySubscriberFirstName(),
                subscription.getPrimarySubscriberLastName(),
                dobString,
                relationshipTypeString,
                null,
                Boolean.toString(subscriptionUpdateRequest.ignoreEligibilityChecks()),
                consumer.getFirstName(),
                consumer.getLastName(),
                consumer.getMiddleInitial(),
                consumer.getGender(),
                consumer.getDob().toString())
                .enqueue(new CallbackAdapter<SubscriptionWrapper, SDKErrorImpl>(callback){

                    @Override
                    public void onResponse(retrofit2.Call<SubscriptionWrapper> call, Response<SubscriptionWrapper> response) {
                        // A successful response with wrapped data either stores the subscription
                        // at once or defers the answer to the eligibility poll. Without wrapped
                        // data, the stored subscription is cleared.
                        if(response.isSuccessful()) {
                            Logger.info(TAG, "update insurance success.");
                            if (response.body().getWrapped() != null) {
                                EligibilityResponse eligibilityResponse = response.body().getWrapped().getEligibilityResponse();
                                // When an eligibility request id is present, the callback is not
                                // answered here. The subscription is stored only after polling
                                // completes and the second submission succeeds.
                                if (eligibilityResponse != null && !TextUtils.isEmpty(eligibilityResponse.getEligibilityRequestId())) {
                                    Logger.info(TAG, "found eligibility request id, start eligibility polling");
                                    startEligibilityCheckPolling(eligibilityResponse, consumer, subscription, callback);
                                } else {
                                    Logger.info(TAG, "did not find eligibility request id, not eligibility polling.");
                                    consumer.setSubscription(subscription);
                                    callback.onResponse(null, null);
                                }
                            }else{
                                consumer.setSubscription(null);
                                callback.onResponse(null, null);
                            }

                        }else {
                            Logger.info(TAG, "update insurance NOT success. supering");
                            // Unsuccessful responses fall back to CallbackAdapter's own handling,
                            // which answers the caller.
                            super.onResponse(call, response);
                        }
                    }
                });
    }


    /**
     * Starts eligibility polling to determine eligibility status
     * @param eligibilityResponse is EligibilityResponse
     * @param consumer is Consumer
     * @param subscription is Subscription
     * @param callback a CallBack with Void, SDKError types
     */
    private void startEligibilityCheckPolling(@NonNull final EligibilityResponse eligibilityResponse,
                                              @NonNull final Consumer consumer,
                                              @NonNull final Subscription subscription,
                                              @NonNull final SDKCallback<Void, SDKError> callback) {
        Logger.info(TAG, "startEligibilityCheckPolling starting");
        // The poll interval in milliseconds and the retry count come from integer resources, so
        // they can be tuned without code changes.
        final int pollInterval = getAwsdk().getApplicationContext()
                .getResources().getInteger(R.integer.awsdk_eligibility_check_poll_interval_ms);
        final long pollRetries = getAwsdk().getApplicationContext()
                .getResources().getInteger(R.integer.awsdk_eligibility_check_poll_retries);
        final String statusUrl = eligibilityResponse.getLink("status").getUrl();
        // The Rx variant of the API is used because checkEligibilityStatus must return an
        // Observable that can be retried and merged into the interval stream.
        final ConsumerAPI consumerAPI = apiFactory.createRxApi(statusUrl, ConsumerAPI.class);
        // The interval's first tick fires at once and later ticks fire every pollInterval ms on
        // the AsyncTask pool. flatMap lets requests overlap when one takes longer than the
        // interval.
        eligibilityPoll = io.reactivex.Observable.interval(0L, pollInterval, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .flatMap(new io.reactivex.functions.Function<Long, io.reactivex.ObservableSource<EligibilityCheckWrapper>>() {
                    @Override
                    public io.reactivex.ObservableSource<EligibilityCheckWrapper> apply(final Long tick) throws Exception {
                        // Each tick issues a fresh status request with a freshly derived token and
                        // path, passing pollRetries to the request.
                        return consumerAPI.checkEligibilityStatus(getUrlToken(statusUrl),
                                getEndpointPath(statusUrl)).retry(pollRetries);
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<EligibilityCheckWrapper>() {
                    @Override
                    public void accept(EligibilityCheckWrapper eligibilityCheckWrapper) {
                        // Replies without data or with an incomplete check are ignored, and
                        // polling goes on. It stops only on a completed check or on a stream
                        // error.
                        if (eligibilityCheckWrapper != null) {
                            EligibilityCheck eligibility = eligibilityCheckWrapper.getWrapped();
                            if (eligibility != null) {
                                Logger.info(TAG, "eligibility check response received");
                                if (eligibility.isCompleted()) {
                                    Logger.info(TAG, "eligibility check completed");
                                    // Polling is disposed before the result is handled, so no
                                    // further ticks start once a completed check has been seen.
                                    cancelEligibilityPolling();
                                    if (eligibility.getEligibilityError() != null) {
                                        // The eligibility error text becomes the SDKError reason
                                        // and the check's message becomes its message.
                                        final SDKErrorImpl sdkError = new SDKErrorImpl();
                                        sdkError.setErrorReason(eligibility.getEligibilityError());
                                        sdkError.setMessage(eligibility.getMessage());
                                        Logger.error(TAG, String.format("eligibility check error: %s", eligibility.getEligibilityError()));
                                        callback.onResponse(null, sdkError);
                                    } else {
                                        Logger.info(TAG, "eligibility check - updating subscription");
                                        // A completed check with no error leads to the second
                                        // submission, which carries the eligibility request id.
                                        updateSubscriptionPostEligibility(eligibilityResponse, consumer, subscription, callback);
                                    }
                                }
                            }
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error ends the Rx stream after the request and its retries fail. It
                        // is handed to CallbackAdapter's failure path with no Retrofit call
                        // object.
                        new CallbackAdapter<>(callback).onFailure(null, throwable);
                    }
                });
    }

    /**
     * Called when eligibility check flow is completed and subscription update needs to be performed
     *
     * @param eligibilityResponse The eligibility response containing said eligibility
     * @param consumer            The {@link Consumer} obj
     * @param subscription        The {@link Subscription} obj
     * @param callback            The service callback: <ul>
     *                            <li>{@code onResponse} is called after the Subscription has been updated on the {@link Consumer}</li>
     *                            <li>{@link SDKCallback#onFailure(Throwable)} is called in the event of failure</li>
     *                            </ul>
     */
    private void updateSubscriptionPostEligibility(@NonNull final EligibilityResponse eligibilityResponse,
                                                   @NonNull final Consumer consumer,
                                                   @NonNull final Subscription subscription,
                                                   @NonNull final SDKCallback<Void, SDKError> callback){
        Logger.info(TAG, "updateSubscriptionPostEligibility starting");
        // The second submission reuses the consumer's "insurance" link and rebuilds the token and
        // path from it.
        final String url = ((AbsSDKEntity)consumer).getLink("insurance").getUrl();
        final ConsumerAPI consumerAPI = apiFactory.createApi(url, ConsumerAPI.class);
        // Unlike the first submission, this one sends the eligibility request id and always sends
        // "false" for the ignore flag. Each subscription field is guarded against a null
        // subscription.
        consumerAPI.updateInsuranceSubscription(getUrlToken(url),
                getEndpointPath(url),
                ((AbsIdEntity) consumer).getId().getEncryptedId(),
                subscription != null && subscription.getHealthPlan() != null ? ((AbsIdEntity)subscription.getHealthPlan()  ).getId().getEncryptedId() : null,
                subscription != null ? subscription.getSubscriberId() : null,
                subscription != null ? subscription.getSubscriberSuffix() : null,
                subscription != null ? subscription.getPrimarySubscriberFirstName() : null,
                subscription != null ? subscription.getPrimarySubscriberLastName() : null,
                subscription != null ? subscription.getPrimarySubscriberDateOfBirth() == null ? "" : subscription.getPrimarySubscriberDateOfBirth().toString() : null ,
                subscription != null && subscription.getRelationship() != null ? Integer.toString(subscription.getRelationship().getValue()) : null,
                eligibilityResponse.getEligibilityRequestId(),
                Boolean.toString(false),
                consumer.getFirstName(),
                consumer.getLastName(),
                consumer.getMiddleInitial(),
                consumer.getGender().toString(),
                consumer.getDob().toString())
                .enqueue(new CallbackAdapter<SubscriptionWrapper, SDKErrorImpl>(callback){
                    @Override
                    public void onResponse(retrofit2.Call<SubscriptionWrapper> call, Response<SubscriptionWrapper> response) {
                        if(response.isSuccessful()) {
                            Logger.info(TAG, "update insurance success.");
                            // Mirrors the first submission: wrapped data stores the subscription,
                            // and its absence clears it. Either way the caller gets a null result
                            // with no error.
                            if (response.body().getWrapped() != null) {
                                ((ConsumerImpl) consumer).setSubscription(subscription);
                                callback.onResponse(null, null);
                            }else{
                                ((ConsumerImpl) consumer).setSubscription(null);
                                callback.onResponse(null, null);
                            }
                        }else {
                            Logger.info(TAG, "update insurance NOT success. supering");
                            super.onResponse(call, response);
                        }
                    }
                });
    }

    /**
     * Cancels any in-progress polling attempts for eligibility checks
     */
    private void cancelEligibilityPolling() {
        // The null check and isDisposed() guard the dispose. Nulling the field afterwards makes a repeated
        // call return without logging.
        if(eligibilityPoll != null && !eligibilityPoll.isDisposed()) {
            eligibilityPoll.dispose();
            eligibilityPoll = null;
            Logger.info(TAG, "eligibility check polling canceled");
        }
    }


    /**
     * The check passes only when the plan reports a card image; getMessage supplies the text used
     * when it fails.
     */
    static class CardImageRequirement extends ValidationUtil.ValidationCheck {
        CardImageRequirement(final HealthPlan healthPlan) {
            super(healthPlan.hasCardImage());
        }

        @Override
        public String getMessage() {
            return "Health Plan does not have card image";
        }
    }


}
