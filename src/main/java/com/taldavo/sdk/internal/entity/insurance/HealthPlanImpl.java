/*
 * Gson-mapped health plan with a name, two flags and payer info, plus the id and links from
 * AbsIdEntity. hasCardImage answers from those links, not from a field of its own. CREATOR
 * rebuilds the plan from a parcel.
 */
package com.taldavo.sdk.internal.entity.insurance;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.insurance.HealthPlan;
import com.taldavo.sdk.entity.insurance.PayerInfo;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;

/**
 * <p>A health plan; its card image is behind the "cardImage" link.</p>
 */
public class HealthPlanImpl extends AbsIdEntity implements HealthPlan {

    public static final AbsParcelableEntity.Creator<HealthPlanImpl> CREATOR = new AbsParcelableEntity.Creator<>(HealthPlanImpl.class);

    @SerializedName("name")
    private String name;

    @SerializedName("feedControlled")
    private boolean feedControlled;

    @SerializedName("usesSuffix")
    private boolean usesSuffix;

    /**
     * Starts as an empty PayerInfoImpl, so an object made through its constructor does not return
     * null from getPayerInfo. The pattern inside is null until filled.
     */
    @SerializedName("payerInfo")
    private PayerInfoImpl payerInfo = new PayerInfoImpl();

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isFeedControlled() {
        return feedControlled;
    }

    @Override
    public PayerInfo getPayerInfo() {
        return payerInfo;
    }

    @Override
    public boolean isUsesSuffix() {
        return usesSuffix;
    }

    @Override
    public boolean hasCardImage() {
        // True exactly when the inherited links contain a "cardImage" relation. The image itself
        // is not held in this object.
        return hasLink("cardImage");
    }

    /**
     * <p>The payer of a plan: the pattern its subscriber ids follow.</p>
     */
    public static class PayerInfoImpl implements PayerInfo {

        /**
         * Kept as a plain string; nothing here compiles the pattern or applies it to subscriber
         * ids.
         */
        @SerializedName("subscriberIdPattern")
        private String subscriberIdPattern;

        @Override
        public String getSubscriberIdPattern() {
            return subscriberIdPattern;
        }
    }
}
