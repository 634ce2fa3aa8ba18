/*
 * Visit cost view giving the applied coupon code if any, whether one can be applied, and whether a
 * transfer changed the cost.
 */
package com.taldavo.sdk.entity.visit;

import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>The cost of a visit, and the coupon applied to it.</p>
 */
public interface VisitCost extends SDKEntity {

    @Nullable
    String getCouponCode();

    boolean canApplyCouponCode();

    boolean hasCostChangedWithVisitTransfer();
}
