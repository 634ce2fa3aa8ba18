/*
 * Maps the server's initialization response into the reference lists the SDK offers for picking:
 * health plans, relationships, provider types, topic types, countries and credit card types. It
 * also holds one Configuration object. Gson fills every field from the JSON key named in its
 * annotation. Nothing here builds, sorts or checks the lists.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.internal.entity.insurance.HealthPlanImpl;
import com.taldavo.sdk.internal.entity.insurance.RelationshipImpl;
import com.taldavo.sdk.internal.entity.provider.ProviderTypeImpl;
import com.taldavo.sdk.internal.entity.securemessage.TopicTypeImpl;

import java.util.List;

/**
 * <p>The service's initialization data: reference lists, settings and more base links.</p>
 */
public class Initialization extends AbsSDKEntity {

    /**
     * A key missing from the response leaves its field null, so any getter here may return null
     * rather than an empty list.
     */
    @SerializedName("healthPlans")
    private List<HealthPlanImpl> healthPlans;

    @SerializedName("relationships")
    private List<RelationshipImpl> relationships;

    @SerializedName("providerTypes")
    private List<ProviderTypeImpl> providerTypes;

    @SerializedName("topicTypes")
    private List<TopicTypeImpl> topicTypes;

    @SerializedName("countries")
    private List<CountryImpl> countries;

    @SerializedName("creditCardTypes")
    private List<CreditCardType> creditCardTypes;

    @SerializedName("configuration")
    private Configuration configuration;

    /**
     * Each getter hands back the stored list itself, so changes a caller makes to it show up in
     * this object.
     */
    public List<HealthPlanImpl> getHealthPlans() {
        return healthPlans;
    }

    public List<RelationshipImpl> getRelationships() {
        return relationships;
    }

    public List<ProviderTypeImpl> getProviderTypes() {
        return providerTypes;
    }

    public List<TopicTypeImpl> getTopicTypes() {
        return topicTypes;
    }

    public List<CountryImpl> getCountries() {
        return countries;
    }

    public List<CreditCardType> getCreditCardTypes() {
        return creditCardTypes;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
