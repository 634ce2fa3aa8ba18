/*
 * Health plan entity with its payer and its suffix, feed-control and card-image flags.
 */
package com.taldavo.sdk.entity.insurance;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>A health plan a consumer may subscribe to.</p>
 */
public interface HealthPlan extends SDKEntity {

    String getName();

    boolean isFeedControlled();

    PayerInfo getPayerInfo();

    boolean isUsesSuffix();

    boolean hasCardImage();
}
