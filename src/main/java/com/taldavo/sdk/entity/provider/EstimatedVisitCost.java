/*
 * Estimated visit cost given as a single double amount.
 */
package com.taldavo.sdk.entity.provider;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>The estimated cost of a visit with a provider.</p>
 */
public interface EstimatedVisitCost extends SDKEntity {

    double getCost();
}
