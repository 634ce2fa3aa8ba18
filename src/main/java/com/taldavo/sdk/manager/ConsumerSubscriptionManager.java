/*
 * Contract for insurance. Health plans and relationships are returned directly. An update request
 * is built locally, checked into an error map, then sent. The current subscription arrives through
 * a callback.
 */
package com.taldavo.sdk.manager;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.insurance.HealthPlan;
import com.taldavo.sdk.entity.insurance.Relationship;
import com.taldavo.sdk.entity.insurance.Subscription;
import com.taldavo.sdk.entity.insurance.SubscriptionUpdateRequest;
import com.taldavo.sdk.entity.visit.VisitContext;
import com.taldavo.sdk.manager.helper.SdkImageLoader;

import java.util.List;
import java.util.Map;

/**
 * <p>Health plans and the consumer's insurance subscription.</p>
 */
public interface ConsumerSubscriptionManager {

    @NonNull
    List<HealthPlan> getHealthPlans();

    @NonNull
    List<Relationship> getRelationships();

    @NonNull
    SdkImageLoader.Builder newImageLoader(@NonNull HealthPlan healthPlan, @NonNull ImageView imageView);

    /**
     * Returns nothing; the map passed in is its only output.
     */
    void validateSubscriptionUpdateRequest(@NonNull SubscriptionUpdateRequest subscriptionUpdateRequest, @NonNull Map<String, String> errors);

    /**
     * Two ways to start a request: by a dependent flag, or from a VisitContext that may be null.
     */
    @NonNull
    SubscriptionUpdateRequest getNewSubscriptionUpdateRequest(@NonNull Consumer consumer, boolean isDependent);

    @NonNull
    SubscriptionUpdateRequest getNewSubscriptionUpdateRequest(@NonNull Consumer consumer, @Nullable VisitContext visitContext);

    void getInsuranceSubscription(@NonNull Consumer consumer, @NonNull SDKCallback<Subscription, SDKError> callback);

    /**
     * Success carries no payload (Void), and validation failures go to onValidationFailure.
     */
    void updateInsuranceSubscription(@NonNull SubscriptionUpdateRequest subscriptionUpdateRequest, @NonNull SDKValidatedCallback<Void, SDKError> callback);
}
