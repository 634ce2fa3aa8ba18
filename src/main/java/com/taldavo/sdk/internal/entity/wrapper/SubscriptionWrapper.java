package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.insurance.SubscriptionImpl;

/**
 * <p>A subscription (and, after an update, the eligibility check it started).</p>
 */
public class SubscriptionWrapper extends Wrapper<SubscriptionImpl> {
}
