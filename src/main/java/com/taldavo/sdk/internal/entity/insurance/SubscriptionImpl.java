/*
 * Holds one insurance subscription: the plan, the subscriber id and suffix, the relationship, and
 * the primary subscriber's name and birth date. Each has a getter and a setter. There is also a
 * read-only clear flag and, when the object comes back from an update, an eligibility response.
 * The interface-typed setters cast to HealthPlanImpl and RelationshipImpl, so Gson has concrete
 * classes to build when reading the fields back. Passing any other implementation throws
 * ClassCastException. SubscriptionUpdateRequestImpl starts with an empty instance that callers
 * fill through these setters.
 */
package com.taldavo.sdk.internal.entity.insurance;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.SDKLocalDate;
import com.taldavo.sdk.entity.insurance.HealthPlan;
import com.taldavo.sdk.entity.insurance.Relationship;
import com.taldavo.sdk.entity.insurance.Subscription;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

/**
 * <p>An insurance subscription. As the answer to an update it also carries the eligibility
 * check the server started, if any.</p>
 */
public class SubscriptionImpl extends AbsSDKEntity implements Subscription {

    public static final AbsParcelableEntity.Creator<SubscriptionImpl> CREATOR = new AbsParcelableEntity.Creator<>(SubscriptionImpl.class);

    /**
     * No setter exists, so this stays false unless the parsed JSON sets "clear" to true.
     */
    @SerializedName("clear")
    private boolean clear;

    @SerializedName("healthPlan")
    private HealthPlanImpl healthPlan;

    @SerializedName("subscriberId")
    private String subscriberId;

    @SerializedName("subscriberSuffix")
    private String subscriberSuffix;

    @SerializedName("relationship")
    private RelationshipImpl relationship;

    /**
     * The primary subscriber's names and birth date are stored exactly as given, with no check
     * against the consumer's own details.
     */
    @SerializedName("primarySubscriberFirstName")
    private String primarySubscriberFirstName;

    @SerializedName("primarySubscriberLastName")
    private String primarySubscriberLastName;

    @SerializedName("primarySubscriberDateOfBirth")
    private SDKLocalDate primarySubscriberDateOfBirth;

    /**
     * No setter exists, so only parsing fills this. A subscription built and filled in code
     * returns null from getEligibilityResponse.
     */
    @SerializedName("eligibilityResponse")
    private EligibilityResponse eligibilityResponse;

    @Override
    public boolean isClear() {
        return clear;
    }

    @Override
    public HealthPlan getHealthPlan() {
        return healthPlan;
    }

    @Override
    public void setHealthPlan(final HealthPlan healthPlan) {
        // Null passes the cast and clears the plan; a non-Impl HealthPlan throws
        // ClassCastException.
        this.healthPlan = (HealthPlanImpl) healthPlan;
    }

    @Override
    public String getSubscriberId() {
        return subscriberId;
    }

    @Override
    public void setSubscriberId(final String subscriberId) {
        this.subscriberId = subscriberId;
    }

    @Override
    public String getSubscriberSuffix() {
        return subscriberSuffix;
    }

    @Override
    public void setSubscriberSuffix(final String subscriberSuffix) {
        this.subscriberSuffix = subscriberSuffix;
    }

    @Override
    public Relationship getRelationship() {
        return relationship;
    }

    @Override
    public void setRelationship(final Relationship relationship) {
        // Null passes the cast and clears the relationship; a non-Impl Relationship throws
        // ClassCastException.
        this.relationship = (RelationshipImpl) relationship;
    }

    @Override
    public String getPrimarySubscriberFirstName() {
        return primarySubscriberFirstName;
    }

    @Override
    public void setPrimarySubscriberFirstName(final String firstName) {
        this.primarySubscriberFirstName = firstName;
    }

    @Override
    public String getPrimarySubscriberLastName() {
        return primarySubscriberLastName;
    }

    @Override
    public void setPrimarySubscriberLastName(final String lastName) {
        this.primarySubscriberLastName = lastName;
    }

    @Override
    public SDKLocalDate getPrimarySubscriberDateOfBirth() {
        return primarySubscriberDateOfBirth;
    }

    @Override
    public void setPrimarySubscriberDateOfBirth(final SDKLocalDate dateOfBirth) {
        this.primarySubscriberDateOfBirth = dateOfBirth;
    }

    /**
     * @return the eligibility check started by an update; null when none was started
     */
    public EligibilityResponse getEligibilityResponse() {
        return eligibilityResponse;
    }
}
