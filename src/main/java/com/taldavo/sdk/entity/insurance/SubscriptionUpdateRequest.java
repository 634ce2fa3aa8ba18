/*
 * Bundles the consumer, the subscription to edit, and a flag that asks to skip eligibility checks.
 */
package com.taldavo.sdk.entity.insurance;

import com.taldavo.sdk.entity.SDKEntity;
import com.taldavo.sdk.entity.consumer.Consumer;

/**
 * <p>A change of a consumer's insurance subscription, filled in through getSubscription().</p>
 */
public interface SubscriptionUpdateRequest extends SDKEntity {

    Consumer getConsumer();

    Subscription getSubscription();

    boolean ignoreEligibilityChecks();
}
