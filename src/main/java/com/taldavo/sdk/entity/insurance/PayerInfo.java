package com.taldavo.sdk.entity.insurance;

/**
 * <p>The payer behind a health plan.</p>
 */
public interface PayerInfo {

    /**
     * @return the regular expression a subscriber id must match; empty or null for no check
     */
    String getSubscriberIdPattern();
}
