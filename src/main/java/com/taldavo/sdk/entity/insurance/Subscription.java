/*
 * Mutable insurance subscription holding a health plan, subscriber id and suffix, relationship,
 * and the primary subscriber's name and birth date. Every field except the subscriber id is
 * nullable.
 */
package com.taldavo.sdk.entity.insurance;

import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.SDKEntity;
import com.taldavo.sdk.entity.SDKLocalDate;

/**
 * <p>A consumer's insurance subscription.</p>
 */
public interface Subscription extends SDKEntity {

    boolean isClear();

    @Nullable
    HealthPlan getHealthPlan();

    void setHealthPlan(@Nullable HealthPlan healthPlan);

    /**
     * The subscriber id is the one field here not marked nullable, so it is expected to be set
     * before an update.
     */
    String getSubscriberId();

    void setSubscriberId(String subscriberId);

    @Nullable
    String getSubscriberSuffix();

    void setSubscriberSuffix(@Nullable String subscriberSuffix);

    @Nullable
    Relationship getRelationship();

    void setRelationship(@Nullable Relationship relationship);

    @Nullable
    String getPrimarySubscriberFirstName();

    void setPrimarySubscriberFirstName(@Nullable String firstName);

    @Nullable
    String getPrimarySubscriberLastName();

    void setPrimarySubscriberLastName(@Nullable String lastName);

    @Nullable
    SDKLocalDate getPrimarySubscriberDateOfBirth();

    /**
     * The birth date is an SDKLocalDate, whose toString gives the yyyy-MM-dd form that ConsumerAPI
     * takes as a String field.
     */
    void setPrimarySubscriberDateOfBirth(@Nullable SDKLocalDate dateOfBirth);
}
