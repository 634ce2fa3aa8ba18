/*
 * Gson-mapped consumer with personal details and an optional subscription, plus the id and links
 * it inherits from AbsIdEntity. Only the subscription can change after parsing, through
 * setSubscription; every other field has a getter only. CREATOR rebuilds the object from a parcel.
 */
package com.taldavo.sdk.internal.entity.consumer;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.SDKLocalDate;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.insurance.Subscription;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.insurance.SubscriptionImpl;

/**
 * <p>A consumer, with the links to everything the SDK may do for them.</p>
 */
public class ConsumerImpl extends AbsIdEntity implements Consumer {

    public static final AbsParcelableEntity.Creator<ConsumerImpl> CREATOR = new AbsParcelableEntity.Creator<>(ConsumerImpl.class);

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("middleInitial")
    private String middleInitial;

    @SerializedName("gender")
    private String gender;

    @SerializedName("dob")
    private SDKLocalDate dob;

    @SerializedName("phone")
    private String phone;

    /**
     * Declared as the concrete SubscriptionImpl, so Gson has a class it can instantiate when
     * reading the "subscription" key.
     */
    @SerializedName("subscription")
    private SubscriptionImpl subscription;

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getMiddleInitial() {
        return middleInitial;
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public SDKLocalDate getDob() {
        return dob;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    /**
     * Returns the field as the Subscription interface. It is null when the JSON had no
     * subscription or setSubscription cleared it.
     */
    @Nullable
    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * Stores the consumer's current subscription; null clears it.
     */
    public void setSubscription(@Nullable final Subscription subscription) {
        // The cast means any Subscription that is not a SubscriptionImpl throws
        // ClassCastException. Null passes the cast and clears the field.
        this.subscription = (SubscriptionImpl) subscription;
    }
}
