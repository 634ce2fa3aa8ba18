package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.insurance.EligibilityCheck;

/**
 * <p>A pending eligibility check's state.</p>
 */
public class EligibilityCheckWrapper extends Wrapper<EligibilityCheck> {
}
