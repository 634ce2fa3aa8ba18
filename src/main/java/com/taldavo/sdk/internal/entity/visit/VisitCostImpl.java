/*
 * A parcelable, Gson-mapped cost result: the coupon code, whether a coupon may be applied, whether
 * a transfer changed the cost, and the calculation status. Nothing here changes it after parsing;
 * VisitImpl.setVisitCost stores an instance of this class.
 */
package com.taldavo.sdk.internal.entity.visit;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.visit.VisitCost;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;

/**
 * <p>A visit's cost, with the status of its calculation (FINISHED, FAILED, or still running).</p>
 */
public class VisitCostImpl extends AbsParcelableEntity implements VisitCost {

    public static final AbsParcelableEntity.Creator<VisitCostImpl> CREATOR = new AbsParcelableEntity.Creator<>(VisitCostImpl.class);

    @SerializedName("couponCode")
    private String couponCode;

    @SerializedName("canApplyCouponCode")
    private boolean canApplyCouponCode;

    @SerializedName("costChangedWithVisitTransfer")
    private boolean costChangedWithVisitTransfer;

    /**
     * Kept as the raw server string rather than an enum, so callers compare text. It is null when
     * the response omits it.
     */
    @SerializedName("calculationStatus")
    private String calculationStatus;

    /**
     * Reports what the server computed, not the code proposed through
     * VisitContextImpl.setProposedCouponCode.
     */
    @Override
    @Nullable
    public String getCouponCode() {
        return couponCode;
    }

    @Override
    public boolean canApplyCouponCode() {
        return canApplyCouponCode;
    }

    @Override
    public boolean hasCostChangedWithVisitTransfer() {
        return costChangedWithVisitTransfer;
    }

    public String getCalculationStatus() {
        return calculationStatus;
    }
}
