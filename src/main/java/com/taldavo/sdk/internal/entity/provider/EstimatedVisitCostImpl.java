/*
 * Holds a visit's estimated cost as one double read from the JSON "cost" key.
 */
package com.taldavo.sdk.internal.entity.provider;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.provider.EstimatedVisitCost;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

/**
 * <p>The estimated cost of a visit with a provider.</p>
 */
public class EstimatedVisitCostImpl extends AbsSDKEntity implements EstimatedVisitCost {

    public static final AbsParcelableEntity.Creator<EstimatedVisitCostImpl> CREATOR = new AbsParcelableEntity.Creator<>(EstimatedVisitCostImpl.class);

    /**
     * A primitive double, so a missing "cost" key reads as 0.0 and can't be told apart from a real
     * zero cost.
     */
    @SerializedName("cost")
    private double cost;

    @Override
    public double getCost() {
        return cost;
    }
}
