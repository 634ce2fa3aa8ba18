/*
 * Bundles a consumer, a subscription to fill in and two flags into one request. The subscription
 * starts as a fresh SubscriptionImpl and has no setter. getSubscription therefore does not return
 * null for an object made through either constructor, and callers set the plan and subscriber
 * details directly on what it returns. The visit-context constructor calls the first one with
 * dependent set to false, then sets the skip flag.
 */
package com.taldavo.sdk.internal.entity.insurance;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.insurance.Subscription;
import com.taldavo.sdk.entity.insurance.SubscriptionUpdateRequest;
import com.taldavo.sdk.entity.visit.VisitContext;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.entity.consumer.ConsumerImpl;

/**
 * <p>A subscription change for a consumer; the subscription starts empty and is filled in by
 * the caller.</p>
 */
public class SubscriptionUpdateRequestImpl extends AbsSDKEntity implements SubscriptionUpdateRequest {

    public static final AbsParcelableEntity.Creator<SubscriptionUpdateRequestImpl> CREATOR = new AbsParcelableEntity.Creator<>(SubscriptionUpdateRequestImpl.class);

    @SerializedName("consumer")
    private ConsumerImpl consumer;

    @SerializedName("subscription")
    private SubscriptionImpl subscription = new SubscriptionImpl();

    @SerializedName("dependent")
    private boolean dependent;

    @SerializedName("ignoreEligibilityChecks")
    private boolean ignoreEligibilityChecks;

    public SubscriptionUpdateRequestImpl(final Consumer consumer, final boolean isDependent) {
        // The cast accepts only a ConsumerImpl; any other Consumer implementation throws
        // ClassCastException, while null is stored as it is.
        this.consumer = (ConsumerImpl) consumer;
        this.dependent = isDependent;
    }

    /**
     * A request made during a visit's set-up (visitContext non-null) skips the eligibility check,
     * so the visit is not held up by it.
     */
    public SubscriptionUpdateRequestImpl(final Consumer consumer, @Nullable final VisitContext visitContext) {
        this(consumer, false);
        // Only whether visitContext is null matters here; none of its contents are read.
        this.ignoreEligibilityChecks = visitContext != null;
    }

    @Override
    public Consumer getConsumer() {
        return consumer;
    }

    @Override
    public Subscription getSubscription() {
        return subscription;
    }

    public boolean isDependent() {
        return dependent;
    }

    @Override
    public boolean ignoreEligibilityChecks() {
        return ignoreEligibilityChecks;
    }
}
