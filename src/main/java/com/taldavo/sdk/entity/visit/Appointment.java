/*
 * Scheduled visit exposing its consumer and its cost, both non-null.
 */
package com.taldavo.sdk.entity.visit;

import androidx.annotation.NonNull;

import com.taldavo.sdk.entity.SDKEntity;
import com.taldavo.sdk.entity.consumer.Consumer;

/**
 * <p>A scheduled visit of a consumer.</p>
 */
public interface Appointment extends SDKEntity {

    @NonNull
    Consumer getConsumer();

    @NonNull
    Cost getCost();

    /**
     * <p>What the appointment was priced at: the coupon proposed for it.</p>
     */
    interface Cost {

        String getProposedCouponCode();
    }
}
