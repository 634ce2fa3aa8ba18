/*
 * Holds an appointment read by Gson: its consumer and a nested cost object that carries a proposed
 * coupon code. Both getters return the concrete internal types.
 */
package com.taldavo.sdk.internal.entity.visit;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.visit.Appointment;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.consumer.ConsumerImpl;

/**
 * <p>An appointment: its consumer and its cost.</p>
 */
public class AppointmentImpl extends AbsIdEntity implements Appointment {

    public static final AbsParcelableEntity.Creator<AppointmentImpl> CREATOR = new AbsParcelableEntity.Creator<>(AppointmentImpl.class);

    @SerializedName("consumer")
    private ConsumerImpl consumer;

    @SerializedName("cost")
    private CostImpl cost;

    @Override
    @NonNull
    public ConsumerImpl getConsumer() {
        return consumer;
    }

    @Override
    @NonNull
    public CostImpl getCost() {
        return cost;
    }

    /**
     * <p>An appointment's cost.</p>
     */
    public static class CostImpl implements Cost {

        /**
         * Null when the cost JSON has no "proposedCouponCode".
         */
        @SerializedName("proposedCouponCode")
        private String proposedCouponCode;

        @Override
        public String getProposedCouponCode() {
            return proposedCouponCode;
        }
    }
}
