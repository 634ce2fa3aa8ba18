/*
 * Reads only the "eligibilityRequestId" key. Any other data, such as links, comes through the
 * AbsSDKEntity base.
 */
package com.taldavo.sdk.internal.entity.insurance;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

/**
 * <p>An eligibility check started by a subscription update; it is polled through its "status" link.</p>
 */
public class EligibilityResponse extends AbsSDKEntity {

    @SerializedName("eligibilityRequestId")
    private String eligibilityRequestId;

    public String getEligibilityRequestId() {
        return eligibilityRequestId;
    }
}
